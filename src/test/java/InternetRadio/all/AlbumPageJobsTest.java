package InternetRadio.all;

import static InternetRadio.all.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.HeaderListView1;
import cn.soltetro.protocol.SendCommentPage;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.AutoLoadManager;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

/** The album page (AlbumInfoActivity) against the stand-in server's albums. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AlbumPageJobsTest {

	private static final String MORE = "点击后在屏幕底部弹出菜单,分享章节,下载章节,或者点赞";

	@Before
	public void setUp() throws Exception {
		AppRun.serve();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the album page with the intent a tapped album item sends. */
	private static AlbumInfoActivity album(String id) {
		Context app = RuntimeEnvironment.getApplication();
		String url = "http://" + AppServerUtils.DebugServicesIP + "/api/ServiceCenter.do?action=getAlbumDetails&amd=" + id;
		ActivityUtils.startAlbumDetailsActivity(app, url, id, false, "");
		AlbumInfoActivity a = AppRun.open(AlbumInfoActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppRun.run(2000);
		return a;
	}

	static View find(View v, String s, boolean desc) {
		CharSequence t = desc ? v.getContentDescription() : v instanceof TextView ? ((TextView) v).getText() : null;
		if (t != null && s.equals(t.toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), s, desc);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static void tap(View v) {
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppRun.run(500);
	}

	/** The chapter names shown in the list, in order. */
	private static List<String> chapters(Activity a) {
		List<String> out = new ArrayList<String>();
		ListView lv = ((HeaderListView1) a.findViewById(R.id.listView)).mList;
		for (int i = 0; i < lv.getChildCount(); i++) {
			View t = lv.getChildAt(i).findViewById(R.id.title);
			if (t != null && lv.getChildAt(i).findViewById(R.id.more) != null) {
				out.add(((TextView) t).getText().toString());
			}
		}
		return out;
	}

	/** Rows of the list without its header and footer. */
	private static int rows(Activity a) {
		ListView lv = ((HeaderListView1) a.findViewById(R.id.listView)).mList;
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The popup window shown last (share panel, chapter menu). */
	private static View popup() {
		ArrayList<View> l = WindowManagerGlobal.getInstance().getWindowViews();
		return l.get(l.size() - 1);
	}

	private static View menuOfFirstChapter(Activity a) {
		tap(find(a.getWindow().getDecorView(), MORE, true));
		return popup();
	}

	@Test
	public void albumTappedOnHomeShowsChaptersIntroAndComments() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		tap(find(main.getWindow().getDecorView(), "点击进入专辑-三国演义", true));
		Activity a = AppRun.follow(main);
		AppRun.run(2000);
		assertTrue(a instanceof AlbumInfoActivity);
		assertTrue(texts(a).contains("共12项"));
		assertEquals("第1回 宴桃园豪杰三结义", chapters(a).get(0));
		assertEquals(0, ((android.graphics.drawable.ColorDrawable) a.findViewById(R.id.included_sec_title).getBackground()).getColor());

		a.findViewById(R.id.tabBtn0).performClick();
		AppRun.run(500);
		assertTrue(texts(a).contains("长篇评书，从桃园结义讲起。"));
		assertTrue(texts(a).contains("罗贯中"));

		a.findViewById(R.id.tabBtn2).performClick();
		AppRun.run(1000);
		assertTrue(texts(a).contains("写评论"));
		assertFalse(texts(a).contains("评论信息加载失败"));
	}

	@Test
	public void chaptersPageOnAndSortTurnsBothWays() {
		AlbumInfoActivity a = album("2001");
		assertEquals(10, rows(a));
		a.findViewById(R.id.add_msg).performClick();
		AppRun.run(1500);
		assertEquals(12, rows(a));
		assertEquals(View.GONE, a.findViewById(R.id.moreLayout).getVisibility());

		a.findViewById(R.id.orderLayout).performClick();
		AppRun.run(2000);
		assertEquals("第12回 陶恭祖三让徐州", chapters(a).get(0));
		a.findViewById(R.id.orderLayout).performClick();
		AppRun.run(2000);
		assertEquals("第1回 宴桃园豪杰三结义", chapters(a).get(0));
	}

	@Test
	public void tappedChapterPlaysInThePlayer() {
		AlbumInfoActivity a = album("2001");
		tap(find(a.getWindow().getDecorView(), "第3回 议温明董卓叱丁原", false));
		AppRun.run(1500);
		assertEquals("第3回 议温明董卓叱丁原", PlayManager.getInstance().getCurPlayData().name);
		assertEquals(4, PlayManager.getInstance().getPlayState());
	}

	@Test
	public void subscribeThenUnsubscribe() {
		AlbumInfoActivity a = album("2003");
		CollectionManager cm = CollectionManager.getInstance();
		DatabaseHelper db = DatabaseHelper.getInstance(a);
		TextView count = (TextView) a.findViewById(R.id.collection_count);
		String before = count.getText().toString();
		assertEquals(CollectionManager.CollType.COLL_NOT_HAVE, cm.isHaveCollection(db, "2003"));

		a.findViewById(R.id.collectionLayout).performClick();
		assertEquals(CollectionManager.CollType.COLL_HAVE, cm.isHaveCollection(db, "2003"));
		assertTrue(AutoLoadManager.getInstance().isAutoDownload("2003"));
		assertFalse(before.equals(count.getText().toString()));

		a.findViewById(R.id.collectionLayout).performClick();
		assertEquals(CollectionManager.CollType.COLL_NOT_HAVE, cm.isHaveCollection(db, "2003"));
		assertFalse(AutoLoadManager.getInstance().isAutoDownload("2003"));
		assertEquals(before, count.getText().toString());
	}

	private static boolean queued(String name) {
		for (DownloadData d : DownloadManager.getInstance().getFileList()) {
			if (d.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void chapterMenuDownloadsTheChapterOnce() {
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		AlbumInfoActivity a = album("2002");
		String first = chapters(a).get(0);
		menuOfFirstChapter(a).findViewById(R.id.download).performClick();
		assertTrue(queued(first));
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		AppRun.run(500);

		menuOfFirstChapter(a).findViewById(R.id.download).performClick();
		assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batchDownloadQueuesTheCheckedChaptersAndNeedsStorage() throws Exception {
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		AlbumInfoActivity a = album("2005");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.addLoad).performClick();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(AppRun.follow(a));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.addLoad).performClick();
		Activity batch = AppRun.follow(a);
		AppRun.run(2000);
		assertTrue(batch instanceof AlbumDownLoadControlActivity);
		List<String> names = chapters(a);
		assertEquals(3, names.size());
		((android.widget.CheckBox) batch.findViewById(R.id.select_check)).setChecked(true);
		batch.findViewById(R.id.download).performClick();
		AppRun.run(100);
		assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
		for (String n : names) {
			assertTrue(n, queued(n));
		}
	}

	@Test
	public void praiseAChapterAndTakeItBack() {
		AlbumInfoActivity a = album("2004");
		TextView count = (TextView) ((HeaderListView1) a.findViewById(R.id.listView)).mList.getChildAt(1).findViewById(R.id.praise_count);
		int before = count.getText().length() == 0 ? 0 : Integer.parseInt(count.getText().toString());
		View menu = menuOfFirstChapter(a);
		menu.findViewById(R.id.praise).performClick();
		AppRun.run(1500);
		assertEquals("已赞", ((TextView) menu.findViewById(R.id.praise_text)).getText().toString());
		assertEquals(String.valueOf(before + 1), count.getText().toString());

		// the server counted it: a page opened later shows the same count
		AlbumInfoActivity again = album("2004");
		View row = ((HeaderListView1) again.findViewById(R.id.listView)).mList.getChildAt(1);
		assertEquals(String.valueOf(before + 1), ((TextView) row.findViewById(R.id.praise_count)).getText().toString());

		menu = menuOfFirstChapter(again);
		assertEquals("已赞", ((TextView) menu.findViewById(R.id.praise_text)).getText().toString());
		menu.findViewById(R.id.praise).performClick();
		AppRun.run(500);
		assertEquals("点赞", ((TextView) menu.findViewById(R.id.praise_text)).getText().toString());
	}

	@Test
	public void commentWrittenAfterSigningInShowsAmongTheComments() throws Exception {
		UserManager.setInstance(null);
		AlbumInfoActivity a = album("2005");
		a.findViewById(R.id.tabBtn2).performClick();
		AppRun.run(1000);
		a.findViewById(R.id.addComment).performClick();
		assertNull(AppRun.follow(a));
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_login).performClick();
		AppRun.run(3000);
		assertTrue(UserManager.getInstance().isLogin());

		a.findViewById(R.id.addComment).performClick();
		Activity share = AppRun.follow(a);
		assertTrue(texts(share).contains("评论《音乐故事》"));
		share.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());

		String text = "好听 " + System.nanoTime();
		((TextView) share.findViewById(R.id.etEdit)).setText(text);
		share.findViewById(R.id.btn_send).performClick();
		AppRun.run(3000);
		assertTrue(share.isFinishing());
		assertTrue(texts(a).contains(text));
	}

	@Test
	public void commentsPageOnAfterTheFirstTen() {
		for (int i = 0; i < 11; i++) {
			UploadCommentData c = new UploadCommentData();
			c.rid = "2003";
			c.rtp = "album";
			new SendCommentPage(null, null).refresh(c.getUploadString() + "&cmt=c" + i);
			AppRun.run(200);
		}
		AlbumInfoActivity a = album("2003");
		a.findViewById(R.id.tabBtn2).performClick();
		AppRun.run(1000);
		assertEquals(10, rows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.moreLayout).getVisibility());
		a.findViewById(R.id.add_msg).performClick();
		AppRun.run(1500);
		assertTrue(rows(a) >= 11);
		assertEquals(View.GONE, a.findViewById(R.id.moreLayout).getVisibility());
	}

	@Test
	public void shareButtonOpensTheSharePanel() {
		AlbumInfoActivity a = album("2001");
		a.findViewById(R.id.shareLayout).performClick();
		AppRun.run(500);
		List<String> panel = AppRun.texts(popup());
		assertTrue(panel.contains("分享到"));
		assertTrue(panel.contains("微信好友"));
	}

	@Test
	public void unknownAlbumShowsLoadFailureOnEveryTab() {
		AlbumInfoActivity a = album("9999");
		assertTrue(texts(a).contains("专辑信息加载失败"));
		a.findViewById(R.id.tabBtn0).performClick();
		AppRun.run(300);
		assertTrue(texts(a).contains("专辑信息加载失败"));
		a.findViewById(R.id.tabBtn2).performClick();
		AppRun.run(300);
		assertTrue(texts(a).contains("评论信息加载失败"));
	}
}
