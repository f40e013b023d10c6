package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import InternetRadio.all.alarm.AddedTimer;
import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.UpRadioProgramSchedulePageData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The player (NewPlayActivity) for a live radio, a replay, an album chapter and a downloaded file. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	private final PlayManager pm = PlayManager.getInstance();
	private NewPlayActivity play;

	@Before
	public void setUp() throws Exception {
		AppRun.serve();
		// the audio device: every source plays for an hour
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		pm.stop();
	}

	/** Runs the looper while the server and the engine's threads take real time. */
	public static void settle(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			AppRun.run(200);
			Thread.sleep(50);
		}
	}

	/** A radio with its programme schedule of a day (-1, 0, 1), as the schedule pages load it. */
	public static RadioProgramSchedulePage schedule(String radio, int day) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, day);
		UpRadioProgramSchedulePageData up = new UpRadioProgramSchedulePageData();
		up.chi = radio;
		up.dte = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		up.date = String.valueOf(day);
		RadioProgramSchedulePage page = new RadioProgramSchedulePage(up, null, null, false);
		page.refresh(up);
		for (int i = 0; i < 50 && page.mData.isEmpty(); i++) {
			settle(1);
		}
		return page;
	}

	public static AlbumChaptersListData album(String id) throws Exception {
		UploadAlbumData up = new UploadAlbumData();
		up.amd = id;
		up.pno = "1";
		AlbumDetailsPage page = new AlbumDetailsPage(null, up, null, null, false);
		page.refresh(up);
		for (int i = 0; i < 50 && page.mData.isEmpty(); i++) {
			settle(1);
		}
		return page.mData.get(0).mData;
	}

	/** The play bar of a screen opens the player. */
	void openFromBar(Activity screen) throws Exception {
		settle(2);
		screen.findViewById(R.id.playbar_layout).findViewById(R.id.stateLayout).performClick();
		play = (NewPlayActivity) AppRun.follow(screen);
		for (int i = 0; i < 60 && pm.getPlayState() != 4; i++) {
			settle(1);
		}
		settle(4);
	}

	/** A list screen hands the list to the player (flying to the play bar); the play bar opens the player. */
	void open(BaseListData list, int index) throws Exception {
		Activity screen = AppRun.open(NewHistoryPlayActivity.class, new Intent());
		ActivityUtils.startPlayActivity(screen, list, index, screen.findViewById(R.id.playbar_layout), true);
		openFromBar(screen);
	}

	List<String> texts() {
		return AppRun.texts(play.getWindow().getDecorView());
	}

	void tap(int id) throws Exception {
		play.findViewById(id).performClick();
		settle(4);
	}

	/** The list of the replay page on screen. */
	ListView shownDay() {
		ViewPager days = (ViewPager) play.findViewById(R.id.viewpager);
		for (int i = 0; i < days.getChildCount(); i++) {
			View page = days.getChildAt(i);
			if (!AppRun.texts(page).isEmpty()) {
				return (ListView) page.findViewById(R.id.listView);
			}
		}
		return null;
	}

	void menu(int item) throws Exception {
		tap(R.id.iv_weibo_comment);
		play.mMenuPopWindow.getContentView().findViewById(item).performClick();
		settle(2);
	}

	public static boolean engineThreads() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("PlayEngine") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void liveRadioPlaysShowsItsProgrammeAndPausesAndResumes() throws Exception {
		RadioProgramSchedulePage today = schedule("101", 0);
		open(RadioListData.createListData(today.getRadioData()), 0);
		assertEquals(4, pm.getPlayState());
		assertTrue(SolteTroApplication.mPlaybackEngine.m_capacity > 0);
		ProgramData now = today.getCurProgram();
		List<String> t = texts();
		assertTrue(t.toString(), t.contains("城市新闻广播") && t.contains(now.name) && t.contains(now.end_time + ":00"));
		assertTrue(t.containsAll(java.util.Arrays.asList("列表", "上一个", "播放/暂停", "下一个", "录音/顺序", "音量", "菜单")));
		// the volume keys set the music volume
		assertEquals(AudioManager.STREAM_MUSIC, play.getVolumeControlStream());

		tap(R.id.iv_third);
		assertEquals(8, pm.getPlayState());
		assertEquals("播放", play.findViewById(R.id.iv_third).getContentDescription());
		Thread.sleep(1500);
		assertFalse("a paused live stream is not fetched", engineThreads());

		tap(R.id.iv_third);
		settle(20);
		assertEquals(4, pm.getPlayState());
		assertEquals("暂停", play.findViewById(R.id.iv_third).getContentDescription());

		// dragging the bar back plays the programme on air from there
		SeekBar bar = (SeekBar) play.findViewById(R.id.sb_progress_indicator);
		bar.setProgress(bar.getProgress() / 2);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		settle(10);
		assertEquals(5, pm.getPlayType());
		assertEquals(now.playback_url, pm.getPlayUrl());
		assertEquals(4, pm.getPlayState());
	}

	@Test
	public void scheduleReplaysYesterdaysProgrammeAndBooksTomorrows() throws Exception {
		RadioProgramSchedulePage yesterday = schedule("101", -1);
		open(RadioListData.createListData(schedule("101", 0).getRadioData()), 0);
		tap(R.id.iv_fist);
		// the programme on air, scrolled to as a person would, is marked live
		shownDay().setSelection(CommUtils.getCurrentProgramIndex(schedule("101", 0).getProgramList()));
		settle(2);
		assertTrue(texts().contains("直播"));

		tap(R.id.yesterday);
		ListView rows = shownDay();
		assertEquals("回播", ((TextView) rows.getChildAt(1).findViewById(R.id.play_live_replay_order)).getText());
		rows.getChildAt(1).findViewById(R.id.main_id).performClick();
		settle(10);
		assertEquals(5, pm.getPlayType());
		assertEquals(((ProgramData) yesterday.getProgramList().get(1)).playback_url, pm.getPlayUrl());
		assertEquals(4, pm.getPlayState());
		assertEquals(View.VISIBLE, play.findViewById(R.id.play_main_frame).getVisibility());
		assertTrue(texts().contains(yesterday.getProgramList().get(1).name));

		// booked while the replay plays: the alarm is for the radio
		tap(R.id.iv_fist);
		tap(R.id.tomorrow);
		rows = shownDay();
		rows.getChildAt(0).findViewById(R.id.main_id).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否添加预约", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(2);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		ProgramData first = schedule("101", 1).getProgramList().get(0);
		assertEquals(2, AddedTimer.checkAlarm(play, "101", first.start_time, day));
		assertEquals("已预约", ((TextView) shownDay().getChildAt(0).findViewById(R.id.play_live_replay_order)).getText());
	}

	@Test
	public void albumChapterStepsSeeksPausesAndPlaysFromItsList() throws Exception {
		AlbumChaptersListData chapters = album("2001");
		open(chapters, 0);
		List<String> t = texts();
		assertTrue(t.toString(), t.contains(chapters.mList.get(0).name) && t.contains("三国演义") && t.contains("订阅"));

		tap(R.id.iv_four);
		assertEquals(1, pm.getPlayListData().playIndex);
		assertTrue(texts().contains(chapters.mList.get(1).name));
		tap(R.id.iv_second);
		assertEquals(0, pm.getPlayListData().playIndex);
		assertEquals(4, pm.getPlayState());

		SeekBar bar = (SeekBar) play.findViewById(R.id.sb_progress_indicator);
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		settle(4);
		int half = pm.getLastPlayDuration() / 2;
		assertTrue(pm.getLastPlayPosition() + " of " + pm.getLastPlayDuration(),
				pm.getLastPlayPosition() >= half && pm.getLastPlayPosition() < half + 10);

		tap(R.id.iv_third);
		assertEquals(8, pm.getPlayState());
		tap(R.id.iv_third);
		assertEquals(4, pm.getPlayState());

		// the picture page shows the chapter's cover
		assertEquals(chapters.mList.get(0).name, play.findViewById(R.id.play_logo).getContentDescription());

		tap(R.id.iv_fist);
		assertTrue(texts().contains(chapters.mList.get(2).name));
		ListView list = (ListView) play.findViewById(R.id.fragmentContent).findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(2), 2, 2);
		settle(6);
		assertEquals(2, pm.getPlayListData().playIndex);
		assertEquals(View.VISIBLE, play.findViewById(R.id.play_main_frame).getVisibility());
		assertTrue(texts().contains(chapters.mList.get(2).name));
		assertEquals(chapters.mList.get(2).name, play.findViewById(R.id.play_logo).getContentDescription());
	}

	@Test
	public void downloadedFilesPlayFromTheirFolder() throws Exception {
		AlbumChaptersListData chapters = album("2001");
		File folder = new File(FileUtils.getAppBasePath() + "Download/三国演义");
		folder.mkdirs();
		for (int i = 0; i < 2; i++) {
			try (InputStream in = new URL(chapters.mList.get(i).url).openStream();
					FileOutputStream out = new FileOutputStream(new File(folder, "第" + (i + 1) + "回.wav"))) {
				in.transferTo(out);
			}
		}
		Intent in = new Intent().putExtra(MineDownLoadMoreActivity.Title, "三国演义")
				.putExtra(MineDownLoadMoreActivity.FoldPaht, folder.getPath());
		Activity files = AppRun.open(MineDownLoadMoreActivity.class, in);
		settle(4);
		ListView rows = (ListView) files.findViewById(R.id.listView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		openFromBar(files);

		assertEquals(3, pm.getPlayType());
		assertEquals(new File(folder, "第1回.wav").getPath(), pm.getPlayUrl());
		assertEquals(4, pm.getPlayState());
		assertTrue(texts().contains("第1回"));
		assertEquals("a file can't be favourited", View.GONE, play.findViewById(R.id.goodLayout).getVisibility());
		tap(R.id.iv_four);
		assertEquals(new File(folder, "第2回.wav").getPath(), pm.getPlayUrl());
		assertTrue(texts().contains("第2回"));
	}

	@Test
	public void recordingTheLiveStreamSavesAFile() throws Exception {
		open(RadioListData.createListData(schedule("102", 0).getRadioData()), 0);
		tap(R.id.iv_five);
		assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
		int before = SolteTroApplication.mPlaybackEngine.m_capacity;
		for (int i = 0; i < 100 && SolteTroApplication.mPlaybackEngine.m_capacity == before; i++) {
			settle(1);
		}
		tap(R.id.iv_five);
		assertEquals("录音已保存", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(SolteTroApplication.gFileFolderAudio).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().startsWith("经济之声_"));
		assertTrue(saved[0].length() > 0);
		assertEquals(4, pm.getPlayState());
	}

	@Test
	public void favouriteTheRadioAndMakeItTheDefault() throws Exception {
		RadioData radio = schedule("103", 0).getRadioData();
		open(RadioListData.createListData(radio), 0);
		DatabaseHelper db = DatabaseHelper.getInstance(play);
		tap(R.id.goodLayout);
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(CollectionManager.CollType.COLL_HAVE, CollectionManager.getInstance().isHaveCollection(db, "103"));
		assertEquals("点击取消收藏电台", play.findViewById(R.id.goodLayout).getContentDescription());
		tap(R.id.goodLayout);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(CollectionManager.CollType.COLL_NOT_HAVE, CollectionManager.getInstance().isHaveCollection(db, "103"));

		menu(R.id.menu_defualt_radio);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设置" + radio.name + "为开机启动播放电台？", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(1);
		assertEquals("103", CommUtils.getRadioData().getCurPlayData().id);
		tap(R.id.iv_weibo_comment);
		assertTrue(AppRun.texts(play.mMenuPopWindow.getContentView()).contains("取消默认电台"));
	}

	@Test
	public void signInFromThePlayerOncePerDay() throws Exception {
		open(RadioListData.createListData(schedule("101", 0).getRadioData()), 0);
		TextView sign = (TextView) play.findViewById(R.id.signButton);
		assertTrue(sign.isShown());
		if (!UserManager.getInstance().isLogin()) {
			tap(R.id.signButton);
			assertEquals("not signed in: nothing is submitted", "签到", sign.getText());
			CommUtils.LoginDialog(play, "");
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qq_login).performClick();
			settle(10);
		}
		assertTrue(UserManager.getInstance().isLogin());
		if ("签到".contentEquals(sign.getText())) {
			tap(R.id.signButton);
			settle(4);
			assertEquals("已签到", sign.getText());
			assertEquals("+10", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.task_points)).getText());
		}
		tap(R.id.signButton);
		assertEquals("您今天已经签到了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensDownloadsHistorySettingsAlbumInfoAndFlowMonitor() throws Exception {
		open(RadioListData.createListData(schedule("101", 0).getRadioData()), 0);
		menu(R.id.menu_download_program);
		assertEquals(ProgramDownloadControlActivity.class, AppRun.follow(play).getClass());
		menu(R.id.menu_history);
		Activity history = AppRun.follow(play);
		settle(2);
		assertFalse(AppRun.texts(history.getWindow().getDecorView()).contains("暂无收听历史"));
		assertEquals(1, ((ListView) history.findViewById(R.id.listView)).getCount());
		menu(R.id.menu_set);
		assertEquals(MineSettingActivity.class, AppRun.follow(play).getClass());
		// a long press on the title offers the flow monitor
		View title = play.findViewById(R.id.albumName);
		assertTrue(title.performLongClick());
		settle(1);
		ListView offered = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("[流量监控]", AppRun.texts(offered.getChildAt(2)).toString());
		offered.performItemClick(offered.getChildAt(2), 2, 2);
		settle(1);
		assertEquals(FlowMonitor.class, AppRun.follow(play).getClass());

		AlbumChaptersListData chapters = album("2002");
		open(chapters, 0);
		menu(R.id.menu_album_info);
		Activity info = AppRun.follow(play);
		assertEquals("2002", info.getIntent().getStringExtra(AlbumInfoActivity.S_ID));
		menu(R.id.menu_download_album);
		assertEquals(AlbumDownLoadControlActivity.class, AppRun.follow(play).getClass());
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	@Test
	public void recordingIsRefusedWithoutStorageWhilePausedAndOnAReplayAndPauseSavesIt() throws Exception {
		RadioProgramSchedulePage yesterday = schedule("105", -1);
		open(RadioListData.createListData(yesterday.getRadioData()), 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(R.id.iv_five);
		assertEquals("没有SD卡或存储空间不足", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(R.id.iv_five);
		assertTrue(pm.Recording());
		tap(R.id.iv_third);
		assertFalse("pausing ends the recording", pm.Recording());
		tap(R.id.iv_five);
		assertEquals("请先播放电台", ShadowToast.getTextOfLatestToast());
		assertFalse(pm.Recording());

		pm.play(yesterday.mData.get(0), 0, play);
		settle(6);
		tap(R.id.iv_five);
		assertEquals("回播文件不支持录音功能", ShadowToast.getTextOfLatestToast());
		assertFalse(pm.Recording());
	}

	@Test
	public void previousAndNextStopAtTheListsEndsAndACustomRadioHasNoSchedule() throws Exception {
		AlbumChaptersListData chapters = album("2004");
		open(chapters, 0);
		tap(R.id.iv_second);
		assertEquals("已经到第一个", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pm.getPlayListData().playIndex);
		pm.play(null, chapters.mList.size() - 1, play);
		settle(4);
		tap(R.id.iv_four);
		assertEquals("已经到最后一个", ShadowToast.getTextOfLatestToast());
		assertEquals(chapters.mList.size() - 1, pm.getPlayListData().playIndex);

		RadioData custom = new RadioData();
		custom.id = "user-radio-1";
		custom.name = "我的电台";
		custom.url = "http://127.0.0.1:" + AppRun.server.port() + "/live/101.mp3";
		pm.play(RadioListData.createListData(custom), 0, play);
		settle(10);
		assertEquals(4, pm.getPlayState());
		tap(R.id.iv_fist);
		assertEquals("自定义电台不支持节目单功能", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, play.findViewById(R.id.play_main_frame).getVisibility());
	}

	@Test
	public void aBookingTappedAgainIsCancelled() throws Exception {
		open(RadioListData.createListData(schedule("103", 0).getRadioData()), 0);
		tap(R.id.iv_fist);
		tap(R.id.tomorrow);
		TextView label = (TextView) shownDay().getChildAt(0).findViewById(R.id.play_live_replay_order);
		for (String now : new String[] { "已预约", "预约" }) {
			shownDay().getChildAt(0).findViewById(R.id.main_id).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle(2);
			assertEquals(now, label.getText());
		}
	}
}
