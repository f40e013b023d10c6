package InternetRadio.all;

import static InternetRadio.all.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import InternetRadio.all.bean.CollectionBean;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.UserManager;

/** The mine page, QQ login and binding, the profile, sign-in, tasks and the credit mall. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	@Before
	public void fresh() throws Exception {
		// a new process: nobody signed in (the singleton outlives the last test's files)
		UserManager.setInstance(null);
		AppRun.serve();
	}

	// ---- helpers, also used by the share, chat and Unicom tests

	/** Launches the app and opens the "mine" tab. */
	static SolteTroMainActivity mine() throws Exception {
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		main.findViewById(R.id.tab_bt_4).performClick();
		draw(main, 1000);
		return main;
	}

	/** Signs in on the mine page with QQ, as a person does, and lets QQBind bind the account. */
	static void login(SolteTroMainActivity main) throws Exception {
		main.findViewById(R.id.loginLayout).performClick();
		AppRun.run(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_login).performClick();
		AppRun.run(1500);
		Activity bind = AppRun.follow(main);
		assertTrue(bind instanceof QQBind);
		AppRun.run(2000);
		assertTrue(bind.isFinishing());
		draw(main, 300);
	}

	/** AppRun.run that draws `a` (a screen opened earlier than the last one) so its pagers scroll. */
	static void draw(Activity a, long ms) {
		View root = a.getWindow().getDecorView();
		for (long t = 0; t < ms; t += 50) {
			AppRun.run(50);
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** The text view showing `text` on screen under v, or null. */
	static View shown(View v, String text) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = shown(((ViewGroup) v).getChildAt(i), text);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/** Scrolls the list shown on a down to the row showing text (null when no row shows it). */
	static View seek(Activity a, String text) {
		View root = a.getWindow().getDecorView();
		View v = shown(root, text);
		ListView list = shownList(root);
		for (int i = 0; v == null && i < list.getCount(); i++) {
			list.setSelection(i);
			draw(a, 100);
			v = shown(root, text);
		}
		return v;
	}

	/** Taps the view with the given id in the row showing text. */
	static void tapRow(Activity a, String text, int id) {
		View v = seek(a, text);
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		v.findViewById(id).performClick();
	}

	private static ListView shownList(View v) {
		if (v instanceof ListView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView r = shownList(((ViewGroup) v).getChildAt(i));
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/** The window on top (a popup or dialog). */
	static View top() {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
	}

	/** An answer of the stand-in server to a request in the plain query form. */
	static JSONObject api(String query) throws Exception {
		return new JSONObject(get("http://" + AppServerUtils.DebugServicesIP + "/api/ServiceCenter.do?format=json&" + query));
	}

	static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	static String me() {
		return "usr=" + CommUtils.getUserName();
	}

	static boolean startsWith(List<String> texts, String prefix) {
		for (String t : texts) {
			if (t.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- the jobs

	@Test
	public void eachEntryOfTheMinePageOpensItsScreen() throws Exception {
		SolteTroMainActivity main = mine();
		// the server offers the Unicom package (getLiantongConfig) and names a chat room (getConf)
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_liantong).getVisibility());
		assertEquals("流量包未订购", text(main, R.id.mine_liantong_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_chat).getVisibility());

		Object[][] entries = { { R.id.mine_collection, MineCollectionAlbumActivity.class, "专辑订阅" },
				{ R.id.mine_collection_radio, MineCollecionActivity.class, "电台收藏" },
				{ R.id.my_following_dj, MineAttentionActivity.class, "关注主播" },
				{ R.id.mine_download, MineDownLoadActivity.class, "下载管理" },
				{ R.id.mine_record, MineRecordActivity.class, "我的录音" },
				{ R.id.mine_order, InternetRadio.all.alarm.SolteTroClockPlay.class, "定时预约" },
				{ R.id.mine_history, NewHistoryPlayActivity.class, "收听历史" },
				{ R.id.mine_task, MineTaskActivity.class, "我的账号" },
				{ R.id.into_task_history, TaskHistoryActivity.class, "任务记录" },
				{ R.id.mine_mall, CreditActivity.class, "积分商城" },
				{ R.id.mine_liantong, MineLiantongActivity.class, "联通流量包" } };
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			Activity a = AppRun.follow(main);
			assertEquals(e[1], a.getClass());
			AppRun.run(1000);
			assertTrue(e[2] + " " + texts(a), texts(a).contains(e[2]));
			a.finish();
		}
		// the chat room asks for a sign-in first
		main.findViewById(R.id.mine_chat).performClick();
		AppRun.run(300);
		assertNull(AppRun.follow(main));
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("QQ登录"));
		ShadowDialog.getLatestDialog().dismiss();

		login(main);
		main.findViewById(R.id.mine_chat).performClick();
		assertEquals(ChatRoomActivity.class, AppRun.follow(main).getClass());
	}

	@Test
	public void newChaptersOfASubscribedAlbumShowTheUpdateBadgeOnceSignedIn() throws Exception {
		CollectionBean album = new CollectionBean();
		album.rid = "2004";
		album.rtp = "album";
		album.rne = "夜半怪谈";
		CollectionManager.getInstance().add(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()), album, "add");
		SolteTroMainActivity main = mine();
		View page = main.findViewById(R.id.mine_collection);
		while (!(page instanceof MinePageView)) {
			page = (View) page.getParent();
		}
		// the updates (getUpdateMessage) are fetched for signed-in users only
		assertEquals(View.GONE, page.findViewById(R.id.have_upData).getVisibility());
		login(main);
		AppRun.run(1000);
		assertEquals(View.VISIBLE, page.findViewById(R.id.have_upData).getVisibility());
		// the album subscriptions entry clears it
		main.findViewById(R.id.mine_collection).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.have_upData).getVisibility());
	}

	@Test
	public void qqLoginShowsTheUserBindsQQAndLogsOut() throws Exception {
		SolteTroMainActivity main = mine();
		assertEquals("点击登录", text(main, R.id.userName));
		login(main);
		// name and photo (QQ gives no picture: the default head) show; the server made the user
		assertEquals("QQ用户", text(main, R.id.userName));
		assertNotNull(((ImageView) main.findViewById(R.id.userPhoto)).getDrawable());
		assertTrue(CommUtils.getUserName().startsWith("qq_"));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserManager.getInstance().isBindQQ());
		// the first binding earned the bind task (QQBind uploaded the token)
		main.findViewById(R.id.into_task_history).performClick();
		Activity history = AppRun.follow(main);
		AppRun.run(1000);
		assertTrue(texts(history).toString(), startsWith(texts(history), "绑定QQ空间"));
		history.finish();

		// the profile of a QQ account, then log out
		main.findViewById(R.id.loginLayout).performClick();
		Activity detail = AppRun.follow(main);
		assertTrue(detail.getIntent().getBooleanExtra("third", false));
		assertTrue(texts(detail).contains("QQ用户"));
		detail.findViewById(R.id.exit_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(300);
		assertTrue(detail.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
		assertEquals("点击登录", text(main, R.id.userName));
		assertEquals("0", text(main, R.id.all_points));
	}

	@Test
	public void theProfileFormUploadsItsChangesAndRefusesAnEmptyNickname() throws Exception {
		SolteTroMainActivity main = mine();
		login(main);
		ActivityUtils.startUserDetailActivity(main);
		Activity detail = AppRun.follow(main);
		EditText nick = (EditText) detail.findViewById(R.id.editname);
		nick.setText(" ");
		detail.findViewById(R.id.saveBtn).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		nick.setText("小红");
		detail.findViewById(R.id.rad_woman).performClick();
		detail.findViewById(R.id.saveBtn).performClick();
		AppRun.run(1000);
		JSONObject user = api("action=getUserInfo&" + me()).getJSONArray("result").getJSONObject(0);
		assertEquals("小红", user.getString("nickname"));
		assertEquals("female", user.getString("sex"));
	}

	@Test
	public void dailySignInAddsPointsOnceADay() throws Exception {
		SolteTroMainActivity main = mine();
		// signed out: the sign-in asks for a login
		main.findViewById(R.id.sign_btn).performClick();
		AppRun.run(300);
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("QQ登录"));
		ShadowDialog.getLatestDialog().dismiss();

		login(main);
		main.findViewById(R.id.sign_btn).performClick();
		AppRun.run(1000);
		assertEquals("已签到", text(main, R.id.sign_btn));
		assertEquals("30", text(main, R.id.all_points)); // 20 for the QQ binding, 10 for the sign-in
		main.findViewById(R.id.sign_btn).performClick();
		assertEquals("您今天已经签到了", ShadowToast.getTextOfLatestToast());
		// the server counts it done for today (a second submission answers 100005)
		assertEquals("100005", api("action=submitTask&tmk=1001&" + me()).getString("errcode"));

		// started again the same day: the page asks the server (getTaskDetail, getAccountInfo)
		SolteTroMainActivity again = mine();
		assertEquals("已签到", text(again, R.id.sign_btn));
		assertEquals("30", text(again, R.id.all_points));
	}

	@Test
	public void taskListDetailHistoryAndTheCreditMall() throws Exception {
		SolteTroMainActivity main = mine();
		// signed out, the mall asks for a login
		main.findViewById(R.id.mine_task).performClick();
		Activity tasks = AppRun.follow(main);
		tasks.findViewById(R.id.into_mall).performClick();
		assertNull(AppRun.follow(tasks));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		tasks.finish();

		login(main);
		main.findViewById(R.id.sign_btn).performClick();
		AppRun.run(1000);
		main.findViewById(R.id.mine_task).performClick();
		tasks = AppRun.follow(main);
		AppRun.run(1000);
		List<String> t = texts(tasks);
		assertEquals("30", ((TextView) tasks.findViewById(R.id.all_points)).getText().toString());
		assertEquals("已完成", t.get(t.indexOf("每日签到") + 2));
		assertEquals("未完成", t.get(t.indexOf("分享节目") + 2));
		tapRow(tasks, "分享节目", R.id.layout);
		Activity detail = AppRun.follow(tasks);
		assertTrue(texts(detail).toString(), texts(detail).containsAll(java.util.Arrays.asList("分享节目", "+5优币", "未完成，还可完成3次")));

		tasks.findViewById(R.id.into_mall).performClick();
		Activity mall = AppRun.follow(tasks);
		String url = shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, get(url).contains("剩余积分 30"));

		main.findViewById(R.id.into_task_history).performClick();
		Activity history = AppRun.follow(main);
		AppRun.run(1000);
		String h = texts(history).toString(); // newest first, each with its time
		assertTrue(h, h.matches(".*, 每日签到 [^,]*, \\+10优币, 已完成, 绑定QQ空间 [^,]*, \\+20优币, .*"));
	}
}
