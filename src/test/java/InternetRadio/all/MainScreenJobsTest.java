package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UpdateService;

/** The main screen, the menus, the mini play bar, the new-version check and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	private AppServer own;

	@Before
	public void setUp() throws Exception {
		// a live radio never ends by itself
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
		AppRun.serve();
		PlayManager.getInstance().stop();
	}

	@After
	public void tearDown() throws Exception {
		PlayManager.getInstance().stop();
		if (own != null) {
			own.stop();
			own = null;
			AppRun.serve();
		}
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		while (i != null && i.getComponent() == null && i.getAction() == null) {
			i = shadowOf(a).getNextStartedActivity();
		}
		return i;
	}

	static String started(Activity a) {
		Intent i = next(a);
		return i == null ? null : i.getComponent().getShortClassName();
	}

	/** A start after the guide was once done: Welcome, then the main screen. */
	static SolteTroMainActivity laterStart() throws Exception {
		PrefUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), Welcome.FIRST_RUN(), false);
		return AppRun.launch(new ArrayList<String>());
	}

	/** The person taps "城市新闻广播" in the home tab's hot radios: it plays, the main screen stays. */
	static void playHotRadio(Activity main) {
		View intro = find(main.getWindow().getDecorView(), "全天滚动播报本地与国内外新闻。");
		((View) intro.getParent()).findViewById(R.id.clickview).performClick();
		AppRun.run(2000);
		assertEquals(4, PlayManager.getInstance().getPlayState());
	}

	/** The first page of album 2001's chapters, as the album page gets them. */
	static AlbumChaptersListData albumChapters() {
		UploadAlbumData up = new UploadAlbumData();
		up.amd = "2001";
		up.pno = "1";
		AlbumDetailsPage page = new AlbumDetailsPage(null, up, new Handler(Looper.getMainLooper()), null, false);
		page.refresh(up);
		for (int i = 0; i < 40 && page.mData.isEmpty(); i++) {
			AppRun.run(100);
		}
		return page.mData.get(0).mData;
	}

	static View menuItem(InternetRadio.all.lib.BaseFragmentActivity a, int id) {
		a.findViewById(R.id.title_right_img_2).performClick();
		AppRun.run(200);
		assertTrue(a.mMenuPopWindow.isShowing());
		return a.mMenuPopWindow.getContentView().findViewById(id);
	}

	@Test
	public void theFourTabsSwitchByTapAndSwipeAndTheTitleOpensSearch() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		TextView mine = (TextView) main.findViewById(R.id.tab_bt_4);
		mine.performClick();
		AppRun.run(500);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.tab_sel), mine.getCurrentTextColor());
		assertNotNull(find(main.getWindow().getDecorView(), "电台收藏"));

		main.findViewById(R.id.tab_bt_1).performClick();
		AppRun.run(500);
		// a swipe from right to left moves on to the radio categories
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() - 20; // on the rows, below the slides that swipe on their own
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 300 - 50 * i, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y, 0));
		AppRun.run(1000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.tab_sel),
				((TextView) main.findViewById(R.id.tab_bt_2)).getCurrentTextColor());

		main.findViewById(R.id.title_right_img_1).performClick();
		assertEquals(".SearchFragment_Child", started(main));
	}

	@Test
	public void theMainScreensExtrasActAsTheCodeSays() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		ActivityController<SolteTroMainActivity> c = Robolectric.buildActivity(SolteTroMainActivity.class,
				new Intent(main, SolteTroMainActivity.class).putExtra("TabIndex", 3).putExtra("FirstTab", true)
						.putExtra(SolteTroMainActivity.ParamWelcomeMsg, "早上好")).setup();
		main = c.get();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("早上好", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// StartPlayActivity (an alarm or a finished download): plays the given list and opens the player
		AlbumChaptersListData chapters = albumChapters();
		c.newIntent(new Intent(main, SolteTroMainActivity.class).putExtra("StartPlayActivity", true)
				.putExtra(SolteTroMainActivity.ParamStartPlayData, chapters).putExtra(SolteTroMainActivity.ParamStartPlayIndex, 1));
		AppRun.run(1500);
		assertEquals(".NewPlayActivity", started(main));
		assertEquals(2, PlayManager.getInstance().getPlayType());
		assertEquals(chapters.mList.get(1).name, PlayManager.getInstance().getPlayTitle());

		// BackgroundRun leaves the screen, playing on; Exit stops playing and closes the app
		c.newIntent(new Intent(main, SolteTroMainActivity.class).putExtra("BackgroundRun", true));
		assertTrue(main.isFinishing());
		assertFalse(PlayManager.getInstance().isStop());
		main = Robolectric.buildActivity(SolteTroMainActivity.class, new Intent(main, SolteTroMainActivity.class)
				.putExtra("Exit", true)).setup().get();
		assertTrue(main.isFinishing());
		assertTrue(PlayManager.getInstance().isStop());
	}

	@Test
	public void theDefaultRadioSetInThePlayerPlaysAtTheNextStart() throws Exception {
		SolteTroMainActivity main = laterStart();
		playHotRadio(main);
		main.findViewById(R.id.stateLayout).performClick();
		Activity player = AppRun.follow(main);
		AppRun.run(1000);
		player.findViewById(R.id.iv_weibo_comment).performClick();
		AppRun.run(200);
		View item = ((NewPlayActivity) player).mMenuPopWindow.getContentView().findViewById(R.id.menu_defualt_radio);
		assertTrue(item.isShown());
		item.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(100);
		assertTrue(SettingManager.getInstance().isDefualtEnable());
		player.findViewById(R.id.iv_weibo_comment).performClick();
		AppRun.run(200);
		((NewPlayActivity) player).mMenuPopWindow.getContentView().findViewById(R.id.menu_download_program).performClick();
		assertEquals(".ProgramDownloadControlActivity", started(player));

		PlayManager.getInstance().stop();
		laterStart();
		assertEquals("城市新闻广播", PlayManager.getInstance().getPlayTitle());
		assertFalse(PlayManager.getInstance().isStop());

		// switched off in the settings: nothing plays at start
		PlayManager.getInstance().stop();
		SettingManager.getInstance().setDefualtEnable(false);
		laterStart();
		assertTrue(PlayManager.getInstance().isStop());
	}

	@Test
	public void theDropDownAndTheHardwareMenuOpenTheirScreens() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		View home = menuItem(main, R.id.menu_back_home);
		assertFalse(home.isShown()); // already home
		assertFalse(main.mMenuPopWindow.getContentView().findViewById(R.id.menu_defualt_radio).isShown());
		main.mMenuPopWindow.getContentView().findViewById(R.id.menu_history).performClick();
		assertEquals(".NewHistoryPlayActivity", started(main));
		menuItem(main, R.id.menu_download_manager).performClick();
		assertEquals(".MineDownLoadActivity", started(main));
		menuItem(main, R.id.menu_set).performClick();
		assertEquals(".MineSettingActivity", started(main));

		// on another screen the menu leads home; the hardware menu key opens the same menu
		Activity history = AppRun.open(NewHistoryPlayActivity.class, new Intent());
		View root = history.getWindow().getDecorView();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = ((NewHistoryPlayActivity) history).mMenuPopWindow;
		assertTrue(menu.isShowing());
		assertFalse(menu.getContentView().findViewById(R.id.menu_history).isShown());
		menu.getContentView().findViewById(R.id.menu_back_home).performClick();
		assertEquals(".SolteTroMainActivity", started(history));

		playHotRadio(main);
		menuItem(main, R.id.menu_exit).performClick();
		assertTrue(main.isFinishing());
		assertTrue(PlayManager.getInstance().isStop());
	}

	@Test
	public void theSleepTimerStopsPlaybackWhenItsTimeEnds() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		playHotRadio(main);
		menuItem(main, R.id.menu_alarm).performClick();
		AppRun.run(200);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(d.getWindow().getDecorView()).contains("10分钟"));
		GridView times = (GridView) d.findViewById(R.id.gridview);
		times.performItemClick(times.getChildAt(1), 1, 1);
		assertFalse(d.isShowing());
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		}
		assertEquals(4, PlayManager.getInstance().getPlayState());
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertTrue(PlayManager.getInstance().isStop());

		// "不开启" cancels a chosen time
		playHotRadio(main);
		menuItem(main, R.id.menu_alarm).performClick();
		times = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		times.performItemClick(times.getChildAt(1), 1, 1);
		menuItem(main, R.id.menu_alarm).performClick();
		times = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		times.performItemClick(times.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
		assertEquals(4, PlayManager.getInstance().getPlayState());
	}

	@Test
	public void theMiniPlayBarShowsWhatPlaysAndControlsIt() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		playHotRadio(main);
		View bar = main.findViewById(R.id.playbar_layout);
		assertTrue(AppRun.texts(bar).contains("城市新闻广播"));
		assertTrue(main.findViewById(R.id.playHistoryLayout).isShown());

		main.findViewById(R.id.stateControlImagelayout).performClick();
		AppRun.run(500);
		assertTrue(PlayManager.getInstance().isPause());
		main.findViewById(R.id.stateControlImagelayout).performClick();
		AppRun.run(1500);
		assertEquals(4, PlayManager.getInstance().getPlayState());

		main.findViewById(R.id.stateLayout).performClick();
		assertEquals(".NewPlayActivity", started(main));
	}

	@Test
	public void thePlayListPopupListsTheRadiosProgrammesAndTheAlbumsChaptersWhichPlay() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		playHotRadio(main);
		main.findViewById(R.id.playHistoryLayout).performClick();
		AppRun.run(1000);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View content = pop.getContentView();
		assertEquals("城市新闻广播", ((TextView) content.findViewById(R.id.title)).getText().toString());
		assertTrue(AppRun.texts(content).contains("06:00-09:00"));
		content.findViewById(R.id.playBar).performClick();
		AppRun.run(200);
		assertTrue(PlayManager.getInstance().isPause());
		content.findViewById(R.id.playBar).performClick();
		AppRun.run(1500);
		assertEquals(4, PlayManager.getInstance().getPlayState());
		content.performClick();
		AppRun.run(500);

		// an album plays: its chapters are listed and a tapped one plays
		AlbumChaptersListData chapters = albumChapters();
		PlayManager.getInstance().play(chapters, 0, main);
		AppRun.run(1000);
		if (pop.isShowing()) {
			main.hidePopupWindow();
			AppRun.run(500);
		}
		main.findViewById(R.id.playHistoryLayout).performClick();
		AppRun.run(1000);
		ListView rows = (ListView) content.findViewById(R.id.listView);
		assertEquals(chapters.mList.size(), rows.getCount());
		assertTrue(AppRun.texts(content).contains(chapters.mList.get(2).name));
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		AppRun.run(1000);
		assertEquals(chapters.mList.get(2).name, PlayManager.getInstance().getPlayTitle());
	}

	static Object serverField(AppServer s, String name) throws Exception {
		Field f = AppServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(s);
	}

	/** The dialog on screen that shows the text, or null. */
	static Dialog dialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void aNewVersionFromTheServerIsDownloadedByUpdateService() throws Exception {
		own = AppServer.start(0);
		AppServerUtils.DebugServicesIP = "127.0.0.1:" + own.port();
		JsonObject update = ((JsonObject) serverField(own, "data")).getAsJsonObject("conf").getAsJsonObject("update");
		update.addProperty("version_code", 7);
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		AlertDialog offer = (AlertDialog) dialogWith("立即更新");
		assertTrue(AppRun.texts(offer.getWindow().getDecorView()).toString().contains("修正了一些问题\n播放更流畅"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(100);
		Intent svc = shadowOf(main).getNextStartedService();
		while (svc != null && !svc.getComponent().getClassName().equals(UpdateService.class.getName())) {
			svc = shadowOf(main).getNextStartedService();
		}
		Robolectric.buildService(UpdateService.class, svc).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 50 && !new File(FileUtils.getAppBasePath(), "update-7.apk").exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新版本下载完成，点击安装", done.extras.getCharSequence("android.text").toString());
		// a tap hands the package to the installer through the app's file provider
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("InternetRadio.all.fileprovider", install.getData().getAuthority());
		try (java.io.InputStream in = main.getContentResolver().openInputStream(install.getData())) {
			assertEquals(22, in.readAllBytes().length);
		}

		// a forced update that is declined closes the app
		update.addProperty("force_update", "1");
		main = laterStart();
		dialogWith("立即更新").dismiss();
		AppRun.run(100);
		assertTrue(main.isFinishing());

		// no newer version: no offer
		update.addProperty("version_code", 0);
		ShadowDialog.reset();
		laterStart();
		assertNull(dialogWith("立即更新"));
	}

	@Test
	public void aPushMessageOpensWhatItNamesAndReportsTheClick() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		PushMsgData push = new PushMsgData();
		push.pushId = 77;
		push.gt_task_id = "task";
		push.gt_msg_id = "msg";
		JsonUtils.parseActionArray(push.actionList, new JSONObject("{\"action\":{\"event\":\"click\",\"do\":\"album_details\","
				+ "\"album_details\":{\"type\":\"album\",\"id\":\"2001\",\"name\":\"三国演义\"}}}"));
		@SuppressWarnings("unchecked")
		Map<String, Integer> clicks = (Map<String, Integer>) serverField(AppRun.server, "clicks");
		Integer before = clicks.get("push:77");
		Activity shown = Robolectric.buildActivity(SolteTroMainActivity.class, new Intent(main, SolteTroMainActivity.class)
				.putExtra("internetradio.all.action_pushdata", push)).setup().get();
		Intent album = next(shown);
		assertEquals(AlbumInfoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("2001", album.getStringExtra(AlbumInfoActivity.S_ID));
		for (int i = 0; i < 40 && clicks.get("push:77") == before; i++) {
			AppRun.run(50);
		}
		assertEquals((before == null ? 0 : before) + 1, (int) clicks.get("push:77"));
	}
}
