package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadPositonManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.PlayManager;

/** Downloads and recordings. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	private DownloadManager dm;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// the host's storage: mounted, 200 MB free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 50000, 50000);
		AppRun.serve();
		CommUtils.InitSD(); // the app's folders, as its first screen makes them, before the stores are used
		dm = DownloadManager.getInstance();
		while (dm.getFileList().size() > 0) { // an earlier test's queue
			dm.delete(0, RuntimeEnvironment.getApplication());
		}
	}

	/** Runs the app until cond holds, at most realMs of real time. */
	private static void waitFor(BooleanSupplier cond, long realMs) {
		long end = System.currentTimeMillis() + realMs;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			AppRun.run(200);
		}
	}

	private static List<String> shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	private static Activity albumPage(Activity from, String id) throws Exception {
		ActivityUtils.startAlbumDetailsActivity(from, "", id);
		Activity album = AppRun.follow(from);
		AppRun.run(2500);
		return album;
	}

	/** The download page of MineDownLoadActivity: 0 replays, 1 albums, 2 in progress. */
	private static <T extends Fragment> T page(Activity dl, Class<T> cls) {
		for (Fragment f : ((MineDownLoadActivity) dl).getSupportFragmentManager().getFragments()) {
			if (f != null && f.getClass() == cls) {
				return cls.cast(f);
			}
		}
		return null;
	}

	private static void tapRow(ListView lv, int i) {
		lv.performItemClick(lv.getChildAt(i), i, i);
		AppRun.run(300);
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(300);
	}

	private static ChaptersData chapter(String id, String name, String albumId, String albumName) {
		ChaptersData c = new ChaptersData();
		c.id = id;
		c.name = name;
		c.download_url = "http://" + AppServerUtils.DebugServicesIP + "/media/chapter/" + id + ".wav";
		c.album = new AlbumData();
		c.album.id = albumId;
		c.album.name = albumName;
		return c;
	}

	@Test
	public void chapterDownloadArrivesAndItsAlbumFolderPlaysDeletesAndLeadsOn() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		Activity album = albumPage(main, "2003");
		ArrayList<View> more = new ArrayList<View>();
		album.getWindow().getDecorView().findViewsWithText(more, "点击后在屏幕底部弹出菜单,分享章节,下载章节,或者点赞",
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		more.get(0).performClick();
		AppRun.run(300);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.download).performClick();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		String name = dm.getFileList().get(0).name;

		main.findViewById(R.id.tab_bt_1 + 3).performClick();
		AppRun.run(500);
		main.findViewById(R.id.mine_download).performClick();
		Activity dl = AppRun.follow(main);
		dl.findViewById(R.id.tabBtn1).performClick();
		waitFor(() -> dm.getFileList().isEmpty(), 20000);
		File file = new File(new DownLoadPositonManager().getPath() + "相声精选/" + name + ".mp3");
		assertTrue(file.getPath(), file.length() > 1000000);
		// the chapter's 下载 again: it is on disk already
		more.get(0).performClick();
		AppRun.run(300);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.download).performClick();
		assertEquals("此章节已下载", ShadowToast.getTextOfLatestToast());
		assertTrue(dm.getFileList().isEmpty());
		assertTrue(shown(dl).contains("没有正在下载的内容"));

		dl = AppRun.open(MineDownLoadActivity.class, new Intent());
		dl.findViewById(R.id.tabBtn0).performClick();
		AppRun.run(500);
		assertTrue(shown(dl).containsAll(Arrays.asList("相声精选", "1 个文件")));
		String bar = ((TextView) dl.findViewById(R.id.progressTxt)).getText().toString();
		assertTrue(bar, bar.matches("占用1\\.\\d\\dM/可用\\d+\\.\\d\\dM"));

		tapRow((ListView) page(dl, DownLondFragment_Child1.class).getView().findViewById(R.id.listView), 0);
		Activity files = AppRun.follow(dl);
		AppRun.run(500);
		assertTrue(shown(files).containsAll(Arrays.asList("相声精选", name)));
		ListView lv = (ListView) files.findViewById(R.id.listView);
		tapRow(lv, 0);
		assertEquals(file.getPath(), PlayManager.getInstance().getPlayUrl());
		assertEquals(4, PlayManager.getInstance().getPlayState());

		files.findViewById(R.id.down_more).performClick();
		Intent batch = shadowOf(files).getNextStartedActivity();
		assertEquals(AlbumDownLoadControlActivity.class.getName(), batch.getComponent().getClassName());
		assertEquals("2003", batch.getStringExtra("id"));
		files.findViewById(R.id.into_album).performClick();
		Intent info = shadowOf(files).getNextStartedActivity();
		assertEquals("2003", info.getStringExtra(AlbumInfoActivity.S_ID));

		files.findViewById(R.id.title_right_img_1).performClick(); // edit
		tapRow(lv, 0);
		files.findViewById(R.id.delete_btn).performClick();
		assertEquals("《" + name + "》正在播放,请先停止播放再删除", ShadowToast.getTextOfLatestToast());
		PlayManager.getInstance().pause();
		files.findViewById(R.id.delete_btn).performClick();
		confirm();
		assertFalse(file.exists());
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void batchDownloadOfAnAlbumAndItsNotificationPlaysTheFile() throws Exception {
		dm.setUiHandler(null); // no download list on screen (an earlier test's may still hold it)
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		Activity album = albumPage(main, "2002");
		album.findViewById(R.id.addLoad).performClick();
		Activity batch = AppRun.follow(album);
		AppRun.run(2500);
		assertTrue(shown(batch).containsAll(Arrays.asList("批量下载", "第1回 洪太尉误走妖魔", "第3回 鲁提辖拳打镇关西")));
		batch.findViewById(R.id.download).performClick();
		assertEquals("请选择要下载的章节", ShadowToast.getTextOfLatestToast());
		batch.findViewById(R.id.select_check).performClick();
		AppRun.run(300);
		assertTrue(shown(batch).contains("已选3"));
		ListView lv = (ListView) batch.findViewById(R.id.listView);
		lv.getChildAt(0).findViewById(R.id.layout).performClick();
		lv.getChildAt(2).findViewById(R.id.layout).performClick();
		AppRun.run(300);
		assertTrue(shown(batch).contains("已选1"));
		// a chapter neither on disk nor queued shows its size
		assertTrue(((TextView) lv.getChildAt(2).findViewById(R.id.down_state)).getText().toString().matches("\\d+\\.\\dM"));
		batch.findViewById(R.id.download).performClick();
		waitFor(() -> "已加入下载队列".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3000);
		assertEquals("第2回 史大郎夜走华阴县", dm.getFileList().get(0).name);
		waitFor(() -> dm.getFileList().isEmpty(), 20000);
		String path = FileUtils.getDownloadPath() + "水浒传/第2回 史大郎夜走华阴县.mp3";
		assertTrue(new File(path).exists());

		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 3000); // posted after the list changes
		List<Notification> all = shadowOf(nm).getAllNotifications();
		Notification n = all.get(all.size() - 1);
		assertEquals("第2回 史大郎夜走华阴县下载完成", n.tickerText.toString());
		Activity opened = AppRun.open(SolteTroMainActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		AppRun.run(1500);
		assertEquals(path, PlayManager.getInstance().getPlayUrl());
		assertEquals(4, PlayManager.getInstance().getPlayState());
		assertTrue(AppRun.follow(opened) instanceof NewPlayActivity);
	}

	@Test
	public void yesterdaysProgrammeDownloadsIntoItsRadioFolderAndPlays() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		RadioData r = new RadioData();
		r.id = "101";
		r.name = "城市新闻广播";
		r.url = "http://" + AppServerUtils.DebugServicesIP + "/live/101.m3u8";
		ActivityUtils.startPlayActivity(main, RadioListData.createListData(r), 0, null);
		AppRun.run(1500);
		ActivityUtils.startProgramDownLoadControlActivity(main, "", ""); // the menu's 节目下载
		Activity pd = AppRun.follow(main);
		while (!(pd instanceof ProgramDownloadControlActivity)) {
			pd = AppRun.follow(main);
		}
		AppRun.run(1000);
		pd.findViewById(R.id.tabBtn0).performClick();
		AppRun.run(1000);
		assertTrue(shown(pd).containsAll(Arrays.asList("昨天", "午间新闻", "12:00-14:00")));
		ListView lv = (ListView) ((ProgramDownloadControlActivity) pd).child1.getView().findViewById(R.id.listView);
		lv.getChildAt(3).performClick(); // 午间新闻, two hours
		AppRun.run(300);
		assertTrue(shown(pd).contains("已选1"));
		pd.findViewById(R.id.delete_btn).performClick(); // 下载
		final Activity picker = pd;
		waitFor(() -> shown(picker).contains("已添加"), 5000);
		// today's programmes in the same slots are other files: they can still be chosen
		pd.findViewById(R.id.tabBtn1).performClick();
		AppRun.run(500);
		ProgramDownloadFragment_Child2 today = ((ProgramDownloadControlActivity) pd).child2;
		today.mAdapter.setDataSource(PlayerJobsTest.schedule("101", 0).getProgramList());
		today.mAdapter.notifyDataSetChanged();
		AppRun.run(300);
		List<String> todays = AppRun.texts(today.getView());
		assertTrue(todays.toString(), todays.contains("午间新闻") && !todays.contains("已添加"));
		waitFor(() -> dm.getFileList().isEmpty(), 30000);
		File[] got = new File(FileUtils.getProgramDownloadPath() + "城市新闻广播").listFiles();
		assertEquals(1, got.length);
		assertTrue(got[0].getName(), got[0].getName().matches("午间新闻_\\d{4}-\\d\\d-\\d\\d 12&00\\.aac_7200"));
		assertEquals(7200L * 1000 / 24 * 96, got[0].length()); // two hours of 96-byte, 24 ms frames

		Activity dl = AppRun.open(MineDownLoadActivity.class, new Intent());
		AppRun.run(500);
		assertTrue(shown(dl).containsAll(Arrays.asList("城市新闻广播", "1 个文件")));
		tapRow((ListView) page(dl, DownloadFragment_BackPlay.class).getView().findViewById(R.id.listView), 0);
		Activity files = AppRun.follow(dl);
		AppRun.run(500);
		assertTrue(shown(files).contains("午间新闻"));
		ListView fl = (ListView) files.findViewById(R.id.listView);
		String when = ((TextView) fl.getChildAt(0).findViewById(R.id.file_size)).getText().toString();
		assertTrue(when, when.matches("\\d{4}-\\d\\d-\\d\\d 12:00\u3000\u300027\\.47M"));
		tapRow(fl, 0);
		assertEquals(got[0].getPath(), PlayManager.getInstance().getPlayUrl());
		assertEquals(4, PlayManager.getInstance().getPlayType());
		assertEquals(4, PlayManager.getInstance().getPlayState());
	}

	@Test
	public void inProgressPageStartsPausesDeletesAndPausesWhenWifiDrops() throws Exception {
		Activity dl = AppRun.open(MineDownLoadActivity.class, new Intent());
		DownloadData first = dm.add(chapter("30001", "第1回 宴桃园豪杰三结义", "2001", "三国演义"), dl);
		DownloadData second = dm.add(chapter("30002", "第2回", "2001", "三国演义"), dl);
		dl = AppRun.open(MineDownLoadActivity.class, new Intent()); // the page again, now with the queue
		dl.findViewById(R.id.tabBtn1).performClick();
		AppRun.run(500);
		assertTrue(first.running());
		assertTrue(shown(dl).containsAll(Arrays.asList("下载中", "等待下载", "全部暂停")));

		dl.findViewById(R.id.control_layout).performClick();
		AppRun.run(300);
		assertFalse(first.running() || second.running());
		assertTrue(shown(dl).contains("全部开始"));
		dl.findViewById(R.id.control_layout).performClick();
		AppRun.run(300);
		assertTrue(first.running());
		assertTrue(shown(dl).contains("全部暂停"));

		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		dl.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, off));
		AppRun.run(500);
		assertFalse(first.running() || second.running());
		assertTrue(shown(dl).containsAll(Arrays.asList("全部开始", "暂停下载")));

		dl.findViewById(R.id.title_right_img_1).performClick(); // edit
		ListView lv = (ListView) dl.findViewById(R.id.download_list1);
		lv.getChildAt(0).findViewById(R.id.layout).performClick();
		AppRun.run(300);
		assertTrue(shown(dl).contains("已选1"));
		dl.findViewById(R.id.delete_btn).performClick();
		confirm();
		assertEquals(Arrays.asList(second), dm.getFileList());
		assertFalse(new File(first.getSavePath() + ".tmp").exists());
	}

	@Test
	public void aDownloadThatKeepsFailingGivesUpAndTheQueueGoesOn() throws Exception {
		ArrayList<cn.soltetro.protocol.GeneralBaseData> two = new ArrayList<cn.soltetro.protocol.GeneralBaseData>();
		two.add(chapter("404", "坏的", "2003", "相声精选")); // the server has no such chapter
		two.add(chapter("30203", "第3段", "2003", "相声精选"));
		assertEquals(1, dm.addNoToast(two, RuntimeEnvironment.getApplication())); // as the batch page does
		DownloadData broken = dm.getFileList().get(0);
		DownloadData good = dm.getFileList().get(1);
		AppRun.run(3000);
		assertFalse(good.running());
		waitFor(() -> !dm.getFileList().contains(good), 70000); // 40 tries a second apart, then the next
		assertFalse(broken.running());
		assertEquals(Arrays.asList(broken), dm.getFileList());
		assertTrue(new File(good.getSavePath()).exists());
		Activity dl = AppRun.open(MineDownLoadActivity.class, new Intent());
		dl.findViewById(R.id.tabBtn1).performClick();
		AppRun.run(500);
		assertTrue(shown(dl).containsAll(Arrays.asList("坏的", "暂停下载", "全部开始")));
	}

	@Test
	public void downloadsAreRefusedWithoutStorageOrWhenQueuedAlready() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ChaptersData c = chapter("30101", "第1回 洪太尉误走妖魔", "2002", "水浒传");
		ShadowStatFs.registerStats("/", 100000, 1000, 1000); // 4 MB free
		assertNull(dm.add(c, ctx));
		assertEquals("下载空间不足！", ShadowToast.getTextOfLatestToast());
		ShadowStatFs.registerStats("/", 100000, 50000, 50000);
		DownloadData d = dm.add(c, ctx);
		assertTrue(d == dm.add(c, ctx));
		assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dm.getFileList().size());

		Intent i = new Intent().putExtra("id", "2002");
		Activity batch = AppRun.open(AlbumDownLoadControlActivity.class, i);
		AppRun.run(2000);
		batch.findViewById(R.id.select_check).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		batch.findViewById(R.id.download).performClick();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dm.getFileList().size());
	}

	@Test
	public void recordingsOfALiveRadioPlayAndDelete() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		RadioData r = new RadioData();
		r.id = "102";
		r.name = "经济之声";
		r.url = "http://" + AppServerUtils.DebugServicesIP + "/live/102.m3u8";
		ActivityUtils.startPlayActivity(main, RadioListData.createListData(r), 0, null);
		Activity player = AppRun.follow(main);
		waitFor(() -> PlayManager.getInstance().getPlayState() == 4, 10000);
		player.findViewById(R.id.iv_five).performClick(); // record
		File audio = new File(SolteTroApplication.gFileFolderAudio);
		waitFor(() -> audio.list().length > 0 && audio.listFiles()[0].length() > 20000, 15000);
		player.findViewById(R.id.iv_five).performClick();
		AppRun.run(500);
		String[] recorded = new File(SolteTroApplication.gFileFolderAudio).list();
		assertEquals(1, recorded.length);

		main.findViewById(R.id.tab_bt_1 + 3).performClick();
		AppRun.run(500);
		main.findViewById(R.id.mine_record).performClick();
		Activity rec = AppRun.follow(main);
		AppRun.run(500);
		String title = recorded[0].substring(0, recorded[0].lastIndexOf('.')); // 经济之声_<time>
		assertTrue(shown(rec).containsAll(Arrays.asList("我的录音", title)));
		ListView lv = (ListView) rec.findViewById(R.id.listView);
		tapRow(lv, 0);
		assertEquals(4, PlayManager.getInstance().getPlayType());
		assertEquals(new File(SolteTroApplication.gFileFolderAudio, recorded[0]).getPath(),
				PlayManager.getInstance().getPlayUrl());
		assertEquals(4, PlayManager.getInstance().getPlayState());

		lv.getChildAt(0).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 删除
		assertEquals("正在播放,请先停止播放", ShadowToast.getTextOfLatestToast());
		PlayManager.getInstance().pause();
		lv.getChildAt(0).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		confirm();
		assertEquals(0, new File(SolteTroApplication.gFileFolderAudio).list().length);
		assertTrue(shown(rec).contains("还没有录音"));
	}
}
