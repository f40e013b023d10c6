package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import InternetRadio.all.alarm.Alarm;
import InternetRadio.all.alarm.Alarms;
import InternetRadio.all.alarm.DaysOfWeek;
import InternetRadio.all.lib.SolteTroApplication;
import appserver.AppServer;
import cn.soltetro.protocol.AdData;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.PrefUtils;

/** The welcome screen, its ad, the first-run guide, the ad list and what each start does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs
public class WelcomeJobsTest {

	private AppServer own;

	/** A stand-in server of our own whose data the test changes (the shared one keeps data.json). */
	static AppServer ownServer() throws Exception {
		AppServer s = AppServer.start(0);
		AppServerUtils.DebugServicesIP = "127.0.0.1:" + s.port();
		return s;
	}

	static Object serverField(AppServer s, String name) throws Exception {
		Field f = AppServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(s);
	}

	static JsonObject welcomeData(AppServer s) throws Exception {
		return ((JsonObject) serverField(s, "data")).getAsJsonObject("welcome");
	}

	@After
	public void restore() throws Exception {
		if (own != null) {
			own.stop();
			own = null;
		}
		AppRun.serve();
	}

	/** A start after the guide was once done (the guide's button clears the first-run flag). */
	static Welcome laterStart() {
		PrefUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), Welcome.FIRST_RUN(), false);
		return AppRun.open(Welcome.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		while (i != null && i.getComponent() == null && i.getAction() == null) {
			i = shadowOf(a).getNextStartedActivity();
		}
		return i;
	}

	@Test
	public void firstStartWalksTheGuidePagesToTheMainScreenAndALaterStartSkipsIt() throws Exception {
		AppRun.serve();
		Welcome welcome = AppRun.open(Welcome.class, new Intent(Intent.ACTION_MAIN));
		AppRun.run(2500);
		assertNull(next(welcome));
		AppRun.run(1000);
		IntroduceActivity guide = (IntroduceActivity) AppRun.follow(welcome);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.ppt_pager);
		View start = guide.findViewById(R.id.startMain);
		assertEquals(5, pages.getAdapter().getCount());
		for (int i = 1; i < 5; i++) {
			assertFalse(start.isShown());
			pages.setCurrentItem(i);
			AppRun.run(500);
		}
		assertTrue(start.isShown());
		assertFalse(guide.findViewById(R.id.page_indicator).isShown());
		start.performClick();
		Intent main = next(guide);
		assertEquals(SolteTroMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("fromPPT", false));
		assertTrue(guide.isFinishing());

		welcome = AppRun.open(Welcome.class, new Intent(Intent.ACTION_MAIN));
		AppRun.run(3500);
		assertEquals(SolteTroMainActivity.class.getName(), next(welcome).getComponent().getClassName());
	}

	@Test
	public void leavingTheGuideByBackAsksAndKeepsItForTheNextStart() throws Exception {
		AppRun.serve();
		Welcome welcome = AppRun.open(Welcome.class, new Intent(Intent.ACTION_MAIN));
		AppRun.run(3500);
		Activity guide = AppRun.follow(welcome);
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(100);
		assertTrue(guide.isFinishing());
		welcome = AppRun.open(Welcome.class, new Intent(Intent.ACTION_MAIN));
		AppRun.run(3500);
		assertEquals(IntroduceActivity.class.getName(), next(welcome).getComponent().getClassName());
	}

	@Test
	public void tappingTheWelcomeAdOpensItsPageThroughTheMainScreen() throws Exception {
		own = ownServer();
		welcomeData(own).addProperty("show_type", 4);
		welcomeData(own).addProperty("welcome_click", "/discuss?chi=101");
		Welcome welcome = laterStart();
		AppRun.run(3500);
		ImageView ad = (ImageView) welcome.findViewById(R.id.ImageView01);
		assertEquals(480, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
		assertFalse(welcome.findViewById(R.id.welcome_version_layout).isShown());
		assertNull(next(welcome));

		ad.performClick();
		Activity main = AppRun.follow(welcome);
		assertTrue(main instanceof SolteTroMainActivity);
		AppRun.run(500);
		Intent page = next(main);
		assertEquals(SolteTro_Action.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + own.port() + "/discuss?chi=101",
				page.getStringExtra("internetradio.all.action_page"));
	}

	@Test
	public void welcomeAdRules() throws Exception {
		own = ownServer();
		// an out link goes to the browser
		welcomeData(own).addProperty("show_type", 2);
		welcomeData(own).addProperty("welcome_click", "/discuss?chi=103");
		Welcome welcome = laterStart();
		AppRun.run(3500);
		welcome.findViewById(R.id.ImageView01).performClick();
		Activity main = AppRun.follow(welcome);
		AppRun.run(500);
		Intent browser = next(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:" + own.port() + "/discuss?chi=103", browser.getDataString());

		// an ad nobody taps: the main screen opens when its time is over, with no ad to open
		welcome = laterStart();
		AppRun.run(5500);
		assertNull(next(welcome));
		AppRun.run(1000);
		Intent plain = next(welcome);
		assertEquals(SolteTroMainActivity.class.getName(), plain.getComponent().getClassName());
		assertNull(plain.getSerializableExtra("WelcomeAd"));

		// no ad of a known kind, or no server: the main screen opens when the welcome time ends
		welcomeData(own).addProperty("show_type", 3);
		for (int round = 0; round < 2; round++) {
			welcome = laterStart();
			AppRun.run(3500);
			assertEquals(SolteTroMainActivity.class.getName(), next(welcome).getComponent().getClassName());
			if (own != null) {
				own.stop();
				own = null;
			}
		}
	}

	@Test
	public void theAdListGivesEachPageItsAdReportsClicksAndCloses() throws Exception {
		AppRun.serve();
		AppRun.launch(new java.util.ArrayList<String>());
		AdData home = SolteTroApplication.getAdData("home");
		assertEquals("1", home.id);
		assertEquals("http://" + AppServerUtils.DebugServicesIP + "/discuss?chi=101", home.url);
		assertEquals("2", SolteTroApplication.getAdData("player").id);
		assertNull(SolteTroApplication.getAdData("search"));

		@SuppressWarnings("unchecked")
		Map<String, Integer> clicks = (Map<String, Integer>) serverField(AppRun.server, "clicks");
		Integer before = clicks.get("ad:1");
		SolteTroApplication.clickAdData(home);
		for (int i = 0; i < 40 && clicks.get("ad:1") == before; i++) {
			Thread.sleep(50);
		}
		assertEquals((before == null ? 0 : before) + 1, (int) clicks.get("ad:1"));

		SolteTroApplication.closeAdData();
		assertNull(SolteTroApplication.getAdData("home"));
	}

	@Test
	public void eachStartReArmsAlarmsSetsPushTagsAndRefreshesTheServerConf() throws Exception {
		own = ownServer();
		((JsonObject) serverField(own, "data")).getAsJsonObject("conf").addProperty("soltetro_room_id", "9555");
		Context app = RuntimeEnvironment.getApplication();
		SolteTroApplication.mContext = app;
		Constructor<Alarm> make = Alarm.class.getDeclaredConstructor();
		make.setAccessible(true);
		Alarm alarm = make.newInstance();
		alarm.enabled = true;
		alarm.hour = 7;
		alarm.daysOfWeek = new DaysOfWeek(127);
		alarm.item = "";
		alarm.label = "早间新闻";
		Method add = Alarms.class.getDeclaredMethod("addAlarm", Context.class, Alarm.class);
		add.setAccessible(true);
		add.invoke(null, app, alarm);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		long at = shadowOf(am).getNextScheduledAlarm().triggerAtTime; // taken: the system forgot it
		assertNull(shadowOf(am).peekNextScheduledAlarm());

		laterStart();
		AppRun.run(1500);
		assertEquals(at, shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
		assertEquals("9555", GetConf.getInstance().getSoltetroRoomId());
		Field tags = com.igexin.sdk.PushManager.class.getDeclaredField("mTags");
		tags.setAccessible(true);
		StringBuilder names = new StringBuilder();
		for (com.igexin.sdk.Tag t : (com.igexin.sdk.Tag[]) tags.get(com.igexin.sdk.PushManager.getInstance())) {
			names.append(t.getName()).append(' ');
		}
		assertEquals("8997 1 6000 5000 8997160005000 ", names.toString());
	}
}
