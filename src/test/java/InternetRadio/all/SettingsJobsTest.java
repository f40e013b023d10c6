package InternetRadio.all;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import InternetRadio.all.lib.BaseFragmentActivity;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;

import com.igexin.sdk.PushManager;

/** Settings, help, about and the flow monitor. A tall screen shows every setting row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsJobsTest {

	/** The settings row whose title is `title`. */
	static View row(Activity settings, String title) {
		ArrayList<View> out = new ArrayList<View>();
		settings.findViewById(R.id.setting_listView).findViewsWithText(out, title, View.FIND_VIEWS_WITH_TEXT);
		View v = out.get(0);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	static Activity tap(Activity settings, String title) throws Exception {
		row(settings, title).performClick();
		AppRun.run(200);
		return AppRun.follow(settings);
	}

	private static String dialogText() {
		return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
	}

	private static boolean switchedOn(Activity settings, String title) {
		return row(settings, title).getContentDescription().toString().endsWith("已打开");
	}

	@Test
	public void theSwitchesFromTheMenuAreKept() throws Exception {
		AppRun.serve();
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		main.findViewById(R.id.title_right_img_2).performClick();
		Field f = BaseFragmentActivity.class.getDeclaredField("mMenuPopWindow");
		f.setAccessible(true);
		((PopupWindow) f.get(main)).getContentView().findViewById(R.id.menu_set).performClick();
		Activity settings = AppRun.follow(main);
		assertTrue(settings instanceof MineSettingActivity);

		SettingManager sm = SettingManager.getInstance();
		String[] titles = { "移动网络提醒", "启动时播放默认电台", "定时停止后退出程序", "接收推送消息", "锁屏时显示播放界面", "自动检查更新" };
		boolean[] was = { sm.isServiceProvider(), sm.isDefualtEnable(), sm.isTimeStopExit(), sm.isPushEnable(),
				sm.isShowLockScreen(), sm.isCheckUpdate() };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], was[i], switchedOn(settings, titles[i]));
			row(settings, titles[i]).performClick();
			AppRun.run(100);
			assertEquals(titles[i], !was[i], switchedOn(settings, titles[i]));
		}
		boolean[] now = { sm.isServiceProvider(), sm.isDefualtEnable(), sm.isTimeStopExit(), sm.isPushEnable(),
				sm.isShowLockScreen(), sm.isCheckUpdate() };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], !was[i], now[i]);
		}
		// a new settings screen shows what was kept
		Activity again = AppRun.open(MineSettingActivity.class, new Intent());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], !was[i], switchedOn(again, titles[i]));
		}
	}

	@Test
	public void eachRowOpensItsPageAndLogOutSignsOut() throws Exception {
		AppRun.serve();
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		main.findViewById(R.id.tab_bt_4).performClick();
		AppRun.run(500);
		main.findViewById(R.id.loginLayout).performClick();
		AppRun.run(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_login).performClick();
		AppRun.run(1500);
		AppRun.follow(main); // QQBind binds the account and closes
		AppRun.run(2000);
		assertTrue(UserManager.getInstance().isLogin());

		ActivityUtils.startMineSettingActivity(main);
		Activity settings = AppRun.follow(main);
		assertTrue(tap(settings, "流量监控") instanceof FlowMonitor);
		assertTrue(tap(settings, "常见问题") instanceof HelpInfo);
		assertTrue(tap(settings, "建议与反馈") instanceof SolteTro_Forum);
		assertTrue(tap(settings, "版本信息") instanceof Version_Info);
		assertNull(tap(settings, "下载位置"));
		assertTrue(dialogText(), dialogText().contains("/SolteTro/Download/"));
		assertNull(tap(settings, "用户协议"));
		assertTrue(dialogText().contains(settings.getString(R.string.user_comm_content)));
		assertNull(tap(settings, "检查新版本"));
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		assertNull(tap(settings, "注销登录"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.run(300);
		assertFalse(UserManager.getInstance().isLogin());
		assertTrue(settings.isFinishing());
		// the mine tab heard of it and offers the login again
		AppRun.run(300);
		assertTrue(AppRun.texts(main.getWindow().getDecorView()).toString(),
				AppRun.texts(main.getWindow().getDecorView()).contains("点击登录"));
		// signed out, the settings end with no log-out row
		Activity signedOut = AppRun.open(MineSettingActivity.class, new Intent());
		ArrayList<View> out = new ArrayList<View>();
		signedOut.getWindow().getDecorView().findViewsWithText(out, "注销登录", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(out.isEmpty());
	}

	@Test
	public void theFlowMonitorShowsTheCountedTraffic() throws Exception {
		ShadowTrafficStats.setMobileRxBytes(3 * 1024 * 1024);
		ShadowTrafficStats.setMobileTxBytes(512 * 1024);
		Activity flow = AppRun.open(FlowMonitor.class, new Intent());
		List<String> shown = AppRun.texts(flow.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("3.50M"));
		// no per-app count on this host: said so, not a number
		assertTrue(shown.contains(flow.getString(R.string.flow_unsupported)));
	}

	@Test
	public void helpShowsTheServersFaqPageOrTheBundledOne() throws Exception {
		AppRun.serve();
		Activity help = AppRun.open(HelpInfo.class, new Intent());
		WebView web = (WebView) ((RelativeLayout) help.findViewById(R.id.RelativeLayoutAdView)).getChildAt(0);
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());

		Field faq = GetConf.class.getDeclaredField("faq_pages");
		faq.setAccessible(true);
		faq.set(GetConf.getInstance(), "http://" + AppServerUtils.DebugServicesIP + "/faq.html");
		try {
			help = AppRun.open(HelpInfo.class, new Intent());
			web = (WebView) ((RelativeLayout) help.findViewById(R.id.RelativeLayoutAdView)).getChildAt(0);
			assertEquals("http://" + AppServerUtils.DebugServicesIP + "/faq.html", shadowOf(web).getLastLoadedUrl());
			// the page cannot be had: the bundled help instead
			shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", shadowOf(web).getLastLoadedUrl());
			assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		} finally {
			faq.set(GetConf.getInstance(), "");
		}

		Activity about = AppRun.open(Version_Info.class, new Intent());
		List<String> shown = AppRun.texts(about.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("当前版本：1.0") && shown.contains("更新时间：2015-06-01"));
	}

	@Test
	public void theSleepTimerEndsTheAppOnlyWhenTimerExitIsOn() throws Exception {
		AppRun.serve();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		RadioData radio = new RadioData();
		radio.id = "104";
		radio.name = "经典老歌";
		radio.url = "http://" + AppServerUtils.DebugServicesIP + "/live/104.m3u8";
		PlayManager pm = PlayManager.getInstance();
		Activity settings = AppRun.open(MineSettingActivity.class, new Intent());
		for (boolean exit : new boolean[] { false, true }) {
			SettingManager.getInstance().setTimeStopExit(exit);
			pm.play(RadioListData.createListData(radio), 0, settings);
			AppRun.run(1000);
			pm.setTimerStop(2);
			AppRun.run(2500);
			assertTrue(pm.isStop());
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (exit) {
				assertEquals(SolteTroMainActivity.class.getName(), next.getComponent().getClassName());
				assertTrue(next.getBooleanExtra(SolteTroMainActivity.ParamExit, false));
			} else {
				assertNull(next);
			}
		}
		SettingManager.getInstance().setTimeStopExit(false);
	}

	@Test
	public void theNetworkReminderWarnsOfMobileDataOnlyWhenOn() throws Exception {
		AppRun.serve();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		RadioData radio = new RadioData();
		radio.id = "105";
		radio.name = "交通广播";
		radio.url = "http://" + AppServerUtils.DebugServicesIP + "/live/105.m3u8";
		// the host's network is a mobile one
		for (boolean remind : new boolean[] { false, true }) {
			SettingManager.getInstance().setServiceProvider(remind);
			PlayManager.getInstance().setHasShownWarnningDialog(false);
			Activity settings = AppRun.open(MineSettingActivity.class, new Intent());
			ActivityUtils.startPlayActivity(settings, RadioListData.createListData(radio), 0, null);
			AppRun.follow(settings);
			AppRun.run(1000);
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			String text = d == null || !d.isShowing() ? "" : dialogText();
			assertEquals(text, remind, text.contains("移动网络"));
		}
		PlayManager.getInstance().stop();
	}

	@Test
	public void thePushAndLockScreenSwitchesTakeEffect() throws Exception {
		AppRun.serve();
		Activity settings = AppRun.open(MineSettingActivity.class, new Intent());
		Field on = PushManager.class.getDeclaredField("mPushOn");
		on.setAccessible(true);
		boolean push = SettingManager.getInstance().isPushEnable();
		row(settings, "接收推送消息").performClick();
		assertEquals(!push, on.get(PushManager.getInstance()));
		row(settings, "接收推送消息").performClick();
		assertEquals(push, on.get(PushManager.getInstance()));

		for (boolean lock : new boolean[] { true, false }) {
			if (SettingManager.getInstance().isShowLockScreen() != lock) {
				row(settings, "锁屏时显示播放界面").performClick();
			}
			Activity player = AppRun.open(NewPlayActivity.class, new Intent());
			int flags = player.getWindow().getAttributes().flags;
			assertEquals(lock, (flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		}
	}
}
