package InternetRadio.all;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PlaybackEngine;
import cn.soltetro.utils.UserManager;

/** The event and forum web pages and the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class WebDebugJobsTest {

	/** The parameters in the encrypted `para` of a page address. */
	static Map<String, String> para(String url) throws Exception {
		String p = url.substring(url.indexOf("para=") + 5);
		while (p.length() % 4 != 0) {
			p += "=";
		}
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : new String(Base64.getUrlDecoder().decode(p), "UTF-8").split("&")) {
			int i = kv.indexOf('=');
			m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	static Activity opened() throws Exception {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		return AppRun.open(c, i);
	}

	@Test
	public void anInLinkOpensTheEventPageWithTheEncryptedQueryAndFollowsLinksInside() throws Exception {
		AppRun.serve();
		String page = "http://" + AppServerUtils.DebugServicesIP + "/discuss?chi=101";
		// what the main screen does with a tapped in-link ad (WelcomeJobsTest follows the tap)
		ActivityUtils.startWebView(RuntimeEnvironment.getApplication(), page, "活动");
		Activity action = opened();
		assertTrue(action instanceof SolteTro_Action);
		WebView web = (WebView) action.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		assertTrue(url, url.startsWith(page + "&para="));
		assertEquals("6000", para(url).get("chl"));
		assertTrue(new String(NetUtils.GetHttpData(url, 10000, false), "UTF-8").contains("城市新闻广播 讨论区"));
		assertTrue(AppRun.texts(action.getWindow().getDecorView()).contains("活动"));

		shadow.performSuccessfulPageLoadClientCallbacks();
		assertFalse(action.findViewById(R.id.ButtonPrev).isShown());
		String link = "http://" + AppServerUtils.DebugServicesIP + "/discuss?chi=103";
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		shadow.setCanGoBack(true);
		shadow.getWebViewClient().onPageFinished(web, link);
		assertTrue(action.findViewById(R.id.ButtonPrev).isShown());
		action.findViewById(R.id.ButtonPrev).performClick();
		assertEquals(1, shadow.getGoBackInvocations());

		// the page's own title replaces the one it was opened with; a failed page shows the bundled one
		shadow.getWebChromeClient().onReceivedTitle(web, "城市新闻广播 讨论区");
		assertTrue(AppRun.texts(action.getWindow().getDecorView()).contains("城市新闻广播 讨论区"));
		shadow.getWebViewClient().onReceivedError(web, -2, "", link);
		assertEquals("file:///android_asset/404.html", shadow.getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "w360dp-h1400dp")
	public void feedbackOpensTheForumAtTheConfAddressWithTheEncryptedQuery() throws Exception {
		AppRun.serve();
		UserManager.getInstance().userCancel();
		AppRun.launch(new ArrayList<String>()); // fetches GetConf from the server
		Activity settings = AppRun.open(MineSettingActivity.class, new Intent());
		ArrayList<View> rows = new ArrayList<View>();
		settings.getWindow().getDecorView().findViewsWithText(rows, "建议与反馈", View.FIND_VIEWS_WITH_TEXT);
		((View) rows.get(0).getParent()).performClick();
		Activity forum = AppRun.follow(settings);
		assertTrue(forum instanceof SolteTro_Forum);
		assertEquals("您还没有登录,登录后可发帖、回复。", ShadowToast.getTextOfLatestToast());
		String url = shadowOf((WebView) forum.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://" + AppServerUtils.DebugServicesIP + "/discuss?para="));
		Map<String, String> p = para(url);
		assertEquals("8997", p.get("sys"));
		assertEquals("", p.get("usr"));
		List<String> shown = AppRun.texts(forum.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("建议与反馈") && shown.contains("后退") && shown.contains("前进"));
		WebView web = (WebView) forum.findViewById(R.id.webview);
		shadowOf(web).setCanGoBack(true);
		forum.findViewById(R.id.ButtonPrev).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// with no address the forum shows the bundled page
		Intent none = new Intent(settings, SolteTro_Forum.class).putExtra("internetradio.all.action_page", "");
		forum = AppRun.open(SolteTro_Forum.class, none);
		assertEquals("file:///android_asset/404.html",
				shadowOf((WebView) forum.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	static Button button(Activity debug, String text) {
		ArrayList<View> out = new ArrayList<View>();
		debug.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) out.get(0);
	}

	static String shown(Activity debug) {
		return AppRun.texts(debug.getWindow().getDecorView()).toString();
	}

	static void enter(String text) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = (EditText) d.getWindow().getDecorView().findFocus();
		if (input == null) {
			ArrayList<View> all = d.getWindow().getDecorView().getTouchables();
			for (View v : all) {
				if (v instanceof EditText) {
					input = (EditText) v;
				}
			}
		}
		input.setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.run(200);
	}

	@Test
	public void theDebugScreen() throws Exception {
		AppRun.serve();
		String server = AppServerUtils.DebugServicesIP;
		Activity debug = AppRun.open(DebugTestActivity.class, new Intent());
		String text = shown(debug);
		assertTrue(text, text.contains("版本信息: 1.0 2015-06-01\n8997 1 6000 5000"));
		assertTrue(text.contains("测试服务器IP: " + server));
		assertTrue(text.contains("个推cid: " + com.igexin.sdk.PushManager.getInstance().getClientid(debug)));

		boolean log = LogUtils.LOG_ON;
		button(debug, "日志开关").performClick();
		assertEquals(!log, LogUtils.LOG_ON);
		assertEquals(!log, PlaybackEngine.gLogOn);
		assertTrue(shown(debug).contains(log ? "日志已关闭" : "日志已打开"));
		button(debug, "日志开关").performClick();

		// channel: 16 digits or asked again; then the server address: at most 15 characters
		String channel = PlaybackEngine.gChannel;
		button(debug, "设渠道号服务器IP").performClick();
		AppRun.run(200);
		enter("89971");
		assertEquals("set length must is 16.", ShadowToast.getTextOfLatestToast());
		enter("8999799969995999");
		assertEquals("8999799969995999", PlaybackEngine.gChannel);
		assertTrue(shown(debug).contains("8999 7999 6999 5999"));
		enter("127.0.0.1:123456");
		assertEquals("set length must <= 15.", ShadowToast.getTextOfLatestToast());
		assertEquals(server, AppServerUtils.DebugServicesIP);
		enter("127.0.0.1:8");
		assertEquals("127.0.0.1:8", AppServerUtils.DebugServicesIP);
		assertTrue(shown(debug).contains("测试服务器IP: 127.0.0.1:8"));
		AppServerUtils.DebugServicesIP = server;
		PlaybackEngine.gChannel = channel;
		SolteTroApplication.setSysID(0);
		SolteTroApplication.setVersionID(0);
		SolteTroApplication.setChannelID(0);
		SolteTroApplication.setSubVersionID(0);

		// looking the server up again: the lookup servers are not reachable here, so the stored
		// address stays and the debug address is what is used
		String stored = AppServerUtils.getInstance().servData.getIp(false);
		button(debug, "重新获取主IP").performClick();
		for (int i = 0; i < 100 && !server.equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppRun.run(100);
		}
		assertEquals(server, ShadowToast.getTextOfLatestToast());
		assertEquals(stored, AppServerUtils.getInstance().servData.getIp(false));

		button(debug, "协议测试").performClick();
		Activity test = AppRun.follow(debug);
		assertTrue(test instanceof TestProtocolActivity);
		test.findViewById(R.id.item1).performClick();
		AppRun.run(1500);
		assertTrue(shown(test), shown(test).contains("getRecommendTriple 成功"));
	}
}
