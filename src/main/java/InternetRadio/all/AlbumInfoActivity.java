/*
 * Runs an album detail screen: a list whose header holds the album info, intro/chapter/comment
 * tabs and collect, share and play buttons, plus a per-chapter popup for share, download and
 * praise. On creation a worker thread walks the album's chapter pages into mChaptersListData and
 * cacheList, then posts MsgWhatLoadCacheCompleted to mHandler. That message builds the adapter,
 * shows the cached list and has mPage re-request each cached page in turn, so fresh replies
 * (200/202) replace the cached slice at the offset getPos computes. Toggling the sort order bumps
 * Index and repeats the walk, and replies whose arg2 differs from Index are ignored. Comments load
 * separately through CommentPage into commData. urlHandler drives popup slides and the fly-out
 * timers, while mHandler also runs a delayed message-12 loop for the ClearState launch path.
 */
package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.HeaderListView1;
import InternetRadio.all.lib.ListViewHeaderInterface;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.ActivityItem;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.ApraisePage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.ExtraInterface;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.UpApraiseData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AutoLoadManager;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PraiseData;
import cn.soltetro.utils.PraiseManager;
import cn.soltetro.utils.TaskManager;
import cn.soltetro.utils.UserManager;
import cn.soltetro.utils.uMengShow;
import cn.soltetro.widget.CustomMenu;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.ui.Values;

import java.util.ArrayList;

/**
 * 客户端UI，详细资料的主界面
 */
@SuppressLint("ResourceAsColor")
public class AlbumInfoActivity extends BaseSecondFragmentActivity implements ListViewHeaderInterface, PlayManager.IPlayInfoChangeCallback, IWeiboHandler.Response {
	/** 标签索引 */
	public static final String S_Tab = "Tab_Index";
	/** 标签题目 */
	public static final String S_TITLE = "Tab_Title";
	/** 节目ID */
	public static final String S_ID = "ID";
	/** URL */
	public static final String S_URL = "URL";
	/** 播放动画 */
	public static final String S_SHOW_PLAY_ANIM = "showPlayAnim";
	/** 章节详情更新 */
	public static final String CHAPTER_DETAILS_FLASH = "android.demand.action.flash";
	/** 播放ListView中的数据 */
	private HeaderListView1 mListView;

	/**
	 * The header widgets below are looked up from headView in initHeadView, not from the activity
	 * layout, so they stay null until that method has run.
	 */
	private ImageView share;
	private ImageView play;
	private ImageView collection;
	private TextView collection_fly;
	private TextView album_name;
	private TextView play_count;
	private TextView collection_count;

	/**
	 * Clicks on these layouts, not on the icons inside them, trigger collect, share and play;
	 * their listeners are attached in initListener.
	 */
	private LinearLayout collectionLayout;
	private LinearLayout shareLayout;
	private LinearLayout playLayout;
	private ImageView backImage;
	/**
	 * Its children are read by position in initIntent and onNewIntent (child 2 is the comment
	 * tab), and its check listener maps tabBtn0, tabBtn1 and tabBtn2 to adapter show types 0, 1
	 * and 2.
	 */
	private RadioGroup radioGroup;
	// 标签整体布局
	private RelativeLayout chapterLayout;
	private RelativeLayout commLayout;
	private RelativeLayout introLayout;

	/**
	 * Footer "load more" text; its click handler branches on the adapter's show type, fetching the
	 * next chapter page in tab 1 and the next comment page otherwise.
	 */
	private TextView add_msg;
	private TextView addComment;
	private TextView addLoad;
	/**
	 * Shows order_true after switching to asc and order_false after switching to desc.
	 */
	private ImageView order_image;
	/**
	 * Left unclickable while a cached page walk runs; both cache-complete messages re-enable it,
	 * and the add_msg handler also requires it to be clickable before paging.
	 */
	private LinearLayout orderLayout;
	private LinearLayout moreLayout;
	private TextView commentCount;
	private TextView chapterCount;
	/**
	 * Footer row, added to the list once in setAdapter; it holds moreLayout and add_msg.
	 */
	private View footView;
	/**
	 * Divider under the title bar, shown by setTitileShow and hidden when the header scrolls back
	 * to full transparency.
	 */
	private View title_lines;

	/** 列表头数据 */
	private View headView;
	/** 专辑详情的适配器 */
	private AlbumInfoAdapter mAdapter;
	/** 播放专辑目录数据 */
	private AlbumChaptersListData mChaptersListData;
	/** 专辑信息页面实体 */
	private AlbumDetailsPage mPage;
	/**
	 * WeChat API handle, created and registered in onCreate before any share request can use it.
	 */
	private IWXAPI api;

	/**
	 * Thread for the first cache walk; initIntent creates it only while it is still null and then
	 * starts it. The sort toggle starts its own local thread instead.
	 */
	private Thread recListView;
	/** 节目URL */
	private String url;

	/** 缓存列表数据 */
	private ArrayList<UploadAlbumData> cacheList = new ArrayList<UploadAlbumData>();

	/**
	 * tab stays -1 until an intent supplies S_Tab; a missing key reads as 0, and only the value 2
	 * switches to the comment tab.
	 */
	private String tab_title = "";
	private int tab = -1;

	/** 专辑信息 */
	private AlbumData album;
	/** 刷新专辑列表 */
	private final int ADD_Down = 100;
	/** 要刷新的角标 */
	private int refreshIndex = -1;
	/** 评论显示数据源 */
	private CommentPage commPage;
	/**
	 * Comments gathered across pages, without "more" marker entries; the last entry's id is the
	 * cursor for the next comment page, and the broadcast receiver clears the list before
	 * reloading.
	 */
	private ArrayList<CommentData> commData = new ArrayList<CommentData>();
	/**
	 * Remembered footer visibility per content kind (chapters, comments), written by
	 * setMoreLayoutShow and setAddMoreShow, so that switching tabs can restore moreLayout and
	 * add_msg to match the tab being shown.
	 */
	private boolean isShowChapterMoreLayout = false;
	private boolean isShowCommentMoreLayout = false;
	private boolean isShowChapteAddrMore = false;
	private boolean isShowCommenAddtMore = false;

	/**
	 * One-shot guard: the ToIndex scroll is scheduled at most once, and only when showPlayAnim was
	 * requested.
	 */
	private boolean isToIndex = true;
	/**
	 * Message code for the delayed scroll to the playing chapter; mHandler handles it as case
	 * 1001.
	 */
	private final int ToIndex = 1001;
	private boolean isShowCommentWait = true;
	private boolean isShowAlbumWait = true;
	/** 专辑ID */
	private String id;

	/** URL是否有效 */
	private boolean isUrlValid = false;
	public static QQAuth mQQAuth;
	private Tencent tencent;
	/**
	 * Written into req_type of the QQ share bundle: 2 before a share to friends (livelayout10), 1
	 * before a Qzone share (livelayout2).
	 */
	private int shareType = 1;
	// 用于新浪分享标识
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Built fresh for every Weibo share in the share listener.
	 */
	private WeiboMultiMessage weiboMessage = null;
	private Weibo mWeibo = null;
	private Oauth2AccessToken mAccessToken;
	/** 评论是否已经初始化 */
	private boolean isInitComment = false;
	/** 头图是否已经初始化 */
	private boolean isInitHeadImage = false;

	/** 分享的popupWindow */
	private PopupWindow pop;

	/**
	 * These codes are posted only to urlHandler, so they stay apart from mHandler's codes even
	 * where the numbers match.
	 */
	private final int Share_Show = 100;
	private final int Share_Hide = 101;
	/** popupWindow显示延时 */
	public final int POPWINDOW_DURATION_Share = 300;
	/**
	 * Chapter row picked for sharing: -1 from the header share button, the row index from
	 * showMorePopupWindow. The share listener uses it only when the album has no share link.
	 */
	private int shareIndex = 0;

	/**
	 * Codes posted to mHandler by the cache walks and initIntent.
	 */
	protected static final int MsgWhatLoadCacheCompleted = 1;
	protected static final int MsgWhatInitIntro = 2;
	/** 显示播放动画 */
	protected static final int MsgWhatShowPlayAnim = 3;
	/**
	 * Its obj is an Object[] of {pages, loaded} built by loadCacheData_CSB and unpacked on the
	 * main thread.
	 */
	protected static final int MsgWhatLoadCacheCompleted_CSB = 4;

	/**
	 * Sort order sent as csb with every page request; the first walk fills it from album.sort_by,
	 * and the order button flips it between asc and desc.
	 */
	private String csb = "";// 排序

	/**
	 * Generation counter bumped on each sort toggle; each new mPage gets the current value through
	 * ExtraParam, and results whose msg.arg2 differs from it are dropped.
	 */
	private int Index = 0;
	/**
	 * -1 means the count is not known yet, which makes initData take the server's figure.
	 */
	private int collectionCount = -1;
	/**
	 * Delayed-message codes that end the collection and praise fly-out animations.
	 */
	private final int hideCollectonAmim = 1013;
	private final int hidePraiseAmim = 1014;
	/**
	 * Read from S_SHOW_PLAY_ANIM; it schedules the play animation and permits the scroll to the
	 * playing chapter.
	 */
	private boolean showPlayAnim = false;
	// 专辑头部 更多的popupWindow
	private PopupWindow morePopupWindow;

	/**
	 * Handler: URL有效性检查结果及弹窗动画
	 */
	private Handler urlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 0, 1 and 2 record the result of the logo check started in initData, with only
			// 0 setting isUrlValid; the remaining cases drive popup animations.
			switch (msg.what) {
			case 0:
				isUrlValid = true;
				break;
			case 1:
				isUrlValid = false;
				break;
			case 2:
				isUrlValid = false;
				break;
			// Runs as a posted message after the share popup was shown with its panel invisible;
			// the panel becomes visible and slides up from its own height h to 0 over 300 ms, and
			// fillAfter keeps it at its end position.
			case Share_Show:
				View animView = pop.getContentView().findViewById(R.id.contentLayout);
				animView.setVisibility(View.VISIBLE);
				int h = animView.getHeight();
				TranslateAnimation tla = new TranslateAnimation(0, 0, h, 0);
				tla.setDuration(POPWINDOW_DURATION_Share);
				tla.setInterpolator(new AccelerateDecelerateInterpolator());
				tla.setFillAfter(true);
				animView.startAnimation(tla);

				break;
			// Arrives 300 ms after hideShareWindow started the slide-down; it clears the guard
			// flag so the next hide can animate, then dismisses the popup.
			case Share_Hide:
				hideShareWindowing = false;
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				break;
			// Same slide-in as Share_Show, applied to the chapter "more" popup.
			case More_Show:
				View animView1 = morePopupWindow.getContentView().findViewById(R.id.contentLayout);
				animView1.setVisibility(View.VISIBLE);
				int h1 = animView1.getHeight();
				TranslateAnimation tla1 = new TranslateAnimation(0, 0, h1, 0);
				tla1.setDuration(POPWINDOW_DURATION_Share);
				tla1.setInterpolator(new AccelerateDecelerateInterpolator());
				tla1.setFillAfter(true);
				animView1.startAnimation(tla1);
				break;
			// Counterpart of Share_Hide for the more popup, posted by hidePorePopupWindow's 300 ms
			// timer.
			case More_Hide:
				hideMoreWindowing = false;
				if (morePopupWindow != null && morePopupWindow.isShowing()) {
					morePopupWindow.dismiss();
				}
				break;
			// Posted 800 ms after showCollectionAnim, the length of its animation; hiding the
			// label also re-arms that method, which only starts while the label is not visible.
			case hideCollectonAmim:
				collection_fly.setVisibility(View.GONE);
				break;
			// Posted 800 ms after the praise fly-up begins; it switches the more popup to the
			// praised look (checked icon, orange text, 已赞) once the animation is over.
			case hidePraiseAmim:
				if (morePopupWindow != null) {
					TextView praise_text = (TextView) morePopupWindow.getContentView().findViewById(R.id.praise_text);
					ImageView praise_image = (ImageView) morePopupWindow.getContentView().findViewById(R.id.praise_image);
					praise_image.setImageResource(R.drawable.praise_checked);
					praise_text.setTextColor(0xfffc6137);
					praise_text.setText("已赞");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any key on the share menu, Back included, starts the hide animation and is consumed.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			hideShareWindow();
			return true;
		}
	};
	/**
	 * A touch starts the hide animation but returns false, so the touched view still receives the
	 * event.
	 */
	private View.OnTouchListener onTouchListenser = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (pop.isShowing()) {
				hideShareWindow();
			}
			return false;
		}
	};

	/**
	 * Builds and sends a share for the tapped target in the share menu, and does nothing before
	 * the album is loaded. The link comes from album.share_play_url; only when that is empty is a
	 * chapter picked, which then supplies link, name and audio url. With a non-empty album link,
	 * chapter stays null, so even a per-chapter share gets the album title.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (album != null) {

				String play_url = album.share_play_url;
				String playUrl = "";
				String subTitle = "";
				String title = "";
				ChaptersData chapter = null;
				if (TextUtils.isEmpty(play_url)) {
					// The bounds check lets shareIndex -1 (header button) fall through to chapter
					// 0; with an empty list, chapter stays null and every link field remains
					// empty.
					if (mChaptersListData.mList.size() > shareIndex && shareIndex >= 0) {
						chapter = (ChaptersData) mChaptersListData.mList.get(shareIndex);
						play_url = mChaptersListData.mList.get(shareIndex).share_play_url;
						subTitle = mChaptersListData.mList.get(shareIndex).name;
						playUrl = mChaptersListData.mList.get(shareIndex).url;
					} else if (mChaptersListData.mList.size() > 0) {
						chapter = (ChaptersData) mChaptersListData.mList.get(0);
						play_url = mChaptersListData.mList.get(0).share_play_url;
						subTitle = mChaptersListData.mList.get(0).name;
						playUrl = mChaptersListData.mList.get(0).url;
					}
				}
				Log.d("", "");
				// Example: album link empty, 10 chapters, shareIndex 3 gives chapter 3's link, and
				// the titles below quote its name; shareIndex -1 takes chapter 0's link but uses
				// the album titles.
				if (shareIndex >= 0 && chapter != null) {
					// livelayout1 and 3 append the album intro, 2 and 10 use the bare quoted name,
					// and 4 and 7 build a full text post with subTitle and the link embedded. At
					// this point subTitle is still the picked chapter's name or empty.
					switch (v.getId()) {
					case R.id.livelayout1:
						title = "《" + chapter.name + "》。" + album.intro;
						break;
					case R.id.livelayout2:
						title = "《" + chapter.name + "》";
						break;
					case R.id.livelayout3:
						title = "《" + chapter.name + "》。" + album.intro;
						break;
					case R.id.livelayout4:
						title = "《" + chapter.name + "》 " + "优听Radio为您推荐：" + subTitle + play_url + "（分享自@优听Radio）";
						break;
					case R.id.livelayout7:
						title = "《" + chapter.name + "》 " + "优听Radio为您推荐：" + subTitle + play_url + "（分享自@优听Radio）";
						break;
					case R.id.livelayout10:
						title = "《" + chapter.name + "》";
						break;
					default:
						break;
					}
				} else {
					switch (v.getId()) {
					case R.id.livelayout1:
						title = "专辑《" + album.name + "》。" + album.intro;
						break;
					case R.id.livelayout2:
						title = "专辑《" + album.name + "》";
						break;
					case R.id.livelayout3:
						title = "专辑《" + album.name + "》。" + album.intro;
						break;
					case R.id.livelayout4:
						title = "专辑《" + album.name + "》 " + "优听Radio为您推荐：" + subTitle + play_url + "（分享自@优听Radio）";

						break;
					case R.id.livelayout7:
						title = "专辑《" + album.name + "》 " + "优听Radio为您推荐：" + subTitle + play_url + "（分享自@优听Radio）";
						break;
					case R.id.livelayout10:
						title = "专辑《" + album.name + "》";
						break;
					default:
						break;
					}
				}
				// subTitle is reused for the summary: introduction, else intro, else a fixed
				// invitation. trim only affects the emptiness test; the stored text keeps its
				// spaces.
				subTitle = album.introduction;
				if (TextUtils.isEmpty(subTitle.trim())) {
					subTitle = album.intro;
				}
				if (TextUtils.isEmpty(subTitle.trim())) {
					subTitle = "我正在使用优听Radio收听哦，一起来听吧！";
				}
				// Capped by getLenghtString: anything longer than 61 characters becomes its first
				// 57 followed by "...".
				subTitle = getLenghtString(subTitle);
				switch (v.getId()) {
				case R.id.livelayout1:
					// This route needs the WeChat app; without it a toast is shown, the menu
					// closes, and nothing is sent.
					if (!api.isWXAppInstalled()) {
						CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
						hideShareWindow();
						return;
					}
					WXWebpageObject webpage = new WXWebpageObject();
					// An empty link falls back to the common share URL.
					if ("".equals(play_url)) {
						play_url = Values.COMM_SHARE_URL;
					}
					webpage.webpageUrl = play_url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = album.intro;
					// thumbData takes bytes, so the launcher icon is decoded and converted with
					// bmpToByteArray.
					Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					msg.thumbData = CommUtils.bmpToByteArray(thumb, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// Gives "webpage" followed by the current milliseconds, so every request gets
					// its own transaction id.
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					hideShareWindow();
					break;
				// Same as livelayout1, but the request goes to the WeChat timeline scene instead
				// of a chat session.
				case R.id.livelayout3:
					if (!api.isWXAppInstalled()) {
						CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
						hideShareWindow();
						return;
					}
					WXWebpageObject webpage1 = new WXWebpageObject();
					if ("".equals(play_url)) {
						play_url = Values.COMM_SHARE_URL;
					}
					webpage1.webpageUrl = play_url;
					WXMediaMessage msg1 = new WXMediaMessage(webpage1);
					msg1.title = title;
					msg1.description = album.intro;
					Bitmap thumb1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					msg1.thumbData = CommUtils.bmpToByteArray(thumb1, true);
					SendMessageToWX.Req req1 = new SendMessageToWX.Req();
					req1.transaction = buildTransaction("webpage");
					req1.message = msg1;
					req1.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req1);
					hideShareWindow();
					break;
				// Passes the prepared text to the in-app share screen for the platform named by
				// Values.TencentName.
				case R.id.livelayout4:
					String content = title;
					ActivityUtils.startShareToPlatformActivity(getApplicationContext(), Values.TencentName, content);
					hideShareWindow();
					break;
				// QQ friend share: targetUrl falls back to the common URL, imageUrl to the common
				// logo when album.logo is empty, and audio_url is added only when a chapter
				// supplied a stream url.
				case R.id.livelayout10:
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
					shareType = 2;
					final Bundle params1 = new Bundle();
					params1.putInt("req_type", shareType);
					params1.putString("title", title);
					params1.putString("summary", "优听Radio为您推荐：" + subTitle + "\n点击查看更多>>");
					if (!"".equals(play_url)) {
						params1.putString("targetUrl", play_url);
					} else {
						params1.putString("targetUrl", Values.COMM_SHARE_URL);
					}
					if ("".equals(album.logo)) {
						params1.putString("imageUrl", Values.COMM_SHARE_LOGO);
					} else {
						params1.putString("imageUrl", album.logo);
					}
					if (!"".equals(playUrl)) {
						params1.putString("audio_url", playUrl);
					}
					params1.putInt("cflag", 0);
					doShareToQQ(params1);
					hideShareWindow();
					break;
				// Qzone share: the same bundle as the friend share, except that the image goes in
				// as a one-element list and no audio url is added.
				case R.id.livelayout2:
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
					shareType = 1;
					final Bundle params = new Bundle();
					params.putInt("req_type", shareType);
					params.putString("title", title);
					params.putString("summary", "优听Radio为您推荐：" + subTitle + "\n点击查看更多>>");
					if (!"".equals(play_url)) {
						params.putString("targetUrl", play_url);
					} else {
						params.putString("targetUrl", Values.COMM_SHARE_URL);
					}
					ArrayList<String> imageUrls = new ArrayList<String>();
					if ("".equals(album.logo)) {
						imageUrls.add(Values.COMM_SHARE_LOGO);
					} else {
						imageUrls.add(album.logo);
					}
					params.putStringArrayList("imageUrl", imageUrls);
					doShareToQzone(params);
					hideShareWindow();
					break;
				// Weibo share: the share task is recorded before sending instead of in a callback.
				// A new API object is created and registered each time and kept in mWeiboShareAPI
				// so that onNewIntent can hand it the returning intent.
				case R.id.livelayout7:
					TaskManager.doShareTask(AlbumInfoActivity.this);
					mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(AlbumInfoActivity.this, Values.SINA_CONSUMER_KEY);
					mWeiboShareAPI.registerApp();
					weiboMessage = new WeiboMultiMessage();
					WebpageObject mediaObject = new WebpageObject();
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = album.name;
					mediaObject.description = title;
					// 设置缩略图
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					mediaObject.setThumbImage(bmp);
					mediaObject.actionUrl = play_url;
					mediaObject.defaultText = title;
					weiboMessage.mediaObject = mediaObject;
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// The transaction id is the current time in milliseconds.
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest(request);
					hideShareWindow();
					break;
				case R.id.menu_item_txt_cancel:
					hideShareWindow();
					break;
				default:
					break;
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// count is reset for the message-12 polling loop below.
		count = 0;
		Bundle b = getIntent().getExtras();
		// With ClearState set and the current step of ClearData naming this screen, only the Umeng
		// step runs: message 12 is queued with the step's showTime in arg1, and onCreate returns
		// before any layout or receiver is set up. Otherwise setup continues normally.
		if (b != null) {
			boolean clearState = b.getBoolean("ClearState", false);
			LogUtils.DebugLog("Umeng newalbuminfoactivity clearState " + clearState);
			// 需要进行清除操作
			if (clearState) {
				UmengData data = (UmengData) getIntent().getSerializableExtra("ClearData");
				Message message = new Message();
				message.what = 12;
				// data.index selects the current step; toLowerCase makes the name comparison
				// case-insensitive.
				ActivityItem item = data.mActivityList.get(data.index);
				if (item.activityName.toLowerCase().equals("newalbuminfoactivity")) {
					message.arg1 = item.showTime;
					LogUtils.DebugLog("Umeng newalbuminfoactivity message.arg1 " + message.arg1);
					Bundle bBundle = new Bundle();
					bBundle.putSerializable("UmengData", data);
					message.setData(bBundle);
					// The 500 ms delay equals the re-post interval in case 12, which makes count/2
					// there a count of seconds.
					mHandler.sendMessageDelayed(message, 500);
					return;
				}
			}
		}

		/**
		 * 需要在创建接口实例后，进行注册
		 */
		api = WXAPIFactory.createWXAPI(this, Values.WECHAT_CONSUMER_APPID, true);
		api.registerApp(Values.WECHAT_CONSUMER_APPID);

		setContentView(R.layout.activity_album_info);
		isInitComment = false;

		// The play callback and the receiver registered here are removed in onDestroy.
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CHAPTER_DETAILS_FLASH);
		registerReceiver(mReceiver, intentFilter);

		// Created before initIntent, which writes the album id and refresh url into it.
		mChaptersListData = new AlbumChaptersListData();

		initTitleBar();
		setTitleBackgoundColor(getResources().getColor(R.color.transparent));
		initPlayState();

		// Order matters: initView, initHeadView and initFootView look up the views that
		// initListener attaches to, and initIntent reads radioGroup and orderLayout before
		// starting the load thread.
		initView();
		initHeadView();
		initFootView();
		initListener();
		initIntent(getIntent());

		// Share menu: taps on its targets go to listener, while touches and keys hide it.
		pop = CustomMenu.getMenu(this, listener, onTouchListenser, onKeyListener);

		if (mChaptersListData != null) {
			if (!"".equals(mChaptersListData.album.id)) {
				SetSaveBtnState(mChaptersListData.album.id);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle b = intent.getExtras();
		if (b != null) {
			tab = b.getInt(S_Tab);
			if (tab == 2) {
				RadioButton tabBtn = (RadioButton) radioGroup.getChildAt(tab);
				tabBtn.setChecked(true);
			}
		}

		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	private void initFootView() {
		// Inflated without a parent; setAdapter adds it to the list once.
		footView = LayoutInflater.from(this).inflate(R.layout.bottom_item_addmore, null);
		moreLayout = ((LinearLayout) footView.findViewById(R.id.moreLayout));
		add_msg = (TextView) footView.findViewById(R.id.add_msg);

	}

	private void initListener() {
		// Does nothing before the adapter exists. A switch sets the adapter's show type, swaps the
		// header sub-layouts and restores the footer from the remembered flags. The intro tab
		// passes addType -1, so moreLayout is hidden without any flag changing.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (null != mAdapter) {
					switch (arg1) {
					case R.id.tabBtn0:
						mAdapter.setShowType(0);
						chapterLayout.setVisibility(View.GONE);
						commLayout.setVisibility(View.GONE);
						introLayout.setVisibility(View.VISIBLE);
						setMoreLayoutShow(-1, false);
						break;
					case R.id.tabBtn1:
						mAdapter.setShowType(1);
						chapterLayout.setVisibility(View.VISIBLE);
						commLayout.setVisibility(View.GONE);
						introLayout.setVisibility(View.GONE);
						setMoreLayoutShow(0, isShowChapterMoreLayout);
						setAddMoreShow(0, isShowChapteAddrMore);
						break;
					case R.id.tabBtn2:
						mAdapter.setShowType(2);
						chapterLayout.setVisibility(View.GONE);
						commLayout.setVisibility(View.VISIBLE);
						introLayout.setVisibility(View.GONE);
						setMoreLayoutShow(1, isShowCommentMoreLayout);
						setAddMoreShow(1, isShowCommenAddtMore);
						break;

					default:
						break;
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// Works only once chapters are loaded, because the bean is converted from
		// mChaptersListData. If the album is collected, it is deleted and dropped from
		// auto-download; otherwise it is added. The local count moves by one only when the manager
		// returns a positive result.
		collectionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				CollectionManager cManager = CollectionManager.getInstance();
				DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
				// 判断是否存在收藏列表中
				if (null != mChaptersListData) {
					if (null != mChaptersListData.mList) {
						if (mChaptersListData.mList.size() > 0) {

							CollectionBean cb = CollectionBean.convertAlbum2CollectionBean(mChaptersListData);
							if (cManager.isHaveCollection(dbHelper, ((AlbumData) mChaptersListData.album).id) == CollectionManager.CollType.COLL_HAVE) {
								// 点击了取消收藏
								int ret = cManager.add(dbHelper, cb, "delete");
								AutoLoadManager autoManager = AutoLoadManager.getInstance();
								autoManager.deleteAlbum(cb.rid);
								if (ret > 0) {
									AlbumInfoActivity.this.collectionCount -= 1;
									collection_count.setText(CommUtils.getCount(AlbumInfoActivity.this.collectionCount));
									CommUtils.showToast(AlbumInfoActivity.this, R.string.Select_Save_delete);
									// 修改按钮状态
									SetSaveBtnState(((AlbumData) mChaptersListData.album).id);
								}
							} else {
								// 点击了收藏
								int ret = cManager.add(dbHelper, cb, "add");
								if (ret > 0) {
									showCollectionAnim(collection_count, collection_fly);
									AlbumInfoActivity.this.collectionCount += 1;
									collection_count.setText(CommUtils.getCount(AlbumInfoActivity.this.collectionCount));
									CommUtils.showToast(AlbumInfoActivity.this, R.string.Select_Save_Succeed);
									// 修改按钮状态
									SetSaveBtnState(((AlbumData) mChaptersListData.album).id);
								}
							}
						}
					}
				}
			}
		});

		// Header share: shareIndex -1 requests an album share. The panel is made invisible first,
		// and Share_Show then makes it visible and slides it in.
		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (album != null) {
					shareIndex = -1;
					pop.showAtLocation((View) findViewById(R.id.allLayout), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
					pop.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
					urlHandler.sendEmptyMessageDelayed(Share_Show, 0);
				}
			}
		});

		// Starts playback from chapter 0, and only when the list is not empty.
		playLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != mChaptersListData) {
					if (mChaptersListData.mList != null && mChaptersListData.mList.size() > 0) {
						ActivityUtils.startPlayActivity(AlbumInfoActivity.this, mChaptersListData, 0, arg0, true);
					}
				}
			}
		});

		// In the chapter tab it needs mPage and an idle order button. It queues one request for
		// the page named by moreData (page 1 when none), drops all pending mHandler messages, and
		// makes that the only cacheList entry, so the 200/202 handler appends its chapters and
		// then ends the chain.
		add_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (1 == mAdapter.getShowType()) {
					if (mPage != null && orderLayout.isClickable()) {
						setAddMoreShow(0, false);

						UploadAlbumData uploadAlbumData = new UploadAlbumData();
						uploadAlbumData.amd = id;
						uploadAlbumData.csb = csb;
						if (mChaptersListData.moreData != null) {
							uploadAlbumData.pno = ((MoreData) mChaptersListData.moreData).id;
						} else {
							uploadAlbumData.pno = "1";
						}

						refreshIndex = 0;
						cacheList.clear();
						mHandler.removeCallbacksAndMessages(null);
						cacheList.add(uploadAlbumData);
						mPage.refresh(cacheList.get(refreshIndex));
					}
				} else {
					//隐藏本身
					add_msg.setVisibility(View.GONE);
					// 加载更多的评论
					setAddMoreShow(1, false);

					// Comment paging: the cursor is the last loaded comment's id, or -1 when none
					// are loaded, which asks for the first page.
					UploadCommentData uploadCommentData = new UploadCommentData();
					uploadCommentData.rtp = "album";
					uploadCommentData.rid = id;
					if (commData.size() > 0) {
						uploadCommentData.mcd = commData.get(commData.size() - 1).id;
					} else {
						uploadCommentData.mcd = "-1";
					}
					commPage = new CommentPage(null, uploadCommentData, mHandler, AlbumInfoActivity.this);
					commPage.setShowWaitDialogState(false);
					commPage.refresh(uploadCommentData);
				}

			}
		});

		addComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Writing a comment requires login; otherwise a login dialog is shown with the
				// reason.
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(AlbumInfoActivity.this, getString(R.string.send_comment_no_login));
				} else {
					String name = "";
					if (album != null) {
						name = album.name;
					}
					UploadCommentData upLoadCommentData = new UploadCommentData();
					upLoadCommentData.rid = id;
					upLoadCommentData.rtp = "album";
					ActivityUtils.startShareActivity(AlbumInfoActivity.this, upLoadCommentData, name);
				}

			}
		});

		addLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addLoad();
			}
		});

		// Disables itself and bumps Index so that late replies for the old order are ignored, then
		// flips csb (desc becomes asc, anything else desc). It clears the chapters and cacheList,
		// then reloads all pages on a worker thread; MsgWhatLoadCacheCompleted_CSB merges the
		// result and re-enables the button.
		orderLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orderLayout.setClickable(false);
				Index += 1;
				if (csb.equals("desc")) {
					csb = "asc";
					order_image.setImageResource(R.drawable.order_true);
				} else {
					csb = "desc";
					order_image.setImageResource(R.drawable.order_false);
				}
				mChaptersListData.moreData = null;
				mChaptersListData.mList.clear();
				mAdapter.setIsAlubmLoadSuccess(-1);
				mAdapter.notifyDataSetChanged();

				cacheList.clear();
				Thread recListView = new Thread() {
					public void run() {
						loadCacheData_CSB();
					};
				};
				recListView.start();
			}
		});

	}

	protected void onResume() {
		super.onResume();

		// In ClearState mode the layout was never built, so the collect button is not refreshed.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			boolean clearState = b.getBoolean("ClearState", false);
			if (clearState) {
				return;
			}
		}

		if (mChaptersListData != null) {
			if (!"".equals(mChaptersListData.album.id)) {
				SetSaveBtnState(mChaptersListData.album.id);
			}
		}
	};

	private void addLoad() {
		// Checks for an SD card first, then whether any chapter can be downloaded, and only then
		// opens the batch download screen.
		if (!CommUtils.HaveSdcard()) {
			CommUtils.showToast(this, "请插入SD卡");
		} else if (isCanDown()) {
			ActivityUtils.startAlbumDownLoadControlActivity(this, id, url);
		} else {
			Toast.makeText(this, "此资源暂不支持下载。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 是否可以下载
	 */
	private boolean isCanDown() {
		// Returns true as soon as one chapter has a download point other than the 99999 marker; an
		// empty list gives false.
		boolean isCanDown = false;
		for (int i = 0; i < mChaptersListData.mList.size(); i++) {
			if (getDownoadPoint(mChaptersListData.mList.get(i)) != 99999) {
				isCanDown = true;
				break;
			}
		}
		return isCanDown;
	}

	/**
	 * 获取下载点，不可下载时为99999
	 */
	private int getDownoadPoint(GeneralBaseData data) {
		// Returns download_point for AodData or ChaptersData; null or any other type gives the
		// 99999 "not downloadable" marker.
		if (data != null) {
			if (data instanceof AodData)
				return ((AodData) data).download_point;
			else if (data instanceof ChaptersData)
				return ((ChaptersData) data).download_point;
		}
		return 99999;

	}

	/**
	 * setAdapter: Set the specified adapter
	 */
	private void setAdapter() {
		// Header and footer are added only when none exist, so repeated calls don't stack them. A
		// new adapter over mChaptersListData and commData is created on every call, and a
		// requested tab 2 is applied to it before it is attached.
		if (mListView.getHeaderViewsCount() == 0) {
			mListView.addHeaderView(headView);
		}
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(footView);
		}
		mAdapter = new AlbumInfoAdapter(this, mChaptersListData, commData);
		if (tab == 2) {
			mAdapter.setShowType(tab);
		}
		mListView.setAdapter(mAdapter);
	}

	/**
	 * initHeadView: 设置头数据
	 */
	private void initHeadView() {

		// Inflated without a parent; setAdapter adds it as the list header.
		headView = LayoutInflater.from(this).inflate(R.layout.album_list_info_header, null);
		album_name = (TextView) headView.findViewById(R.id.album_name);
		play_count = (TextView) headView.findViewById(R.id.play_count);
		collection_count = (TextView) headView.findViewById(R.id.collection_count);
		collection_fly = (TextView) headView.findViewById(R.id.collection_fly);

		collection = (ImageView) headView.findViewById(R.id.collection);
		share = (ImageView) headView.findViewById(R.id.share);
		play = (ImageView) headView.findViewById(R.id.play);

		collectionLayout = ((LinearLayout) headView.findViewById(R.id.collectionLayout));
		shareLayout = ((LinearLayout) headView.findViewById(R.id.shareLayout));
		playLayout = ((LinearLayout) headView.findViewById(R.id.playLayout));

		backImage = (ImageView) headView.findViewById(R.id.backImage);
		ImageLoader.getInstance().displayImage("", backImage, SolteTroApplication.getAlbumHeadOption());
		// If decoding the default header image runs out of memory, a solid background colour is
		// used instead.
		try {
			backImage.setBackgroundResource(R.drawable.list_header_image);
		} catch (OutOfMemoryError e) {
			backImage.setBackgroundColor(getResources().getColor(R.color.play_bg_default));
		}

		// 设置控件
		radioGroup = ((RadioGroup) headView.findViewById(R.id.radioGroup));
		chapterLayout = ((RelativeLayout) headView.findViewById(R.id.chapterLayout));
		commLayout = ((RelativeLayout) headView.findViewById(R.id.commLayout));
		introLayout = ((RelativeLayout) headView.findViewById(R.id.introLayout));
		// The chapter sub-layout is shown by default; initIntent switches to the comment layout
		// when tab 2 is requested.
		chapterLayout.setVisibility(View.VISIBLE);

		addComment = (TextView) headView.findViewById(R.id.addComment);
		addLoad = (TextView) headView.findViewById(R.id.addLoad);
		orderLayout = (LinearLayout) headView.findViewById(R.id.orderLayout);
		// 给编排按钮加上描述
		orderLayout.setContentDescription("点击章节列表反序");
		addLoad.setContentDescription("点击进入专辑批量下载界面");
		order_image = (ImageView) headView.findViewById(R.id.order_image);
		commentCount = (TextView) headView.findViewById(R.id.commentCount);
		chapterCount = (TextView) headView.findViewById(R.id.chapterCount);
	}

	/**
	 * initView: 设置布局状态
	 */
	private void initView() {

		mListView = (HeaderListView1) findViewById(R.id.listView);
		mListView.setFooterDividersEnabled(true);
		title_lines = findViewById(R.id.lines);

		// The list reports header scrolling back through upDateTitleLayoutBack.
		mListView.setTitleBackInterface(this);
	}

	/**
	 * initIntent: 设置数据
	 * 
	 * @param intent
	 *            : Activity的参数数据
	 */
	private void initIntent(Intent intent) {
		// Without extras nothing loads and only a log line is written. Otherwise it stores url and
		// id in the fields and in mChaptersListData, schedules the play animation 500 ms later
		// when requested, disables sorting, and starts the cache walk.
		Bundle b = intent.getExtras();
		if (b != null) {
			url = b.getString(S_URL);
			id = b.getString(S_ID);
			tab_title = b.getString(S_TITLE);
			showPlayAnim = b.getBoolean(S_SHOW_PLAY_ANIM);
			if (showPlayAnim) {
				mHandler.sendEmptyMessageDelayed(MsgWhatShowPlayAnim, 500);
			}
			if (!"".equals(tab_title)) {
				album_name.setText(tab_title);
			}
			tab = b.getInt(S_Tab);
			if (tab == 2) {
				RadioButton tabBtn = (RadioButton) radioGroup.getChildAt(tab);
				tabBtn.setChecked(true);
				chapterLayout.setVisibility(View.GONE);
				commLayout.setVisibility(View.VISIBLE);
				introLayout.setVisibility(View.GONE);
			}
			mChaptersListData.album.id = id;
			mChaptersListData.refreshUrl = url;

			LogUtils.DebugLog("请传入正确的参数：" + url + " " + id);
			// 缓存数据加载完成前禁止排序
			orderLayout.setClickable(false);
			if (recListView == null) {
				recListView = new Thread() {
					public void run() {
						loadCacheData();
					};
				};
			}
			recListView.start();

		} else {
			LogUtils.DebugLog("请传入正确的参数：" + url + " " + id);
		}
	}

	/** 显示评论 */
	private void initCommtent() {
		// Requests the first comment page (cursor -1) only once; isInitComment absorbs the
		// repeated calls from the cache-complete and 200/202 paths.
		if (!isInitComment) {
			isInitComment = true;
			UploadCommentData uploadCommentData = new UploadCommentData();
			uploadCommentData.rtp = "album";
			uploadCommentData.rid = id;
			uploadCommentData.mcd = "-1";
			commPage = new CommentPage(null, uploadCommentData, mHandler, this);
			commPage.setShowWaitDialogState(false);
			commPage.refresh(uploadCommentData);
		}
	}

	/** 加载所有的数据到缓存 */
	private void loadCacheData() {
		// Runs on a worker thread. It requests page 1 and reads page.mData right after
		// construction, then follows moreData.id while the page numbers increase, appending
		// chapters to mChaptersListData and each request to cacheList. It stops on an empty reply,
		// missing moreData, a non-increasing page number or any exception, then posts
		// MsgWhatLoadCacheCompleted.
		try {
			UploadAlbumData uploadAlbumData = new UploadAlbumData();
			uploadAlbumData.pno = "1";
			uploadAlbumData.amd = id;
			uploadAlbumData.csb = csb;

			AlbumDetailsPage page;
			while (true) {
				page = new AlbumDetailsPage(url, uploadAlbumData, null, null, true);
				if (page.mData.size() > 0) {
					if (page.mData.get(0).mData.mList.size() > 0) {
						AlbumChaptersListData list = page.mData.get(0).mData;
						LogUtils.d("albumInfo", "第" + uploadAlbumData.pno + "页: " + list.mList.size() + " moreData: " + list.moreData);
						// Only the first page with chapters fixes album and sets csb from its
						// sort_by.
						if (album == null) {
							album = list.album;
							album.uptime = page.uptime;
							csb = album.sort_by;
							mChaptersListData.album = album;
						}
						// The chapter count per page is what getPos later sums. Example: pages of
						// 20, 20 and 7 give counts 20, 20 and 7, so refreshing entry 2 starts at
						// offset 40.
						uploadAlbumData.count = list.mList.size();
						mChaptersListData.mList.addAll(list.mList);
						mChaptersListData.moreData = list.moreData;

						cacheList.add(uploadAlbumData);
						if (list.moreData != null) {
							int conString = CommUtils.convert2int(((MoreData) list.moreData).id);
							int curString = CommUtils.convert2int(uploadAlbumData.pno);
							// Example: on page "1" with moreData.id "2" the walk moves to page 2;
							// if moreData.id is "2" while on page "2" it stops.
							if (conString > curString) {
								uploadAlbumData = new UploadAlbumData();
								uploadAlbumData.amd = id;
								uploadAlbumData.pno = ((MoreData) list.moreData).id;
								uploadAlbumData.csb = csb;
							} else {
								LogUtils.d("albumInfo", "更多的页码小于当前页面，退出循环 moreData: " + ((MoreData) list.moreData).id + " " + uploadAlbumData.pno);
								break;
							}
						} else {
							break;
						}
					} else {
						break;
					}
				} else {
					break;
				}

			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MsgWhatLoadCacheCompleted);
		}

	}

	private void loadCacheData_CSB() {
		// Pages are gathered here and merged on the main thread in MsgWhatLoadCacheCompleted_CSB.
		ArrayList<UploadAlbumData> pages = new ArrayList<UploadAlbumData>();
		AlbumChaptersListData loaded = new AlbumChaptersListData();
		// Same walk as loadCacheData, but the results go into local lists, so the shared list and
		// cacheList are changed only on the main thread. csb is not reset from album here because
		// the toggle has just chosen it.
		try {
			UploadAlbumData uploadAlbumData = new UploadAlbumData();
			uploadAlbumData.pno = "1";
			uploadAlbumData.amd = id;
			uploadAlbumData.csb = csb;

			AlbumDetailsPage page;
			while (true) {
				page = new AlbumDetailsPage(url, uploadAlbumData, null, null, true);
				if (page.mData.size() > 0) {
					if (page.mData.get(0).mData.mList.size() > 0) {
						AlbumChaptersListData list = page.mData.get(0).mData;
						LogUtils.d("albumInfo", "第" + uploadAlbumData.pno + "页: " + list.mList.size() + " moreData: " + list.moreData);
						if (album == null) {
							album = list.album;
							album.uptime = page.uptime;
							mChaptersListData.album = album;
						}
						uploadAlbumData.count = list.mList.size();
						loaded.mList.addAll(list.mList);
						loaded.moreData = list.moreData;

						pages.add(uploadAlbumData);
						if (list.moreData != null) {
							int conString = CommUtils.convert2int(((MoreData) list.moreData).id);
							int curString = CommUtils.convert2int(uploadAlbumData.pno);
							if (conString > curString) {
								uploadAlbumData = new UploadAlbumData();
								uploadAlbumData.amd = id;
								uploadAlbumData.pno = ((MoreData) list.moreData).id;
								uploadAlbumData.csb = csb;
							} else {
								LogUtils.d("albumInfo", "更多的页码小于当前页面，退出循环 moreData: " + ((MoreData) list.moreData).id + " " + uploadAlbumData.pno);
								break;
							}
						} else {
							break;
						}
					} else {
						break;
					}
				} else {
					break;
				}

			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MsgWhatLoadCacheCompleted_CSB, new Object[] { pages, loaded }));
		}

	}

	/** 初始化章节列表 */
	public void initChapterList(boolean add) {
		// With add false, only the footer and the list are refreshed. With add true, the reply for
		// cacheList[refreshIndex] replaces that page's old slice starting at getPos(), and the
		// page's count is updated so later offsets stay correct.
		if (add) {
			if (mPage.mData.size() > 0) {
				AlbumChaptersListData data = mPage.mData.get(0).mData;
				// moreData is taken only from the last cached page, so the footer reflects the end
				// of the whole list.
				if (refreshIndex == cacheList.size() - 1) {
					mChaptersListData.moreData = data.moreData;
					mAdapter.notifyDataSetChanged();
				}
				// 为详细信息赋值
				if (!TextUtils.isEmpty(data.album.introduction)) {
					album = data.album;
					album.uptime = mPage.uptime;
					mChaptersListData.album = album;
					mAdapter.notifyDataSetChanged();
				}
				if (refreshIndex >= 0 && refreshIndex < cacheList.size()) {
					UploadAlbumData d = cacheList.get(refreshIndex);
					int pos = getPos();
					// A count of 0 marks a request with no cached slice (the fallback page-1 entry
					// or an add_msg page), whose chapters are appended. Example: counts 20, 20, 7
					// and refreshIndex 1 remove 20 items at index 20 and insert the new chapters
					// there.
					if (pos >= 0 && d.count > 0) {
						// 存在页码，进行页面整理，添加数据
						// 删除数据
						LogUtils.d("albumInfo", "remove begin: start: " + pos + " count: " + d.count + " size: " + mChaptersListData.mList.size());
						for (int i = 0; i < d.count; i++) {
							// The size check stops removal early when the list is shorter than the
							// recorded count.
							if (mChaptersListData.mList.size() > pos) {
								mChaptersListData.mList.remove(pos);
							}
						}
						LogUtils.d("albumInfo", "remove end: start: " + pos + " count: " + d.count + " size: " + mChaptersListData.mList.size());
						// 添加数据
						addData2List(data, mChaptersListData, pos);
						d.count = data.mList.size();
					} else {
						// 不存在页码，进行添加
						addData2List(data, mChaptersListData, -1);
						d.count = data.mList.size();
					}
				} else {
					// 不存在页码，进行添加
					addData2List(data, mChaptersListData, -1);
				}
			}

		}

		if (mChaptersListData.moreData != null) {
			setMoreLayoutShow(0, true);
		} else {
			setMoreLayoutShow(0, false);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void addData2List(AlbumChaptersListData src, AlbumChaptersListData dst, int pos) {
		// Inserts each chapter of src that dst does not already hold (by equals), keeping src
		// order: at pos, pos+1 and so on while pos is valid, otherwise at the end. index advances
		// only on insertion. Example: pos 20 and src [a,b,c] with b present put a at 20 and c at
		// 21.
		int index = 0;
		for (int i = 0; i < src.mList.size(); i++) {
			boolean find = false;
			for (int j = 0; j < dst.mList.size(); j++) {
				if (src.mList.get(i).equals(dst.mList.get(j))) {
					find = true;
					break;
				}
			}
			if (!find) {
				if (pos >= 0 && pos + index <= dst.mList.size()) {
					dst.mList.add(pos + index, src.mList.get(i));
					index++;
				} else {
					dst.mList.add(src.mList.get(i));
				}
			}
		}
	}

	private int getPos() {
		// Sums the counts of the cached pages before refreshIndex; refreshIndex -1, 0 or any value
		// past the end gives 0.
		int pos = 0;
		if (refreshIndex < cacheList.size()) {
			for (int i = 0; i < refreshIndex; i++) {
				pos += cacheList.get(i).count;
			}
		}
		return pos;
	}

	/** 排序方式的初始化 */
	private void initCSB() {
		// csb is taken from the album only while it is still empty, so a user-chosen order is
		// kept.
		if (album != null && TextUtils.isEmpty(csb)) {
			csb = album.sort_by;
		}
	}

	/** 初始化数据 */
	private void initData() {
		// The header image is loaded only once. The logo check reports to urlHandler, and the
		// texts and accessibility descriptions are filled from the album before the collect icon
		// is refreshed.
		if (album != null) {
			if (!album.play_pic.equals("")) {
				if (!isInitHeadImage) {
					isInitHeadImage = true;
					Log.d("", "abc:play_pic" + album.play_pic);
					ImageLoader.getInstance().displayImage(album.play_pic, backImage, SolteTroApplication.getAlbumHeadOption());
				}
			}
			int textWidth = 156;
			textWidth = CommUtils.dip2px(this, textWidth);
			int i = CommUtils.getScreenWidth() - textWidth;

			StatusesAPI status = new StatusesAPI(null);

			status.isUrlValid(album.logo, urlHandler);
			album_name.setText(album.name);
			// 给下载，收藏，分享，播放按钮设置描述
			collectionLayout.setContentDescription("点击收藏专辑" + album.name);
			shareLayout.setContentDescription("点击分享专辑" + album.name);
			playLayout.setContentDescription("点击播放专辑" + album.name);
			album_name.setContentDescription("专辑名称" + album.name);
			commentCount.setText("共" + album.comment_count + "条评论");
			commentCount.setContentDescription("专辑评论共" + album.comment_count + "条评论");
			chapterCount.setText("共" + album.chapters_count + "项");
			chapterCount.setContentDescription("专辑章节共" + album.chapters_count + "项");

			play_count.setText(album.listened_count);
			play_count.setContentDescription("专辑收听量" + CommUtils.getCount1(album.listened_count_));
			// 本地收藏计数与服务器计数相差1时保留本地计数
			if (collectionCount == -1
					|| !(collectionCount == album.collectionCount + 1 || collectionCount == album.collectionCount - 1)) {
				// Example: the server says 10; a local 11 or 9 is kept, while -1 or 12 becomes 10.
				collectionCount = album.collectionCount;
			}
			collection_count.setText(CommUtils.getCount(collectionCount));
			collection_count.setContentDescription("专辑收藏量" + CommUtils.getCount1(collectionCount));

			SetSaveBtnState(mChaptersListData.album.id);
		}
	}

	//专辑收藏按钮状态
	private void SetSaveBtnState(String chanelID) {
		// Chooses the selected or plain collect icon from whether the collection database holds
		// this album id.
		CollectionManager cManager = CollectionManager.getInstance();
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		if (cManager.isHaveCollection(dbHelper, chanelID) == CollectionManager.CollType.COLL_HAVE) {
			//有收藏的节目
			CommUtils.setCacheImageResource(AlbumInfoActivity.this, collection, R.drawable.album_collection_select);
		} else {
			CommUtils.setCacheImageResource(AlbumInfoActivity.this, collection, R.drawable.album_collection);
		}
	}

	/** 处理加载的评论数据 */
	private void initCommData() {
		// Appends every non-"more" entry of the latest comment page to commData; a trailing "more"
		// entry means another page exists and shows the footer.
		for (int i = 0; i < commPage.mData.size(); i++) {
			if (!commPage.mData.get(i).moryType.equals("more")) {
				commData.add(commPage.mData.get(i));
			}
		}
		if (commData.size() > 0) {
			if (commPage.mData.size() > 0 && commPage.mData.get(commPage.mData.size() - 1).moryType.equals("more")) {
				// 加载更多
				setMoreLayoutShow(1, true);
			} else {
				// 加载完毕
				setMoreLayoutShow(1, false);
			}
		} else {
			// 评论暂无数据
			setMoreLayoutShow(1, false);
		}
	}

	/** 设置更多数据 */
	private void setAddMoreShow(int addType, boolean isShow) {
		// Does nothing before the adapter exists. It records the add_msg flag for the given kind
		// (0 chapters, 1 comments) and changes add_msg only when the current tab shows that kind;
		// on the intro tab only the flag is updated.
		if (mAdapter != null) {

			switch (mAdapter.getShowType()) {
			case 0:
				//介绍
				if (addType == 0) {// 章节
					isShowChapteAddrMore = isShow;
				} else if (addType == 1) {// 评论
					isShowCommenAddtMore = isShow;
				}
				break;
			case 1:
				//章节
				if (isShow && addType == 0) {
					// 加载更多
					add_msg.setVisibility(View.VISIBLE);
				} else if (!isShow && addType == 0) {
					// 加载完毕
					add_msg.setVisibility(View.GONE);
				}

				if (addType == 0) {// 章节
					isShowChapteAddrMore = isShow;
				} else if (addType == 1) {// 评论
					isShowCommenAddtMore = isShow;
				}
				break;
			case 2:
				//评论
				if (isShow && addType == 1) {
					// 加载更多
					add_msg.setVisibility(View.VISIBLE);
				} else if (!isShow && addType == 1) {
					// 加载完毕
					add_msg.setVisibility(View.GONE);
				}

				if (addType == 0) {// 章节
					isShowChapteAddrMore = isShow;
				} else if (addType == 1) {// 评论
					isShowCommenAddtMore = isShow;
				}
				break;
			default:
				break;

			}
		}
	}

	private void setMoreLayoutShow(int addType, boolean isShow) {
		// Requires mAdapter to be set, as there is no null check. Like setAddMoreShow it stores
		// the flag per kind and touches moreLayout only for the kind the tab shows, except that
		// the intro tab always hides moreLayout.
		switch (mAdapter.getShowType()) {
		case 0:
			//介绍
			moreLayout.setVisibility(View.GONE);
			if (addType == 0) {// 章节
				isShowChapterMoreLayout = isShow;
			} else if (addType == 1) {// 评论
				isShowCommentMoreLayout = isShow;
			}
			break;
		case 1:
			//章节
			if (isShow && addType == 0) {
				// 加载更多
				moreLayout.setVisibility(View.VISIBLE);
			} else if (!isShow && addType == 0) {
				// 加载完毕
				moreLayout.setVisibility(View.GONE);
			}

			if (addType == 0) {// 章节
				isShowChapterMoreLayout = isShow;
			} else if (addType == 1) {// 评论
				isShowCommentMoreLayout = isShow;
			}
			break;
		case 2:
			//评论
			if (isShow && addType == 1) {
				// 加载更多
				moreLayout.setVisibility(View.VISIBLE);
			} else if (!isShow && addType == 1) {
				// 加载完毕
				moreLayout.setVisibility(View.GONE);
			}

			if (addType == 0) {// 章节
				isShowChapterMoreLayout = isShow;
			} else if (addType == 1) {// 评论
				isShowCommentMoreLayout = isShow;
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the Umeng sequence has finished, CommUtils.clear runs instead of the normal
		// teardown. Otherwise the adapter, receiver and play callback are released, and any
		// exception is swallowed, such as unregisterReceiver throwing when the ClearState path
		// never registered the receiver.
		if (needClear) {
			needClear = false;
			CommUtils.clear(this);
		} else {
			try {
				if (mListView != null) {
					mListView.setAdapter(null);
				}
				if (mAdapter != null) {
					mAdapter = null;
				}
				if (mReceiver != null) {
					unregisterReceiver(mReceiver);
				}
				PlayManager.getInstance().removePlayInfoChangeCallback(this);
			} catch (Exception e)
			{

			}

		}

	}

	/** 设置列表显示的角标 */
	public void setListToIndex() {
		// Looks for the playing chapter by equals and scrolls only when it lies past row 5; with
		// nothing playing or a non-chapter item, it returns without scrolling. Every list item is
		// cast to ChaptersData.
		int index = 0;
		if (mChaptersListData != null) {
			GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
			if (data != null && data instanceof ChaptersData) {
				ChaptersData cData = (ChaptersData) data;
				for (int i = 0; i < mChaptersListData.mList.size(); i++) {
					ChaptersData chapter = (ChaptersData) mChaptersListData.mList.get(i);
					if (cData.equals(chapter)) {
						index = i;
						break;
					}
				}
			} else {
				return;
			}

		}
		if (index > 5) {
			mListView.smoothScrollToPosition(index);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving while the activity is finishing are ignored.
			if (!isFinishing()) {
				switch (msg.what) {

				case MsgWhatShowPlayAnim:
					if (play != null) {
						showPlayAnim(play);
					}
					break;

				// 专辑信息加载成功
				case 200:
				case 202:
					// Chains the page refreshes: after merging entry refreshIndex, it requests the
					// next cached page, and after the last one it resets refreshIndex to -1 and
					// clears cacheList. Example: three cached pages are refreshed as 0, 1, 2, then
					// reset.
					if (msg.arg2 == Index) {
						mAdapter.setIsAlubmLoadSuccess(1);
						isShowAlbumWait = false;
						initChapterList(true);
						initCSB();
						initData();
						setAddMoreShow(0, true);
						initCommtent();
						if (isToIndex && showPlayAnim) {
							isToIndex = false;
							mHandler.sendEmptyMessageDelayed(ToIndex, 500);
						}
						if (refreshIndex < cacheList.size() - 1) {
							refreshIndex++;
							mPage.refresh(cacheList.get(refreshIndex));
						} else {
							refreshIndex = -1;
							cacheList.clear();
						}
					}
					break;
				// 专辑信息加载失败
				case 201:
					// Failure for the current generation: both loading states are ended with
					// failure results so the adapter can show its failed state.
					if (msg.arg2 == Index) {
						isShowAlbumWait = false;
						isShowCommentWait = false;
						mAdapter.setCommLoad(true);
						mAdapter.setIsCommLoadSuccess(0);
						mAdapter.setIsAlubmLoadSuccess(0);
						mAdapter.notifyDataSetChanged();
						setAddMoreShow(0, true);
					}

					break;
				// 刷新评论成功
				case 230:
					// A comment page arrived: the footer flags are set, the entries are merged
					// into commData, and the comment state is marked loaded.
					LogUtils.DebugLog("刷新章节信息界面数据");
					isShowCommentWait = false;
					setAddMoreShow(1, true);
					initCommData();

					mAdapter.setCommLoad(true);
					mAdapter.setIsCommLoadSuccess(1);
					mAdapter.notifyDataSetChanged();
					break;

				// 刷新评论失败，暂无数据
				case 231:
					// The comment request failed or returned nothing; the "more" footer stays
					// visible only if comments were already loaded.
					isShowCommentWait = false;
					mAdapter.setCommLoad(true);
					mAdapter.setIsCommLoadSuccess(0);
					if (commData.size() > 0) {
						setMoreLayoutShow(1, true);
					} else {
						setMoreLayoutShow(1, false);
					}

					setAddMoreShow(1, true);
					break;

				case MsgWhatLoadCacheCompleted:
					// An empty walk queues a single page-1 request so the live fetch still runs;
					// otherwise the cached list is shown at once and comments start loading. Then
					// the adapter is built and mPage, tagged with the current Index, refreshes
					// entry 0.
					if (cacheList.size() == 0) {
						UploadAlbumData uploadAlbumData = new UploadAlbumData();
						uploadAlbumData.pno = "1";
						uploadAlbumData.amd = id;
						uploadAlbumData.csb = csb;
						cacheList.add(uploadAlbumData);
					} else {
						isShowAlbumWait = false;
						initCommtent();
					}
					setAdapter();
					initChapterList(false);
					initData();
					if (isToIndex && showPlayAnim) {
						isToIndex = false;
						mHandler.sendEmptyMessageDelayed(ToIndex, 500);
					}

					refreshIndex = 0;
					mPage = new AlbumDetailsPage(url, cacheList.get(refreshIndex), mHandler, AlbumInfoActivity.this, true);
					mPage.setExtraInterface(new ExtraParam(Index));
					mPage.setShowWaitDialogState(false);
					mPage.refresh(cacheList.get(refreshIndex));
					orderLayout.setClickable(true);
					break;

				case MsgWhatLoadCacheCompleted_CSB:
					// Merges the sort-toggle walk on the main thread and restarts the refresh
					// chain with the new Index. The existing adapter is kept, and comments are not
					// reloaded.
					Object[] csbResult = (Object[]) msg.obj;
					@SuppressWarnings("unchecked")
					ArrayList<UploadAlbumData> csbPages = (ArrayList<UploadAlbumData>) csbResult[0];
					AlbumChaptersListData csbLoaded = (AlbumChaptersListData) csbResult[1];
					cacheList.addAll(csbPages);
					mChaptersListData.mList.addAll(csbLoaded.mList);
					mChaptersListData.moreData = csbLoaded.moreData;
					if (cacheList.size() == 0) {
						UploadAlbumData uploadAlbumData = new UploadAlbumData();
						uploadAlbumData.pno = "1";
						uploadAlbumData.amd = id;
						uploadAlbumData.csb = csb;
						cacheList.add(uploadAlbumData);
					} else {
						isShowAlbumWait = false;
					}
					initChapterList(false);
					initData();

					refreshIndex = 0;
					mPage = new AlbumDetailsPage(url, cacheList.get(refreshIndex), mHandler, AlbumInfoActivity.this, true);
					mPage.setExtraInterface(new ExtraParam(Index));
					mPage.setShowWaitDialogState(false);
					mPage.refresh(cacheList.get(refreshIndex));
					orderLayout.setClickable(true);
					break;

				case 100:
					// Shows the "all added to download tasks" toast.
					CommUtils.showToast(AlbumInfoActivity.this, "全部添加到下载任务");
					break;

				case 1001:
					// The delayed scroll scheduled through ToIndex.
					setListToIndex();
					break;
				case 12:
				{
					// Ticks every 500 ms, so count/2 approximates elapsed seconds. When
					// isKeyguardLock reports false, the screen finishes and hands the data to
					// uMengShow. Once count/2 reaches arg1, the next step's screen is started,
					// needClear is set when the list is exhausted, and this screen finishes.
					// Example: showTime 3 fires at count 6.
					count++;
					LogUtils.DebugLog("Umeng NewAlbumInfoActivity count " + count);
					if (!CommUtils.isKeyguardLock(AlbumInfoActivity.this)) {
						finish();
						LogUtils.DebugLog("Umeng 被打断了，，，NewAlbumInfoActivity");
						uMengShow show = uMengShow.getInstance(AlbumInfoActivity.this);
						UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
						show.ShowUmeng(AlbumInfoActivity.this, data);
						return;
					}

					if (count / 2 >= msg.arg1) {
						UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
						data.index++;
						if (data.index < data.mActivityList.size()) {
							ActivityItem item = data.mActivityList.get(data.index);
							if (item.activityName.toLowerCase().equals("anyradiomainactivity")) {
								LogUtils.DebugLog("Umeng NewAlbumInfoActivity startClearPlayActivity ");
								ActivityUtils.startClearMainActivity(AlbumInfoActivity.this, data);
							}
							if (item.activityName.toLowerCase().equals("newplayactivity")) {
								LogUtils.DebugLog("Umeng NewAlbumInfoActivity startClearPlayActivity ");
								ActivityUtils.startClearPlayActivity(AlbumInfoActivity.this, data);
							}
							if (item.activityName.toLowerCase().equals("welcome")) {
								LogUtils.DebugLog("Umeng NewAlbumInfoActivity startClearPlayActivity ");
								ActivityUtils.startClearWelcomeActivity(AlbumInfoActivity.this, data);
							}
							if (item.activityName.toLowerCase().equals("classifymain")) {
								LogUtils.DebugLog("Umeng NewAlbumInfoActivity startClearClassifyMainActivity ");
								ActivityUtils.startClearClassifyMainActivity(AlbumInfoActivity.this, data);
							}

						}
						LogUtils.DebugLog("Umeng classifymain data.mActivityList.size() " + data.mActivityList.size());
						// Past the last step, the saved Umeng data is reloaded from disk and
						// applied through changeProp.
						if (data.index >= data.mActivityList.size()) {
							uMengShow show = uMengShow.getInstance(AlbumInfoActivity.this);
							Object dataObject = ObjectUtils.loadObjectData(show.getsavepath());
							show.changeProp(AlbumInfoActivity.this, (UmengData) dataObject);
						}
						if (data.index >= data.mActivityList.size()) {
							needClear = true;
						}
						finish();
					} else {
						UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
						Message message = new Message();
						message.what = 12;
						message.arg1 = msg.arg1;
						Bundle bBundle = new Bundle();
						bBundle.putSerializable("UmengData", data);
						message.setData(bBundle);
						mHandler.sendMessageDelayed(message, 500);
					}
					break;
				}
				}
			}
		}
	};

	/**
	 * 章节详情更新广播，重新加载评论
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On the chapter-details broadcast the loaded comments are discarded and page one is
			// requested again; the comment tab shows its loading state meanwhile.
			commData.clear();

			if (mAdapter != null) {
				if (mAdapter.getShowType() == 2) {
					mAdapter.setIsCommLoadSuccess(-1);
					mAdapter.notifyDataSetChanged();
				}
			}

			UploadCommentData uploadCommentData = new UploadCommentData();
			uploadCommentData.rtp = "album";
			uploadCommentData.rid = id;
			uploadCommentData.mcd = "-1";
			commPage = new CommentPage(null, uploadCommentData, mHandler, AlbumInfoActivity.this);
			commPage.setShowWaitDialogState(false);
			commPage.refresh(uploadCommentData);
		}
	};

	@Override
	public void upDateTitleLayoutBack(float alpha) {
		// Alpha above 0.01 tints the bar orange and the title white with alpha*255. Example: alpha
		// 0.5 gives an alpha byte of 127. Otherwise the bar and title become transparent, the
		// divider is hidden and the title is cleared.
		if (alpha > 0.01) {
			setTitleBackgoundColor(Color.argb((int) (alpha * 255), 252, 102, 56));

			if (album != null) {
				if (null != mTitleView) {

					mTitleView.setTextColor(Color.argb((int) (alpha * 255), 255, 255, 255));
					CommUtils.autoAdjustSetText(mTitleView, album.name, mTitleView.getWidth());
				}
			}
		} else {
			setTitleBackgoundColor(Color.TRANSPARENT);
			mTitleView.setTextColor(Color.TRANSPARENT);
			title_lines.setVisibility(View.GONE);
			setTitle("");
		}
	}

	public void setTitileShow(String title) {
		// Opaque light title bar with its divider, and the given text fitted to the title's width.
		setTitleBackgoundColor(0xfff8f8f8);
		title_lines.setVisibility(View.VISIBLE);
		CommUtils.autoAdjustSetText(mTitleView, title, mTitleView.getWidth());
	}

	// 分享到QQ空间
	private void doShareToQzone(final Bundle params) {
		// The share task is recorded only when Qzone reports completion; cancel and error do
		// nothing.
		tencent.shareToQzone(this, params, new IUiListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onComplete(Object response) {
				TaskManager.doShareTask(AlbumInfoActivity.this);
			}

		});
	}

	// 分享到QQ好友
	private void doShareToQQ(final Bundle params) {
		// Same as the Qzone path: only a completed friend share records the task.
		tencent.shareToQQ(this, params, new IUiListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onComplete(Object response) {
				TaskManager.doShareTask(AlbumInfoActivity.this);
			}

		});
	}

	// 微博分享结果回调
	@Override
	public void onResponse(BaseResponse arg0) {
		// Each of the three result codes shows its toast and then finishes this screen; other
		// codes are ignored.
		switch (arg0.errCode) {
		case 0:
			CommUtils.showToast(this, "发布成功");
			this.finish();
			break;
		case 1:
			CommUtils.showToast(this, "发布取消");
			this.finish();
			break;
		case 2:
			CommUtils.showToast(this, "发布失败");
			this.finish();
			break;
		default:
			break;
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {

		}

	}

	protected String getLenghtString(String subTitle) {
		// Example: a 100-character text returns its first 57 characters plus "...", 60 characters
		// in total.
		if (subTitle.length() > (61)) {
			return subTitle.substring(0, (61 - 4)) + "...";
		}
		return subTitle;

	}

	/**
	 * Guard so that repeated hide calls neither restart the slide nor queue extra Share_Hide
	 * messages; urlHandler clears it when dismissing.
	 */
	private boolean hideShareWindowing = false;

	private void hideShareWindow() {
		// Slides the panel down by its own height over 300 ms, then leaves dismissal to the
		// Share_Hide message.
		if (pop.isShowing() && !hideShareWindowing) {
			hideShareWindowing = true;
			View animView = pop.getContentView().findViewById(R.id.contentLayout);
			int h = animView.getHeight();
			TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
			tla.setDuration(POPWINDOW_DURATION_Share);
			tla.setInterpolator(new AccelerateDecelerateInterpolator());
			tla.setFillAfter(true);
			animView.startAnimation(tla);
			urlHandler.sendEmptyMessageDelayed(Share_Hide, POPWINDOW_DURATION_Share);
		}
	}

	/**
	 * urlHandler codes for the chapter popup's slide in and out.
	 */
	private final int More_Show = 1003;
	private final int More_Hide = 1004;

	public void showMorePopupWindow(final ChaptersData chapter, final int index) {
		// The popup is built on first use. Its listeners are rebound on every call to capture this
		// chapter and index, and the praise state comes from PraiseManager keyed by the chapter
		// id.
		if (morePopupWindow == null) {
			initMorePopupWindow();
		}

		TextView title = (TextView) morePopupWindow.getContentView().findViewById(R.id.title);
		RelativeLayout share = (RelativeLayout) morePopupWindow.getContentView().findViewById(R.id.share);
		RelativeLayout download = (RelativeLayout) morePopupWindow.getContentView().findViewById(R.id.download);
		RelativeLayout praise = (RelativeLayout) morePopupWindow.getContentView().findViewById(R.id.praise);
		final TextView praise_text = (TextView) morePopupWindow.getContentView().findViewById(R.id.praise_text);
		final ImageView praise_image = (ImageView) morePopupWindow.getContentView().findViewById(R.id.praise_image);
		final ImageView anim_image = (ImageView) morePopupWindow.getContentView().findViewById(R.id.anim_image);
		PraiseManager pm = PraiseManager.getInstance();
		PraiseData pd = new PraiseData();
		pd.albumID = chapter.id;
		if (pm.isHavePraise(pd)) {
			praise_image.setImageResource(R.drawable.praise_checked);
			praise_text.setTextColor(0xfffc6137);
			praise_text.setText("已赞");
		} else {
			praise_image.setImageResource(R.drawable.praise);
			praise_text.setTextColor(0xff565656);
			praise_text.setText("点赞");
		}
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (album != null) {
					// Shares this row's chapter, but only when the album has no share link of its
					// own, then closes the more popup.
					shareIndex = index;
					pop.showAtLocation((View) findViewById(R.id.allLayout), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
					pop.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
					urlHandler.sendEmptyMessageDelayed(Share_Show, 0);
				}
				hideMorePopupWindow();
			}
		});
		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chapter != null) {
					DownloadManager.getInstance().add(chapter, AlbumInfoActivity.this);
					hideMorePopupWindow();
				}
			}
		});
		// Toggles praise. Removing it deletes the local record, resets the look and calls
		// deleteApraise. Adding it starts the fly-up, stores the record, sends an ApraisePage with
		// arv "1" and calls addApraise; the praised look is applied by hidePraiseAmim 800 ms
		// later.
		praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PraiseManager pm = PraiseManager.getInstance();
				PraiseData pd = new PraiseData();
				pd.albumID = chapter.id;
				if (pm.isHavePraise(pd)) {
					pm.deletPeraise(pd);
					praise_image.setImageResource(R.drawable.praise);
					praise_text.setTextColor(0xff565656);
					praise_text.setText("点赞");
					chapter.deleteApraise();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					showPlayAnim(praise_image, anim_image);
					pm.addPraise(pd);
					UpApraiseData data = new UpApraiseData();
					data.ari = chapter.id;
					data.aro = "chapter";
					data.arv = "1";
					ApraisePage page = new ApraisePage("", data, null, null, false);
					page.setShowWaitDialogState(false);
					page.refresh(data);
					chapter.addApraise();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		title.setText(chapter.name);
		// Shown at the bottom of the decor view with the panel invisible, so More_Show can slide
		// it in.
		morePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		morePopupWindow.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
		urlHandler.sendEmptyMessageDelayed(More_Show, 0);

	}

	private void initMorePopupWindow() {
		// Full-screen, focusable popup. A key or touch on its root view starts the hide, and
		// touches still return false so they pass through.
		View popupWindow_view = getLayoutInflater().inflate(R.layout.album_more_layout, null, false);
		morePopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		morePopupWindow.setOutsideTouchable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (morePopupWindow.isShowing()) {
					hideMorePopupWindow();
					return true;
				}
				return false;
			}
		});
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (morePopupWindow.isShowing()) {
					hideMorePopupWindow();
				}
				return false;
			}
		});

		morePopupWindow.setFocusable(true);
		morePopupWindow.setTouchable(true);

	}

	private boolean hideMoreWindowing = false;

	protected void hideMorePopupWindow() {
		// Same guarded 300 ms slide-down as hideShareWindow, ending with More_Hide.
		if (morePopupWindow.isShowing() && !hideMoreWindowing) {
			hideMoreWindowing = true;
			View animView = morePopupWindow.getContentView().findViewById(R.id.contentLayout);
			int h = animView.getHeight();
			TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
			tla.setDuration(POPWINDOW_DURATION_Share);
			tla.setInterpolator(new AccelerateDecelerateInterpolator());
			tla.setFillAfter(true);
			animView.startAnimation(tla);
			urlHandler.sendEmptyMessageDelayed(More_Hide, POPWINDOW_DURATION_Share);
		}

	}

	@Override
	public void playInfoChanged() {
		// Rows are redrawn when the play state or index changes, so the playing chapter's row
		// stays current.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void playIndexChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	public void showPlayAnim(View view, View playView) {
		// Moves playView from y offset location[1] to location[1] minus three view heights over
		// 800 ms, together with the shared alpha-scale animation. Example: y 800 and height 40
		// move from 800 to 680.
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int offY = view.getHeight();
		AnimationSet animationSet = new AnimationSet(true);
		Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_scale_translate_paise);
		animationSet.addAnimation(anim);
		TranslateAnimation tla = new TranslateAnimation(location[0], location[0], location[1], location[1] - offY * 3);
		tla.setDuration(800);
		tla.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSet.addAnimation(tla);
		tla.setFillAfter(true);
		playView.setAnimation(animationSet);
		urlHandler.sendEmptyMessageDelayed(hidePraiseAmim, 800);
	}

	public void showCollectionAnim(View view, View playView) {
		// Runs only while the label is hidden. It travels from two to four view heights above the
		// count's screen y and is hidden again after 800 ms.
		if (collection_fly.getVisibility() != View.VISIBLE) {
			collection_fly.setVisibility(View.VISIBLE);
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			int offY = view.getHeight();
			AnimationSet animationSet = new AnimationSet(true);
			Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_scale_translate_paise);
			animationSet.addAnimation(anim);
			TranslateAnimation tla = new TranslateAnimation(location[0], location[0], location[1] - offY * 2, location[1] - offY * 4);
			tla.setDuration(800);
			tla.setInterpolator(new AccelerateDecelerateInterpolator());
			animationSet.addAnimation(tla);
			tla.setFillAfter(true);
			playView.setAnimation(animationSet);
			urlHandler.sendEmptyMessageDelayed(hideCollectonAmim, 800);
		}

	}

	private String buildTransaction(final String type) {
		// A null type gives only the current milliseconds; otherwise the type followed by the
		// milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Carries the sort generation into an AlbumDetailsPage through getExtra; the handler compares
	 * msg.arg2 with Index to discard replies from an older order.
	 */
	private class ExtraParam implements ExtraInterface {

		private int index = 0;

		public ExtraParam(int _index) {
			index = _index;
		}

		@Override
		public int getExtra() {
			return index;
		}

	}
}
