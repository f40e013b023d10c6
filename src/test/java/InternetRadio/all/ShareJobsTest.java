package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.List;

import cn.soltetro.utils.UserManager;

/**
 * The share panel of the player, album and DJ pages, and the comment writer. The QQ and
 * Weibo stand-ins are watched (what the app hands them is kept) and still answer as they do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShareJobsTest.QQShares.class, ShareJobsTest.WeiboShares.class },
		instrumentedPackages = { "com.tencent.tauth", "com.sina.weibo.sdk.api.share" })
public class ShareJobsTest {

	@Implements(Tencent.class)
	public static class QQShares {
		static final List<Bundle> sent = new ArrayList<Bundle>();
		@RealObject
		Tencent real;

		@Implementation
		protected void shareToQQ(Activity a, Bundle params, IUiListener l) {
			sent.add(params);
			reflector(TencentDirect.class, real).shareToQQ(a, params, l);
		}

		@Implementation
		protected void shareToQzone(Activity a, Bundle params, IUiListener l) {
			sent.add(params);
			reflector(TencentDirect.class, real).shareToQzone(a, params, l);
		}
	}

	@ForType(Tencent.class)
	interface TencentDirect {
		@Direct
		void shareToQQ(Activity a, Bundle params, IUiListener l);

		@Direct
		void shareToQzone(Activity a, Bundle params, IUiListener l);
	}

	@Implements(WeiboShareSDK.class)
	public static class WeiboShares {
		static final List<SendMultiMessageToWeiboRequest> sent = new ArrayList<SendMultiMessageToWeiboRequest>();

		@Implementation
		protected static IWeiboShareAPI createWeiboAPI(Context c, String key) {
			final IWeiboShareAPI api = reflector(WeiboDirect.class).createWeiboAPI(c, key);
			return new IWeiboShareAPI() {
				public boolean registerApp() {
					return api.registerApp();
				}

				public boolean sendRequest(SendMultiMessageToWeiboRequest r) {
					sent.add(r);
					return api.sendRequest(r);
				}

				public boolean handleWeiboResponse(Intent i, IWeiboHandler.Response r) {
					return api.handleWeiboResponse(i, r);
				}
			};
		}
	}

	@ForType(WeiboShareSDK.class)
	interface WeiboDirect {
		@Static
		@Direct
		IWeiboShareAPI createWeiboAPI(Context c, String key);
	}

	@Before
	public void fresh() throws Exception {
		UserManager.setInstance(null);
		QQShares.sent.clear();
		WeiboShares.sent.clear();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		AppRun.serve();
	}

	/** Signed in, opens the home tab and taps the item named `name`. */
	private static SolteTroMainActivity home(String name) throws Exception {
		SolteTroMainActivity main = MineJobsTest.mine();
		MineJobsTest.login(main);
		main.findViewById(R.id.tab_bt_1).performClick();
		MineJobsTest.draw(main, 1000);
		MineJobsTest.tapRow(main, name, R.id.clickview);
		MineJobsTest.draw(main, 1000);
		return main;
	}

	/** Opens the share panel with `button` and taps the platform `item`. */
	private static void share(Activity a, int button, int item) {
		a.findViewById(button).performClick();
		AppRun.run(500);
		MineJobsTest.top().findViewById(item).performClick();
		AppRun.run(1000);
	}

	private static String points(SolteTroMainActivity main) throws Exception {
		main.findViewById(R.id.mine_task).performClick();
		Activity tasks = AppRun.follow(main);
		AppRun.run(1000);
		return ((TextView) tasks.findViewById(R.id.all_points)).getText().toString();
	}

	@Test
	public void thePlayersPanelHandsEachPlatformWhatTheCodeBuilds() throws Exception {
		SolteTroMainActivity main = home("城市新闻广播");
		main.findViewById(R.id.stateLayout).performClick(); // the mini play bar opens the player
		Activity play = AppRun.follow(main);
		AppRun.run(2000);
		play.findViewById(R.id.shareLayout).performClick();
		AppRun.run(500);
		assertTrue(AppRun.texts(MineJobsTest.top()).containsAll(
				java.util.Arrays.asList("微信好友", "朋友圈", "QQ好友", "QQ空间", "腾讯微博", "新浪微博")));
		MineJobsTest.top().findViewById(R.id.menu_item_txt_cancel).performClick();
		AppRun.run(500);

		// no WeChat app here
		share(play, R.id.shareLayout, R.id.livelayout1);
		assertEquals("您没有安装微信客户端，请下载后使用！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		share(play, R.id.shareLayout, R.id.livelayout3);
		assertEquals("您没有安装微信客户端，请下载后使用！", ShadowToast.getTextOfLatestToast());

		// QQ and Qzone get the radio, its programme, link and logo; with no QQ client they answer
		// an error, so nothing is shared
		share(play, R.id.shareLayout, R.id.livelayout10);
		share(play, R.id.shareLayout, R.id.livelayout2);
		Bundle qq = QQShares.sent.get(0), qzone = QQShares.sent.get(1);
		assertTrue(qq.getString("title"), qq.getString("title").startsWith("《城市新闻广播》 "));
		assertEquals("全天滚动播报本地与国内外新闻。", qq.getString("summary"));
		assertTrue(qq.getString("targetUrl").endsWith("/live/101.m3u8"));
		assertTrue(qq.getString("imageUrl").contains("/logo/"));
		assertEquals(qq.getString("targetUrl"), qzone.getString("targetUrl"));
		assertTrue(qzone.getString("summary"), qzone.getString("summary").contains("全天滚动播报本地与国内外新闻。"));
		assertEquals(qq.getString("imageUrl"), qzone.getStringArrayList("imageUrl").get(0));

		// Tencent Weibo: the text is edited, then handed to the system share sheet
		share(play, R.id.shareLayout, R.id.livelayout4);
		Activity edit = AppRun.follow(play);
		String text = ((EditText) edit.findViewById(R.id.etEdit)).getText().toString();
		assertTrue(text, text.startsWith("《城市新闻广播》 ") && text.contains("全天滚动播报本地与国内外新闻。" + qq.getString("targetUrl")));
		edit.findViewById(R.id.btn_send).performClick();
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		AppRun.run(1000);

		// Sina Weibo: a web page with the radio; the share is counted when it is sent
		share(play, R.id.shareLayout, R.id.livelayout7);
		WebpageObject page = (WebpageObject) WeiboShares.sent.get(0).multiMessage.mediaObject;
		assertEquals("城市新闻广播", page.title);
		assertEquals(qq.getString("targetUrl"), page.actionUrl);
		assertTrue(page.description, page.description.startsWith("《城市新闻广播》"));

		// two shares counted (task 1003, 5 points each) on top of the 20 of the QQ binding
		assertEquals("30", points(main));
	}

	@Test
	public void theAlbumAndDjPagesShareThroughTheSamePanel() throws Exception {
		SolteTroMainActivity main = home("三国演义");
		Activity album = AppRun.follow(main);
		AppRun.run(2000);
		share(album, R.id.shareLayout, R.id.livelayout10);
		Bundle qq = QQShares.sent.get(0);
		assertEquals("专辑《三国演义》", qq.getString("title"));
		assertTrue(qq.getString("targetUrl").startsWith("http://127.0.0.1:"));
		assertTrue(qq.getString("imageUrl").contains("/logo/"));
		album.finish();

		MineJobsTest.draw(main, 300);
		MineJobsTest.tapRow(main, "刘洋", R.id.clickview);
		Activity dj = AppRun.follow(main);
		AppRun.run(2000);
		share(dj, R.id.share, R.id.livelayout1);
		assertEquals("您没有安装微信客户端，请下载后使用！", ShadowToast.getTextOfLatestToast());
		share(dj, R.id.share, R.id.livelayout4);
		Activity edit = AppRun.follow(dj);
		String djText = ((EditText) edit.findViewById(R.id.etEdit)).getText().toString();
		assertTrue(djText, djText.startsWith("刘洋。评书艺人，说三国讲水浒。"));
		// an empty share text is refused
		((EditText) edit.findViewById(R.id.etEdit)).setText("  ");
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void theCommentWriterSendsItsTextAndRefusesAnEmptyOne() throws Exception {
		SolteTroMainActivity main = home("三国演义");
		Activity album = AppRun.follow(main);
		AppRun.run(2000);
		album.findViewById(R.id.tabBtn2).performClick();
		AppRun.run(1000);
		album.findViewById(R.id.addComment).performClick();
		Activity writer = AppRun.follow(album);
		assertTrue(AppRun.texts(writer).contains("评论《三国演义》"));
		EditText edit = (EditText) writer.findViewById(R.id.etEdit);
		writer.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		edit.setText(new String(new char[141]).replace('\0', '好'));
		writer.findViewById(R.id.btn_send).performClick();
		assertEquals("评论不能超过140字", ShadowToast.getTextOfLatestToast());
		assertFalse(writer.isFinishing());

		edit.setText("说得真好");
		writer.findViewById(R.id.btn_send).performClick();
		AppRun.run(1500);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(writer.isFinishing());
		// the album page reloads its comments
		MineJobsTest.draw(album, 1500);
		assertNotNull(MineJobsTest.seek(album, "说得真好"));
	}
}
