/*
 * Shows one DJ's detail screen: a list whose header holds the avatar, name, play and follower
 * counts, a follow toggle, a share button and two tabs for the introduction and the album list.
 * onCreate builds the views in a fixed order, then initIntent reads the URL and ID extras and a
 * background thread builds a DjDetailsPage that reports back through mHandler. DJ results fill the
 * header and trigger refresh, whose DJAlbumListPage reports album results through the same
 * handler. A second handler, urlHandler, times the share popup's slides and the follower fly-up
 * animation, and also takes the logo URL check result. The share popup sends the DJ to QQ, Qzone,
 * WeChat, Tencent Weibo or Sina Weibo, and Sina's reply arrives through onNewIntent and
 * onResponse, which finishes the activity for each handled code.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.HeaderListView1;
import InternetRadio.all.lib.ListViewHeaderInterface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.DJAlbumListPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.DjDetailsPage;
import cn.soltetro.protocol.DjDetailsPageData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.UpDjAlbumData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayHeartBeatManager;
import cn.soltetro.utils.TaskManager;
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
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.ui.Values;

import java.util.ArrayList;

public class DJDetailsActivity extends BaseSecondFragmentActivity implements ListViewHeaderInterface,IWeiboHandler.Response{
	/**
	 * Extra keys read by initIntent; a caller puts the DJ's page URL, ID and title under these
	 * names.
	 */
	public static final String S_URL = "URL";
	public static final String S_ID = "ID";
	public static final String S_TITLE = "TITLE";
	private TextView collection_fly;
	private HeaderListView1 mListView; 
	private View headView;
	private RelativeLayout introLayout;
	private RelativeLayout albumLayout;
	private TextView albumCount;
	private String url = "";
	private String id = "";
	private String title = "";
	private DJDetailsAdapter mAdapter;
	private DjDetailsPage mPage;
	private DJAlbumListPage mAlbumPage;
	/**
	 * Posted by the loader thread in initLocalData once mPage exists; it shares the value 100 with
	 * Share_Show, but the two go to different handlers.
	 */
	private final int InitLocalDataFinish = 100;
	/**
	 * True while the introduction tab still waits for DJ data; the tab listener shows or hides the
	 * wait animation from this flag, and isShowAlbumWait does the same for the album tab.
	 */
	private boolean isShowDjWait = true;
	private boolean isShowAlbumWait = true;
	
	/**
	 * Written only by urlHandler from the logo URL check that initData starts.
	 */
	private boolean isUrlValid = false;
	private ImageView dj_header;	
	private TextView dj_name;	
	private TextView play_count;
	private TextView followers_count;
	private ImageView backImage;
	private View lines;
	/**
	 * Sent as req_type in both QQ share bundles and set to 1 before each.
	 */
	private int shareType=1;
	private ImageView share;
	private RadioGroup radioGroup;
	//微信
	private IWXAPI api;
	private Tencent tencent;
	//微博
	private IWeiboShareAPI  mWeiboShareAPI = null;
	private WeiboMultiMessage weiboMessage = null;//分享微博的消息对象	
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;	
	private LinearLayout follow_dj_layout;	
	private ImageView follow_dj_img = null;
	private TextView follow_dj_txt = null;
	private PlayHeartBeatManager hManager;
	/**
	 * Codes for urlHandler: Share_Show slides the popup content in, Share_Hide dismisses the popup
	 * once the slide-out ends.
	 */
	private final int Share_Show = 100;
	private final int Share_Hide = 101;
	/**
	 * Length of both slides in milliseconds, and also the delay before Share_Hide dismisses the
	 * popup.
	 */
	public final int POPWINDOW_DURATION_Share = 300;
	/**
	 * The DJ being shared or followed; set by initData and again by the share button from the
	 * first page item. The share listener returns early while it is null.
	 */
	private DjData album;
	private PopupWindow pop;
	/**
	 * Follower count kept locally, -1 until initData parses it; the follow button moves it by one
	 * without reloading.
	 */
	private int followersCount = -1;
	/**
	 * 检查链接是否可用Handler
	 */
	private Handler urlHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				isUrlValid = true;
				break;
			case 1:
				isUrlValid = false;
				break;
			case 2:
				isUrlValid = false;
				break;	
			case Share_Show:
				// The share click made this content invisible; it now slides up from its own
				// height to its resting place, e.g. a 200 px panel moves from offset 200 to 0 over
				// 300 ms, and fillAfter keeps the end position.
				View animView1 = pop.getContentView().findViewById(R.id.contentLayout);
				animView1.setVisibility(View.VISIBLE);
				int h1 = animView1.getHeight();
				TranslateAnimation tla1 = new TranslateAnimation(0, 0, h1, 0);
				tla1.setDuration(POPWINDOW_DURATION_Share);
				tla1.setInterpolator(new AccelerateDecelerateInterpolator());
				tla1.setFillAfter(true);
				animView1.startAnimation(tla1);
				break;	
			case Share_Hide:
				// Clears the guard set by hideShareWindow so the next opened popup can be hidden
				// again.
				hideShareWindowing = false;
				if(pop != null && pop.isShowing())
					pop.dismiss();
				break;	
			case hideCollectonAmim:
				// Ends the fly-up started by showCollectionAnim; since that method skips while the
				// label is visible, hiding it here lets the next follow tap animate.
				collection_fly.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey (View v, int keyCode, KeyEvent event)
		{
			// Any key reaching the popup starts the slide-out, and returning true consumes the
			// key.
			hideShareWindow();
			return true;
		}
	};
	
	private View.OnTouchListener onTouchListenser = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the touch still reaches the popup's views after the hide starts.
			if(pop.isShowing()){
				hideShareWindow();
			}
			return false;
		}

	};
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Every share button needs the DJ set by the share click or initData.
			if (album == null) {
				return;
			}
			// Summary text falls back from intro to introduction to a fixed promotional line, then
			// is cut by getLenghtString.
			String subTitle = album.intro;
			if (TextUtils.isEmpty(subTitle.trim())) {
				subTitle = album.introduction;
			}
			if(TextUtils.isEmpty(subTitle.trim())){
				subTitle = "我正在使用优听Radio收听哦，一起来听吧！";
			}
			// A 70-character summary becomes its first 57 characters plus "...", 60 in all; 61
			// characters or fewer pass unchanged.
			subTitle = getLenghtString(subTitle);
			
			switch(v.getId())
			{
				case R.id.menu_item_txt_cancel:
					hideShareWindow();
					break;
				case R.id.livelayout2://QQ空间
					// Qzone takes the image as a list of URLs; both the target URL and the logo
					// fall back to the shared defaults when the DJ's values are empty.
					tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
					shareType=1;
					final Bundle params = new Bundle();
					params.putInt("req_type", shareType);
					
					params.putString("title", "主播《"+album.name+"》");
					params.putString("summary","优听Radio为您推荐："
							+subTitle+"\n点击查看更多>>");
					if(!"".equals(album.share_play_url)){
						params.putString("targetUrl", album.share_play_url);
					}else{
						params.putString("targetUrl", Values.COMM_SHARE_URL);
					}
					
					ArrayList<String> imageUrls = new ArrayList<String>();
					if("".equals(album.logo)){
						imageUrls.add(Values.COMM_SHARE_LOGO);
					}else{
						imageUrls.add(album.logo);
					}				
					params.putStringArrayList("imageUrl", imageUrls);
					// TaskManager.doShareTask runs only when the QQ SDK calls onComplete in
					// doShareToQzone.
					doShareToQzone(params);
					hideShareWindow();
					break;
				case R.id.livelayout1://微信好友
					// The two WeChat branches differ only in scene: WXSceneSession sends to a chat
					// and WXSceneTimeline posts to Moments. Without the WeChat app a toast
					// explains and the popup closes.
					if (!api.isWXAppInstalled()) {
						CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
						hideShareWindow();
					}else{
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "".equals(album.share_play_url)?Values.COMM_SHARE_URL:album.share_play_url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = album.name+":"+album.intro;
						msg.description = album.intro;
						// The thumbnail is always the launcher icon converted to bytes, not the
						// DJ's logo.
						Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						msg.thumbData = CommUtils.bmpToByteArray(thumb, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Transaction tag is "webpage" followed by the current milliseconds, from
						// buildTransaction.
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
						hideShareWindow();
					}
					break;
				case R.id.livelayout3://朋友圈
					if (!api.isWXAppInstalled()) {
						CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
						hideShareWindow();
					}else{
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "".equals(album.share_play_url)?Values.COMM_SHARE_URL:album.share_play_url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = album.name+":"+album.intro;
						msg.description = album.intro;
						Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						msg.thumbData = CommUtils.bmpToByteArray(thumb, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
						hideShareWindow();
					}
					break;
				case R.id.livelayout4://腾讯微博
					// Name, summary and share URL are joined and passed to ActivityUtils with the
					// Tencent platform name, which opens the share screen.
					String shareContent= album.name+"。"+subTitle+""+album.share_play_url+"（分享自@优听Radio）";
					ActivityUtils.startShareToPlatformActivity(getApplicationContext(),Values.TencentName, shareContent);
					hideShareWindow();
					break;
				case R.id.livelayout7://新浪微博
					// Unlike the QQ paths, the share task is counted here before the request is
					// sent, whatever its outcome.
					TaskManager.doShareTask(DJDetailsActivity.this);
					
					// The Sina API is created and registered on each tap; its reply comes back
					// through onNewIntent, which dispatches it only when mWeiboShareAPI is
					// non-null.
					mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(DJDetailsActivity.this, Values.SINA_CONSUMER_KEY);
					mWeiboShareAPI.registerApp();
					weiboMessage = new WeiboMultiMessage();
			        // 1. 初始化微博的分享消息
			        WebpageObject mediaObject = new WebpageObject();
			        mediaObject.identify = Utility.generateGUID();
			        mediaObject.title = album.name;
			        mediaObject.description = album.name+"。优听Radio为您推荐："+subTitle+"（分享自@优听Radio）";
			        // 设置缩略图
			        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			        mediaObject.setThumbImage(bmp);
			        mediaObject.actionUrl = album.share_play_url;
			        mediaObject.defaultText = album.name+"。优听Radio为您推荐："+subTitle+"（分享自@优听Radio）";
			        weiboMessage.mediaObject = mediaObject;
			        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			        // Current milliseconds serve as the request's transaction ID.
			        request.transaction = String.valueOf(System.currentTimeMillis());
			        request.multiMessage = weiboMessage;
			        mWeiboShareAPI.sendRequest(request);   
					hideShareWindow();
					break;
				case R.id.livelayout10://QQ好友
					// QQ friends take a single imageUrl string instead of Qzone's list; the other
					// fields match the Qzone branch.
					tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
					shareType=1;
					Bundle paramsQ = new Bundle();
					paramsQ.putInt("req_type", shareType);
					
					paramsQ.putString("title", "主播《"+album.name+"》");
					paramsQ.putString("summary","优听Radio为您推荐："
							+subTitle+"\n点击查看更多>>");
					if(!"".equals(album.share_play_url)){
						paramsQ.putString("targetUrl", album.share_play_url);
					}else{
						paramsQ.putString("targetUrl", Values.COMM_SHARE_URL);
					}
					
					if("".equals(album.logo)){
						paramsQ.putString("imageUrl", Values.COMM_SHARE_LOGO);
					}else{
						paramsQ.putString("imageUrl", album.logo);
					}				
				
					doShareToQQ(paramsQ);
					hideShareWindow();
					break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WeChat API is registered before any view exists; both WeChat share branches use it.
		api = WXAPIFactory.createWXAPI(this, Values.WECHAT_CONSUMER_APPID, true);
		api.registerApp(Values.WECHAT_CONSUMER_APPID);
		setContentView(R.layout.activity_dj_detail);
		// Order matters: initView finds mListView, initHeadView inflates the header and its views,
		// setAdapter attaches that header, initListener wires the header views, and initIntent
		// writes dj_name before loading starts.
		initTitleBar();
		initWaitGIF();
		initPlayState();
		initView();
		initHeadView();
		setAdapter();
		initListener();
		initIntent(getIntent());
		pop = CustomMenu.getMenu(this, listener, onTouchListenser,onKeyListener);
	}

	private void initListener() {
		// Following is toggled through PlayHeartBeatManager, judged by isFriend above zero; the
		// label is then adjusted locally rather than reloaded.
		follow_dj_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(hManager == null){
					hManager = PlayHeartBeatManager.getInstance(getApplicationContext());
				}
				int isFriend = hManager.isFriend(album);
				if(isFriend > 0){
					//已关注
					if (hManager.addFriends(album,PlayHeartBeatManager.FRIEND_RTP, "",PlayHeartBeatManager.FRIEND_DELETE)) {
						setFollowState(false);
						CommUtils.showToast(getApplicationContext(), "取消关注成功");
					}else{
						CommUtils.showToast(getApplicationContext(), "取消关注失败");
					}	
					// Unfollow lowers the count only while it is above zero, so it never shows a
					// negative number.
					if(followersCount > 0){
						followersCount --;
						followers_count.setText(CommUtils.getCount(followersCount));
					}
				}else{
					//未关注
					if (hManager.addFriends(album,PlayHeartBeatManager.FRIEND_RTP, "",PlayHeartBeatManager.FRIEND_ADD)) {
						setFollowState(true);
						CommUtils.showToast(getApplicationContext(), "添加关注成功");
					}else{
						CommUtils.showToast(getApplicationContext(), "添加关注失败");				
					}	
					// Follow raises the count and shows it once it is at least zero, so a count
					// still at -1 (not yet loaded) shows 0. The fly-up animation runs on every
					// follow tap.
					followersCount ++;
					if(followersCount >= 0){
						followers_count.setText(CommUtils.getCount(followersCount));
					}
					showCollectionAnim(followers_count, collection_fly);
				}
			}
		});
		radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Tab 0 shows the introduction and tab 1 the album list; the adapter's show type
				// switches the rows, and the wait animation follows the flag of the tab now shown.
				switch ( checkedId ) {
				case R.id.tabBtn0://介绍
					introLayout.setVisibility(View.VISIBLE);
					albumLayout.setVisibility(View.GONE);
					mAdapter.setShowType(0);
					if (isShowDjWait) {
						showWaitGIF();
					}else{
						hideWaitGIF();
					}
					break;
				case R.id.tabBtn1://书目
					introLayout.setVisibility(View.GONE);
					albumLayout.setVisibility(View.VISIBLE);
					if(isShowAlbumWait){
						showWaitGIF();
					}else{
						hideWaitGIF();
					}
					mAdapter.setShowType(1);
					break;
				}
				mAdapter.notifyDataSetChanged();
			}
		});	
		
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Share opens only after DJ data has loaded. The content is hidden and Share_Show
				// is posted rather than animated here, so the slide starts on a later pass of the
				// message loop after the popup has been shown.
				if(mPage != null && mPage.mData.size() > 0){
					album = mPage.mData.get(0).dj;
					pop.showAtLocation((View) findViewById(R.id.allLayout), Gravity.BOTTOM, 0, 0);
					pop.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
					urlHandler.sendEmptyMessageDelayed(Share_Show,0);
				}
			}
		});
	}
		
	protected void onNewIntent(Intent intent) 
	{
		// Extras are re-read and the page reloaded before the Weibo SDK's reply in the same intent
		// is passed to onResponse.
		initIntent(intent);
		super.onNewIntent(intent);
		if(mWeiboShareAPI!=null){
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}
	
	private void initIntent(Intent intent)
	{
		// Without extras nothing loads and only a debug log is written; with them, the title extra
		// fills dj_name before any data arrives.
		Bundle b = intent.getExtras();
		if( b != null )
		{
			url = b.getString(S_URL);
			id = b.getString(S_ID);	
			title = b.getString(S_TITLE);
			dj_name.setText(title);
			initLocalData(url,id);
		}
		else
		{
			LogUtils.DebugLog("请传入正确的参数：" + S_URL +" " + S_ID);
		}
	}
	
	
	private void initHeadView()
	{
		// The header is inflated without a parent and added to the list by setAdapter; every
		// header field is found here, so this runs before initListener and initIntent.
		headView = LayoutInflater.from(this).inflate(R.layout.dj_list_info_header, null);
		introLayout = (RelativeLayout) headView.findViewById(R.id.introLayout);
		albumLayout = (RelativeLayout) headView.findViewById(R.id.albumLayout);
		albumCount = (TextView) headView.findViewById(R.id.albumCount);	
		collection_fly = (TextView) headView.findViewById(R.id.collection_fly);
		follow_dj_layout = (LinearLayout) headView.findViewById(R.id.follow_dj_layout);
		follow_dj_img = (ImageView) headView.findViewById(R.id.follow_dj_img);
		follow_dj_txt = (TextView) headView.findViewById(R.id.follow_dj_txt);
		hManager = PlayHeartBeatManager.getInstance(getApplicationContext());
		dj_name = (TextView) headView.findViewById(R.id.dj_name);
		play_count = (TextView) headView.findViewById(R.id.play_count);
		followers_count = (TextView) headView.findViewById(R.id.followers_count);
		
		dj_header = (ImageView) headView.findViewById(R.id.dj_header);
		// Avatar and background start with an empty URL, leaving the display options to decide
		// what shows until initData passes the logo.
		setHeadView("");
		backImage = (ImageView) headView.findViewById(R.id.backImage);
		ImageLoader.getInstance().displayImage("",backImage, SolteTroApplication.getDjHeadOption());
		
		share = (ImageView) headView.findViewById(R.id.share);
		radioGroup = (RadioGroup) headView.findViewById(R.id.radioGroup);
	}
	private void setFollowState(boolean flag) {
		// true shows the followed icon, text and orange colour; false restores the follow prompt
		// and its colour.
		if(flag){
			CommUtils.setCacheImageResource(getApplicationContext(), follow_dj_img, R.drawable.follow_state_yes);
			follow_dj_txt.setText("已关注");
			follow_dj_txt.setTextColor(getResources().getColor(R.color.follow_dj_orange));
		}else{
			CommUtils.setCacheImageResource(getApplicationContext(), follow_dj_img, R.drawable.dj_following);
			follow_dj_txt.setText("关注　");
			follow_dj_txt.setTextColor(getResources().getColor(R.color.write));
		}
	}
	private void doShareToQzone(Bundle params) {
		// Only onComplete acts; cancel and error do nothing.
		tencent.shareToQzone(DJDetailsActivity.this, params, new IUiListener() {
			@Override
			public void onCancel() {		
			}
			@Override
			public void onError(UiError arg0) {
			}
			@Override
			public void onComplete(Object arg0) {
				//分享成功
				TaskManager.doShareTask(DJDetailsActivity.this);
			}
		});
	}
	
	private void doShareToQQ(Bundle params) {
		tencent.shareToQQ(DJDetailsActivity.this, params, new IUiListener() {	
			@Override
			public void onCancel() {
			
			}
			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(Object arg0) {
				//分享成功
				TaskManager.doShareTask(DJDetailsActivity.this);
			}
		});
	}
	private void setAdapter()
	{
		// headView must already be inflated by initHeadView when it is added here.
		mListView.addHeaderView(headView);
		mAdapter = new DJDetailsAdapter(this);
		mListView.setAdapter(mAdapter);
	}
	
	private void initView()
	{
		mListView = (HeaderListView1) findViewById(R.id.listView);
		// One-pixel light grey divider between rows.
		ColorDrawable d = new ColorDrawable(0xffebebeb); 
		mListView.setDivider(d);
		mListView.setDividerHeight(1);
		lines = findViewById(R.id.lines);
		// Registers this activity so the list can call upDateTitleLayoutBack.
		mListView.setTitleBackInterface(this);		
	}
	
	@Override
	public void upDateTitleLayoutBack(float alpha) {
		// 透明度从0-1 联动
		if(alpha > 0.01){
			setTitleBackgoundColor(Color.argb((int)(255 * alpha), 0xfc, 0x66, 0x38));
			if(mPage.mData.size() > 0){
				DjDetailsPageData data = mPage.mData.get(0);
				mTitleView.setTextColor(Color.argb((int)(255 * alpha), 255, 255, 255));
				setTitle(data.dj.name);
			}
		
		}else{
			setTitleBackgoundColor(0);
			mTitleView.setTextColor(0);
			lines.setVisibility(View.GONE);
			setTitle("");
		}
	}
	
	/**
	 * 读取指定的数据
	 * @param url
	 * @param id
	 */
	private void initLocalData(final String url,final String id)
	{
		// DjDetailsPage is built off the main thread; control returns to the main thread when
		// mHandler receives InitLocalDataFinish.
		new Thread(){
            public void run(){
				super.run();
				mPage = new DjDetailsPage(url,id,mHandler,DJDetailsActivity.this);
				// The page's own wait dialog is turned off; the activity's wait GIF and flags
				// track loading instead.
				mPage.setShowWaitDialogState(false);
				mHandler.sendEmptyMessage(InitLocalDataFinish);
            }
        }.start();
	}
	
	protected void initData()
	{
		// Fills the header from the first DjDetailsPageData and does nothing when the page has no
		// items. Both the local-data message and the 240 reply call it, so it can run twice.
		if(mPage.mData.size() > 0){
			DjDetailsPageData data = mPage.mData.get(0);
			setHeadView(data.dj.logo);
			dj_name.setText(data.dj.name);
			album = data.dj;
			StatusesAPI status = new StatusesAPI(null);          
			// The check result is posted to urlHandler.
			status.isUrlValid(album.logo, urlHandler);    
			
			play_count.setText(CommUtils.getCount(data.dj.listened_count));
			followers_count.setText(CommUtils.getCount(data.dj.followers_count));
			// The parsed count backs the follow button's local increment and decrement.
			followersCount = CommUtils.IntegerObject(data.dj.followers_count);
			mAdapter.setDjMsg(data.dj.introduction);
			mAdapter.notifyDataSetChanged();
			
			if(hManager == null){
				hManager = PlayHeartBeatManager.getInstance(getApplicationContext());
			}
			//设置关注状态
			int isFriend = hManager.isFriend(album);
			if(isFriend > 0){
				setFollowState(true);
			}else
				setFollowState(false);
		}
	}
	
	public void refresh(){
		// Asks for this DJ's album list by ID; DJAlbumListPage replies through mHandler, where 230
		// and 232 count as loaded and 231 as failed.
		UpDjAlbumData data = new UpDjAlbumData();
		data.djd = id;
		
		mAlbumPage = new DJAlbumListPage("",data,mHandler,null);
		mAlbumPage.setShowWaitDialogState(false);
		mAlbumPage.refresh(data);
	}
	
	protected void initAlbumListData()
	{
		// A missing or empty album list sets an empty adapter list, shows a no-data toast and the
		// label "共0项"; 12 items give "共12项".
		if( mAlbumPage != null 
				&& mAlbumPage.mData != null 
				&& mAlbumPage.mData.size() != 0)
		{
			ArrayList<GeneralBaseData> list = mAlbumPage.mData;
			mAdapter.setmDataList(list);
			albumCount.setText("共" +list.size() + "项");
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			if( mAdapter != null )
			{
				ArrayList<GeneralBaseData> list = new ArrayList<GeneralBaseData>();
				mAdapter.setmDataList(list);
				mAdapter.notifyDataSetChanged();
				CommUtils.showToast(this,"没有相应数据");
			}
			
			albumCount.setText("共0项");
		}
		
		
	}
	
	/**
	 * 获取数量
	 * @param str_count
	 * @return
	 */
	public String getCount(String str_count)
	{
		// Above 100000 the count is shown in whole ten-thousands with 万, truncated: 123456 gives
		// 12万, while exactly 100000 stays "100000". Empty input gives "0".
		int count = 0;
		String strReturn = "0";
		if(TextUtils.isEmpty(str_count)){
			strReturn = "0";
		}else{
			count = CommUtils.IntegerObject(str_count);
			if(count > 100000){
				int tenThousands = count / 10000;
				strReturn = tenThousands+"万";
			}else{
				strReturn = count+"";
			}
		}
		return strReturn;
	}
	
	public void setTitileShow(String title)
	{
	}

	public void setHeadView(String url)
	{
		// Nothing happens before initHeadView has found dj_header; otherwise ImageLoader loads the
		// URL with the DJ avatar options.
		if(dj_header != null){
			if(dj_header.getLayoutParams() != null && dj_header.getLayoutParams().width <= 0){
			}
			ImageLoader.getInstance().displayImage(url, dj_header, SolteTroApplication.getDjOption());
		}
	}

	/**
	 * 主播相关的处理
	 */
	 public Handler mHandler = new Handler()
	    {
	    	public void handleMessage(Message msg) 
	    	{
	    		// Messages that arrive after finish are dropped.
	    		if (DJDetailsActivity.this.isFinishing())
	    		{
	    			return;
	    		}
	    		switch( msg.what )
	    		{
	    		case InitLocalDataFinish:

	    			// The header fills from whatever mPage holds, the album request starts only
	    			// when data exists, and mPage.refresh(id) always asks for fresh DJ data,
	    			// handled by the 240 and 241 cases.
	    			initData();
	    			if(mPage != null && mPage.mData.size() != 0){
	    				isShowDjWait = false;
	    				refresh();
	    			}
		    		mPage.refresh(id);
	    			break;
	    		// 加载专辑数据成功
	    		case 230:	    	
	    		case 232:  	
	    			// Both album success codes mark the album tab loaded, stop the wait GIF and
	    			// fill the list.
	    			isShowAlbumWait = false;
	    			mAdapter.setAlbumLoadSuccess(1);
					mAdapter.notifyDataSetChanged();
					hideWaitGIF();
	    			initAlbumListData();
	    			break;
	    		// 加载专辑数据失败
	    		case 231:
	    			// Album failure keeps whatever list the adapter already has and only flags the
	    			// failure.
	    			isShowAlbumWait = false;
	    			mAdapter.setAlbumLoadSuccess(0);
					mAdapter.notifyDataSetChanged();
					hideWaitGIF();
	    			Log.d("*", "加载失败");
	    			break;
	    		// 加载DJ数据成功
	    		case 240:
	    			// Fresh DJ data refills the header and requests the album list again.
	    			isShowDjWait = false;
    				mAdapter.setDjLoadSuccess(1);
    			
	    			initData();
    				
    				refresh();
    				
	    			break;
	    		// 加载DJ数据失败
	    		case 241:
	    			// DJ failure flags both tabs as failed; with no data at all, the list stops
	    			// driving the title bar.
	    			isShowDjWait = false;
	    			isShowAlbumWait = false;
    				mAdapter.setDjLoadSuccess(0);
    				mAdapter.setAlbumLoadSuccess(0);
					mAdapter.notifyDataSetChanged();
					hideWaitGIF();
    				
	    			if(mPage == null || mPage.mData.size() == 0){

			    		mListView.setTitleBackInterface(null);
			    		setTitileShow("主播信息");
	    			}
	    			break;
	    			
	    		}
	    	}
	    };
	    
		@Override
		public void onResponse(BaseResponse baseResp) {
			// Each of the three codes shows a toast and finishes this activity; other codes are
			// ignored.
			switch (baseResp.errCode) {
			case 0://成功
				CommUtils.showToast(this, "发布成功");
				finish();
				break;
			case 1://取消
				CommUtils.showToast(this, "发布取消");
				finish();
				break;
			case 2://失败
				CommUtils.showToast(this, "发布失败");
				finish();
				break;
			}
		}
		class AuthListener implements WeiboAuthListener  {  
	        @Override  
	        public  void onComplete(Bundle values)  { 
	        }  
	        @Override  
	        public void onWeiboException(WeiboException e)  {  
	        }  
	        @Override  
	        public void onCancel()  {  
	        }  
	    }
	
		
		  @Override
		protected void onDestroy() {
			  // The adapter is detached before super.onDestroy.
			  clearData();
			    super.onDestroy();
			}
		 private void clearData(){
			 mListView.setAdapter(null);
			 if(mAdapter != null){
				 mAdapter = null;
			 }
		 }
		 /**
			 * 获取截取到合适字数的分享内容
			 * @param subTitle
			 * @return
			 */
			protected String getLenghtString(String subTitle)  {	
				return subTitle.length()>61?subTitle.substring(0,57)+"...":subTitle;
			}
		//wx
			private String buildTransaction(final String type) {
				// Without a type the tag is just the milliseconds.
				return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
			}
			private boolean hideShareWindowing = false;
			
			private void hideShareWindow()
			{
				// Slides the popup content down by its height, then Share_Hide dismisses it after
				// the same 300 ms. The flag ignores repeat calls during that slide, e.g. a key
				// press followed by a touch.
				if(pop.isShowing() && !hideShareWindowing){
					hideShareWindowing = true;
					final View animView = pop.getContentView().findViewById(R.id.contentLayout);
					int h = animView.getHeight();
					TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
					tla.setDuration(POPWINDOW_DURATION_Share);
					tla.setInterpolator(new AccelerateDecelerateInterpolator());
					tla.setFillAfter(true);
					animView.startAnimation(tla);
					urlHandler.sendEmptyMessageDelayed(Share_Hide,POPWINDOW_DURATION_Share);
				}
			}
			private final int hideCollectonAmim = 1013;
			/**
			 * Runs only when the fly label is hidden, so rapid taps don't restart it. Offsets come
			 * from the view's screen position: at y 500 with height 40 the label moves from 420 to
			 * 340, combined with the XML animation, and urlHandler hides it after 800 ms.
			 */
			public void showCollectionAnim( View view ,View playView) {  
				if(collection_fly.getVisibility() != View.VISIBLE){
					collection_fly.setVisibility(View.VISIBLE);
					int[] location = new int[2];  
	        		view.getLocationOnScreen(location);  
	        		int offY = view.getHeight();
	        		AnimationSet animationSet = new AnimationSet(true); 
	        		Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_scale_translate_paise);
	        		animationSet.addAnimation(anim); 
	        		TranslateAnimation tla = new TranslateAnimation(location[0], location[0], location[1]-offY*2, location[1]-offY*4);
	        		tla.setDuration(800);
	        		tla.setInterpolator(new AccelerateDecelerateInterpolator());  
	        		animationSet.addAnimation(tla); 
	         		tla.setFillAfter(true);
	        		playView.setAnimation(animationSet);
	        		urlHandler.sendEmptyMessageDelayed(hideCollectonAmim, 800);			
				}
			}
}
