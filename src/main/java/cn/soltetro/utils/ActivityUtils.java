package cn.soltetro.utils;

import InternetRadio.all.AlbumDownLoadControlActivity;
import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.ChatRoomActivity;
import InternetRadio.all.ChatUserDetailActivity;
import InternetRadio.all.CustomRadioActivity;
import InternetRadio.all.DJDetailsActivity;
import InternetRadio.all.MineAttentionActivity;
import InternetRadio.all.MineCollecionActivity;
import InternetRadio.all.MineCollectionAlbumActivity;
import InternetRadio.all.MineDownLoadActivity;
import InternetRadio.all.MineLiantongActivity;
import InternetRadio.all.MineRecordActivity;
import InternetRadio.all.MineSettingActivity;
import InternetRadio.all.MineTaskActivity;
import InternetRadio.all.NewHistoryPlayActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.ProgramDownloadControlActivity;
import InternetRadio.all.R;
import InternetRadio.all.ShareActivity;
import InternetRadio.all.ShareToPlatformActivity;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.SolteTro_Action;
import InternetRadio.all.UserDetailActivity;
import InternetRadio.all.alarm.SolteTroClockPlay;
import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.UploadCommentData;

import java.io.Serializable;

/**
 * 页面跳转：各页面的启动和关闭都从这里走。
 * 普通页面从右侧进出，播放界面从底部进出。
 */
public class ActivityUtils {

	/**
	 * Every ordinary page opens through here, so the slide-in from the right is set in one place.
	 */
	private static void start(Context context, Intent intent) {
		// 非Activity（如ApplicationContext）启动需要新任务
		if (!(context instanceof Activity)) {
			// Android rejects a start from a non-activity context at run time unless the intent
			// asks for a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// The transition only takes effect when set right after startActivity on the starting
		// activity. Other contexts keep the system animation.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.no_anim);
		}
	}

	public static void startActivity(Context context, Class<?> cls) {
		start(context, new Intent(context, cls));
	}

	public static void startActivity(Context context, Intent intent) {
		start(context, intent);
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
		// This must follow finish(). The exit slide mirrors the push_right_in used by start().
		activity.overridePendingTransition(R.anim.no_anim, R.anim.push_right_out);
	}

	// 播放界面向下退出
	public static void finishUpToBottomActivity(Activity activity) {
		activity.finish();
		// Pairs with the push_bottom_in used when the player page was opened.
		activity.overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);
	}

	/******************** 主界面 ********************/

	public static void startMainActivity(Context context, String welcomeMsg) {
		startMainActivity(context, welcomeMsg, null, false);
	}

	/**
	 * 回到主界面首页。welcomeMsg 非空时弹出欢迎语；welcomeAd 为点击的启动广告；
	 * fromPPT 为从引导页进入（主界面延后初始化）。
	 */
	public static void startMainActivity(Context context, String welcomeMsg, WelcomeAd welcomeAd,
			boolean fromPPT) {
		Intent intent = new Intent(context, SolteTroMainActivity.class);
		// CLEAR_TOP finishes any pages above an existing main page. With SINGLE_TOP that instance
		// gets this intent through onNewIntent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("TabIndex", 0);
		intent.putExtra("FirstTab", true);
		intent.putExtra(SolteTroMainActivity.ParamWelcomeMsg, welcomeMsg);
		if (welcomeAd != null) {
			// The cast selects the Serializable overload of putExtra. WelcomeAd must be
			// Serializable at run time, or this throws ClassCastException.
			intent.putExtra("WelcomeAd", (Serializable) welcomeAd);
		}
		intent.putExtra("fromPPT", fromPPT);
		start(context, intent);
	}

	/******************** 播放 ********************/

	public static void startPlayActivity(Context context, BaseListData listData, int index, View view) {
		startPlayActivity(context, listData, index, view, false);
	}

	/**
	 * listData 不为空时先交给 PlayManager 播放第 index 项；为空时只打开播放界面。
	 * showAnim 为 true 且从 BaseFragmentActivity 的控件点击时，留在当前页面，
	 * 播放动画从该控件飞向底部的播放条；否则打开播放界面。
	 */
	public static void startPlayActivity(Context context, BaseListData listData, int index, View view,
			boolean showAnim) {
		if (listData != null) {
			// Playback starts before either branch below. The branch only decides what is shown.
			PlayManager.getInstance().play(listData, index, context);
		}
		// All three conditions must hold. Otherwise the player page opens even when showAnim is
		// true.
		if (showAnim && view != null && context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).showPlayAnim(view);
			// No player page is opened in this case; the current page stays.
			return;
		}
		// Same launch rules as start(), but with the bottom slide the player page uses in both
		// directions.
		Intent intent = new Intent(context, NewPlayActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim);
		}
	}

	/******************** 专辑、主播 ********************/

	public static void startAlbumDetailsActivity(Context context, AlbumData album) {
		// album must not be null; its fields supply url, id and title.
		startAlbumDetailsActivity(context, album.url, album.id, false, album.name);
	}

	public static void startAlbumDetailsActivity(Context context, String url, String id) {
		startAlbumDetailsActivity(context, url, id, false, "");
	}

	public static void startAlbumDetailsActivity(Context context, String url, String id,
			boolean showPlayAnim, String title) {
		Intent intent = new Intent(context, AlbumInfoActivity.class);
		intent.putExtra(AlbumInfoActivity.S_URL, url);
		intent.putExtra(AlbumInfoActivity.S_ID, id);
		intent.putExtra(AlbumInfoActivity.S_TITLE, title);
		intent.putExtra(AlbumInfoActivity.S_SHOW_PLAY_ANIM, showPlayAnim);
		start(context, intent);
	}

	/**
	 * 点播节目详情：没有单独的页面，用点播内容的详情页（专辑页）打开它的详情地址
	 */
	public static void startAodDetailsActivity(Context context, GeneralBaseData data) {
		startAlbumDetailsActivity(context, data.details_url, data.id, false, data.name);
	}

	public static void startDjDetailsActivity(Context context, DjData dj) {
		// dj must not be null; its url, id and name become the extras.
		Intent intent = new Intent(context, DJDetailsActivity.class);
		intent.putExtra(DJDetailsActivity.S_URL, dj.url);
		intent.putExtra(DJDetailsActivity.S_ID, dj.id);
		intent.putExtra(DJDetailsActivity.S_TITLE, dj.name);
		start(context, intent);
	}

	/******************** 下载 ********************/

	public static void startAlbumDownLoadControlActivity(Context context, String id, String url) {
		Intent intent = new Intent(context, AlbumDownLoadControlActivity.class);
		// These are literal keys, unlike the constants the album page uses, so the receiving page
		// must read exactly "id" and "url".
		intent.putExtra("id", id);
		intent.putExtra("url", url);
		start(context, intent);
	}

	// 节目单下载页取 PlayManager 当前电台的节目单，不读参数
	public static void startProgramDownLoadControlActivity(Context context, String id, String url) {
		startActivity(context, ProgramDownloadControlActivity.class);
	}

	public static void startDownLoadActivity(Context context) {
		startActivity(context, MineDownLoadActivity.class);
	}

	/******************** 我的 ********************/

	public static void startHistoryPlayActivity(Context context) {
		startActivity(context, NewHistoryPlayActivity.class);
	}

	public static void startMineSettingActivity(Context context) {
		startActivity(context, MineSettingActivity.class);
	}

	public static void startMineTaskActivity(Context context) {
		startActivity(context, MineTaskActivity.class);
	}

	public static void startAttentionActivity(Context context) {
		startActivity(context, MineAttentionActivity.class);
	}

	public static void startCollecionActivity(Context context) {
		startActivity(context, MineCollecionActivity.class);
	}

	public static void startCollecionAlbumActivity(Context context) {
		startActivity(context, MineCollectionAlbumActivity.class);
	}

	public static void startLiantongActivity(Context context) {
		startActivity(context, MineLiantongActivity.class);
	}

	public static void startMineRecordActivity(Context context) {
		startActivity(context, MineRecordActivity.class);
	}

	// 预约（定时播放）列表
	public static void startTimerPlaySetActivity(Context context) {
		startActivity(context, SolteTroClockPlay.class);
	}

	// 添加自定义电台
	public static void startCustomRadioActivity(Context context) {
		startActivity(context, CustomRadioActivity.class);
	}

	// 编辑已添加的自定义电台
	public static void startCustomRadioActivity(Context context, String radioId) {
		Intent intent = new Intent(context, CustomRadioActivity.class);
		// This extra is the only difference from the add variant above.
		intent.putExtra("radio_id", radioId);
		start(context, intent);
	}

	public static void startUserDetailActivity(Context context) {
		Intent intent = new Intent(context, UserDetailActivity.class);
		// Both user entry points share one page; the "third" flag selects the third-party account
		// view.
		intent.putExtra("third", false);
		start(context, intent);
	}

	// 第三方账号登录的用户资料
	public static void startUserThirdDetailActivity(Context context) {
		Intent intent = new Intent(context, UserDetailActivity.class);
		intent.putExtra("third", true);
		start(context, intent);
	}

	/******************** 聊天室 ********************/

	public static void startEntryChatRoomActivity(Context context, RadioData radio) {
		Intent intent = new Intent(context, ChatRoomActivity.class);
		// The cast selects the Serializable overload, so radio must be Serializable at run time.
		intent.putExtra("radio", (Serializable) radio);
		start(context, intent);
	}

	public static void startChatUserDetailActivity(Context context, ChatUserData data) {
		Intent intent = new Intent(context, ChatUserDetailActivity.class);
		// ChatUserData is Serializable, so it travels as a Serializable extra.
		intent.putExtra(ChatUserDetailActivity.UserData, data);
		start(context, intent);
	}

	/******************** 分享、评论 ********************/

	// 分享到 platformName（如腾讯微博）的编辑页
	public static void startShareToPlatformActivity(Context context, String platformName, String content) {
		Intent intent = new Intent(context, ShareToPlatformActivity.class);
		intent.putExtra("platform", platformName);
		intent.putExtra("content", content);
		start(context, intent);
	}

	// 写评论，name 为评论对象的名称
	public static void startShareActivity(Context context, UploadCommentData data, String name) {
		startShareActivity(context, data, name, "");
	}

	// 回复评论，content 为预填的文字（如 "回复 @xx: "）
	public static void startShareActivity(Context context, UploadCommentData data, String name,
			String content) {
		Intent intent = new Intent(context, ShareActivity.class);
		// The cast selects the Serializable overload; data must be Serializable at run time.
		intent.putExtra("comment", (Serializable) data);
		intent.putExtra("name", name);
		// Always put, as "" for a new comment, so the page never finds this key missing.
		intent.putExtra("content", content);
		start(context, intent);
	}

	/******************** 网页 ********************/

	public static void startWebView(Context context, String url, String title) {
		Intent intent = new Intent(context, SolteTro_Action.class);
		// Literal extra keys; they must match what SolteTro_Action reads.
		intent.putExtra("internetradio.all.action_page", url);
		intent.putExtra("internetradio.all.action_title", title);
		start(context, intent);
	}

	// 系统浏览器打开
	public static void startWapBrowser(Context context, String url) {
		// No in-app page and no custom transition: the system picks the viewer. Android throws if
		// no app can handle the address.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/******************** 锁屏时的页面链（未实现） ********************/
	// Not built on purpose: the server-given chain that opens screens while the phone is locked
	// makes analytics sessions that no user had. These open nothing (see README, "Not built").

	public static void startClearMainActivity(Context context, UmengData data) {
	}

	public static void startClearPlayActivity(Context context, UmengData data) {
	}

	public static void startClearWelcomeActivity(Context context, UmengData data) {
	}

	public static void startClearClassifyMainActivity(Context context, UmengData data) {
	}

	public static void startClearNewAlbumInfoActivity(Context context, UmengData data) {
	}
}
