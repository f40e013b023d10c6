package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.liantong.LTKeeper;
import com.liantong.LTState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.utils.SolteTroConfig;
import cn.soltetro.utils.UserManager;

/**
 * The Unicom data package. The billing stand-in answers unpaid; only
 * unsubscribeAfterTheTestsOwnPaidState sets a paid state, by its own call on LTKeeper.
 */
@RunWith(RobolectricTestRunner.class)
public class UnicomJobsTest {

	@Before
	public void unicomCardOnMobileData() throws Exception {
		UserManager.setInstance(null);
		sim("460011234567890");
		AppRun.serve();
	}

	@After
	public void unpaidAgain() {
		LTKeeper.saveSate(null);
		SolteTroConfig.updateLTConfig();
		sim(null);
	}

	private static void sim(String imsi) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		ReflectionHelpers.setStaticField(SolteTroApplication.class, "gImsi", ""); // read again
	}

	private static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static MineLiantongActivity open(SolteTroMainActivity main) throws Exception {
		main.findViewById(R.id.mine_liantong).performClick();
		MineLiantongActivity page = (MineLiantongActivity) AppRun.follow(main);
		AppRun.run(500);
		return page;
	}

	/** The message of the Unicom dialog (Dialog_Liantong) on screen, then closes it. */
	private static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof Dialog_Liantong && d.isShowing());
		String msg = ((android.widget.TextView) d.findViewById(R.id.dialog_liantong_msg)).getText().toString();
		d.findViewById(R.id.dialog_liantong_ok).performClick();
		return msg;
	}

	private static void tap(Activity a, int id, long ms) {
		a.findViewById(id).performClick();
		AppRun.run(ms);
	}

	@Test
	public void anOrderIsRefusedAndTheStateStaysUnsubscribed() throws Exception {
		SolteTroMainActivity main = MineJobsTest.mine();
		assertEquals("流量包未订购", ((android.widget.TextView) main.findViewById(R.id.mine_liantong_tv)).getText().toString());
		MineLiantongActivity page = open(main);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.liantong_unsubscribe).getVisibility());
		// on mobile data the number comes with the token (this card's is unknown), then the order
		tap(page, R.id.liantong_btn_tv, 1000);
		List<String> t = AppRun.texts(page);
		assertTrue(t.toString(), t.contains("手机号码：") && t.contains("确认订购"));
		tap(page, R.id.liantong_btn_tv, 1000);
		assertEquals("订购失败，请稍后再试(999999:订购服务不可用)", dialog());
		// the query finds no package; the server hears "unsubscribe" and the user is told
		tap(page, R.id.liantong_refresh_iv, 1500);
		assertEquals("您还没有订购本业务", dialog());
		t = AppRun.texts(page);
		assertFalse(t.toString(), t.contains("订购成功，返回"));
		assertTrue(t.contains("确认订购"));
		// the free-traffic proxy (DownloadData) stays off
		assertFalse(SolteTroConfig.isAllow());
		assertFalse(SolteTroConfig.isAllow);
	}

	@Test
	public void wrongNumbersOtherCardsAndWifiAreRefused() throws Exception {
		SolteTroMainActivity main = MineJobsTest.mine();
		MineLiantongActivity page = open(main);
		tap(page, R.id.liantong_btn_tv, 1000);
		tap(page, R.id.liantong_btn_change_tv, 300);
		EditText phone = (EditText) page.findViewById(R.id.liantong_phone_ev);
		for (String wrong : new String[] { "", "1301234567", "23012345678", "8613012345678" }) {
			ShadowToast.reset();
			phone.setText(wrong);
			tap(page, R.id.liantong_btn_tv, 300);
			assertEquals(wrong, "请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		}
		// a right number asks for an SMS code, which the billing service refuses
		phone.setText("+8613012345678");
		tap(page, R.id.liantong_btn_tv, 1000);
		assertEquals("订购失败，请稍后再试", dialog());
		assertTrue(AppRun.texts(page).contains("获取验证码"));

		// the status can be refreshed on Unicom's mobile network only
		wifi();
		tap(page, R.id.liantong_refresh_iv, 500);
		assertEquals("请在联通移动网络下刷新订购状态", dialog());
		// another operator's card
		sim("460001234567890");
		tap(page, R.id.liantong_btn_tv, 500);
		assertEquals("本业务仅限中国联通手机卡使用", dialog());
	}

	@Test
	public void rulesAndUnsubscribeAfterTheTestsOwnPaidState() throws Exception {
		SolteTroMainActivity main = MineJobsTest.mine();
		MineLiantongActivity page = open(main);
		tap(page, R.id.liantong_about, 300);
		Activity rules = AppRun.follow(page);
		assertTrue(MineJobsTest.startsWith(AppRun.texts(rules), "1. 本业务仅限中国联通手机用户订购。"));
		page.finish();

		// this test's own call on the billing stand-in: a paid state
		LTState paid = new LTState();
		paid.phoneNumber = "13012345678";
		paid.isAllow = true;
		LTKeeper.saveSate(paid);
		SolteTroConfig.updateLTConfig();
		assertTrue(SolteTroConfig.isAllow()); // the proxy is used on mobile data only
		page = open(main);
		assertTrue(AppRun.texts(page).contains("订购成功，返回"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.liantong_unsubscribe).getVisibility());
		tap(page, R.id.liantong_unsubscribe, 300);
		Activity unsubscribe = AppRun.follow(page);
		assertTrue(AppRun.texts(unsubscribe).contains("订购号码：13012345678"));
		tap(unsubscribe, R.id.subscribe_btn_tv, 300);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(1000);
		assertEquals("退订成功", ShadowToast.getTextOfLatestToast());
		assertTrue(unsubscribe.isFinishing());
		assertFalse(SolteTroConfig.isAllow());

		LTKeeper.saveSate(paid);
		SolteTroConfig.updateLTConfig();
		wifi();
		assertFalse(SolteTroConfig.isAllow());
	}
}
