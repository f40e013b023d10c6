/*
 * Splash screen that runs startup work and then opens either an introduction screen on first run
 * or the main screen. onCreate draws the default background and requests welcome-ad info. It posts
 * message 4 after 100 ms to start background loading and message 5 after 3000 ms to decide what
 * comes next. When the welcome-info reply arrives, showAd records an ad type, and message 5 then
 * shows the ad and schedules message 6 or opens the main screen directly. A launch with the
 * ClearState extra skips all of this and steps through a saved activity chain with message 12.
 */
package InternetRadio.all;

import InternetRadio.all.alarm.Alarms;
import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.ActivityItem;
import cn.soltetro.protocol.AdListProtocol;
import cn.soltetro.protocol.AdSwitchPage;
import cn.soltetro.protocol.AdTypeData;
import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.WelcomeInfoProtocol;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.SubscribeManager;
import cn.soltetro.utils.YtService;
import cn.soltetro.utils.uMengShow;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Welcome extends BaseFragmentActivity {
	/**
	 * Preference key for the first-run flag; onCreate reads it with a default of true, so a device
	 * with no stored value counts as a first run.
	 */
	public static String FIRST_RUN() {
		return "first_2.8.6";
	}

	public static final String FIRST_Run_AD = "adfirst";

	private WelcomeInfoProtocol mWelcomeInfoProtocol = null;// 启动画面

	private String welcomePath = "";

	private ImageView backgroundView;
	private RelativeLayout relativeLayout01;
	private RelativeLayout welcome_version_layout;
	private CustomGifView ADGif;

	private TextView
	versionInfo;
	private TextView comInfo;

	private GestureDetector detector;

	/**
	 * Every splash step runs here on the main thread, keyed by msg.what: 2 finishes, 4 loads in
	 * the background, 5 ends the welcome delay, 6 ends the ad delay, 12 drives the saved activity
	 * chain, and 470/471 log the welcome-info result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once finish() has been called, any message still queued, including a reposted 12 or
			// a late 6, is dropped here.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 2:
				finish();
				break;
			case 4:
				runBackgroundThread();
				GetConf.getInstance().refreshDataNoLimit();
				break;
			case 5:
				// First run shows the introduction screen regardless of any ad; otherwise updateAd
				// acts on the current mAdType, which is still AdTypeNone if the welcome-info reply
				// has not arrived within 3000 ms.
				if (first) {
					ActivityUtils.startActivity(Welcome.this, IntroduceActivity.class);
					finishSelf();
				} else {
					updateAd();
				}
				break;
			case 6:
				startMainActivity();
				break;
			case 12:
				// count rises by one per 500 ms tick, so count/2 roughly counts the seconds this
				// screen has been held.
				count ++ ;
				LogUtils.DebugLog("Umeng Welcome count "+count);
			// If the keyguard is not locked, the chain is cut short: this screen finishes and
			// uMengShow takes over with the same data.
			if (!CommUtils.isKeyguardLock(Welcome.this)) {
				finish();
				LogUtils.DebugLog("Umeng 被打断了，，，Welcome");
				uMengShow show = uMengShow.getInstance(Welcome.this);  
				UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
				show.ShowUmeng(Welcome.this, data);
				break;
			}
			// arg1 carries the item's showTime; with showTime 3 the test passes on the sixth tick,
			// since 6/2 = 3, about three seconds after onCreate. The index then advances and the
			// activity matching the next item's lower-cased name is launched.
			if( count/2 >= msg.arg1){
				UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
				data.index++;
				if (data.index < data.mActivityList.size()){
				ActivityItem item = data.mActivityList.get(data.index);
				if (item.activityName.toLowerCase().equals("anyradiomainactivity")) {
					LogUtils.DebugLog("Umeng welcome startClearPlayActivity ");
					ActivityUtils.startClearMainActivity(Welcome.this, data);
				}
				if (item.activityName.toLowerCase().equals("newplayactivity")) {
					LogUtils.DebugLog("Umeng welcome startClearPlayActivity ");
					ActivityUtils.startClearPlayActivity(Welcome.this, data);
				}
				if (item.activityName.toLowerCase().equals("classifymain")) {
					LogUtils.DebugLog("Umeng welcome startClearClassifyMainActivity ");
					ActivityUtils.startClearClassifyMainActivity(Welcome.this, data);
				}
				if (item.activityName.toLowerCase().equals("newalbuminfoactivity")) {
					ActivityUtils.startClearNewAlbumInfoActivity(Welcome.this, data);
				}
			}
				LogUtils.DebugLog("Umeng welcome data.mActivityList.size() "+data.mActivityList.size());
				// Past the last item, the saved data is reloaded from uMengShow's save path and
				// passed to changeProp, and needClear makes onDestroy call CommUtils.clear.
				if (data.index >= data.mActivityList.size()){
					uMengShow show = uMengShow.getInstance(Welcome.this);
					UmengData mData = (UmengData) ObjectUtils.loadObjectData(show.getsavepath());
					show.changeProp(Welcome.this, mData);
				}
				if (data.index >= data.mActivityList.size())
					needClear = true;
				finish();
				break;
			}
			// Not yet due: the same data and showTime are reposted as a new message 12 in 500 ms.
			UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
			Message message = new Message();
			message.what = 12;
			message.arg1 = msg.arg1;
			Bundle bBundle = new Bundle();
			bBundle.putSerializable("UmengData", data);
			message.setData(bBundle);
			mHandler.sendMessageDelayed(message,500);
			break;
			case 470:
				LogUtils.DebugLog("getWelcomeInfo ok");
				showAd();
				break;
			case 471:
				LogUtils.DebugLog("getWelcomeInfo fail");
				break;
			}
		}
	};

	// 更新背景View，有广告图片时点击进入主界面
	private void updataBackgroundView(String picPath) {
		// A null path shows the default welcome picture with the version strip. A non-null path is
		// the ad picture: it hides the strip and plays as a full-size CustomGifView when isGif
		// decodes it. Any exception is logged, and the text and click setup below still run.
		try {
			AdTypeData tempAdTypeData = null;
			
			if( picPath == null){
				
				welcome_version_layout.setVisibility(View.VISIBLE);
				tempAdTypeData = CommUtils.getLocalFileBitmap( welcomePath );
			}else{
				
				if( !isGif( picPath ) ){
					welcome_version_layout.setVisibility(View.GONE);
					tempAdTypeData = CommUtils.getLocalFileBitmap( picPath );
				}
			}
			
			if (isGif(picPath) && picPath != null) {
				if (m_Movie != null) {
					ADGif = new CustomGifView(this, picPath);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
					relativeLayout01.addView(ADGif, params);
				}else {
					backgroundView.setImageResource(R.drawable.welcome);
				}
			}else{
				// Reached for a null path or a non-GIF ad; the built-in welcome drawable is the
				// fallback when no bitmap was loaded.
				if( tempAdTypeData.ad_pic_no != null ){
					backgroundView.setImageBitmap( tempAdTypeData.ad_pic_no );
				}else{
					backgroundView.setImageResource(R.drawable.welcome);
				}
			}
		} catch (Exception e) {
			LogUtils.PST( e );
		}
		
		if (picPath == null) {
			String strVersionInfo = getString(R.string.currentVersion) + SolteTroApplication.gVersionInfo; 
			String strComInfo = getString(R.string.compony_copyrights);
			int[] sz = CommUtils.getScreenSize();
			
			CommUtils.autoAdjustSetText(versionInfo, strVersionInfo,  sz[0]*40/100, 20);
			CommUtils.autoAdjustSetText(comInfo, strComInfo, sz[0]*96/100, 20);

		} else {
			// Only an ad picture is clickable, and a click opens the main screen with clicked =
			// true so the ad is passed along.
			backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startMainActivity(true);
				}
			});
		}
	}
	

	private void startMainActivity() {
		startMainActivity(false);
	}

	/**
	 * Pending finish messages are removed first, so repeated calls leave one finish scheduled 1000
	 * ms after the latest call.
	 */
	private void finishSelf() {
		mHandler.removeMessages(MSG_WHAT_FINISH_SELF);
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_FINISH_SELF, 1000);
	}

	/**
	 * First run always goes to the introduction screen. Otherwise the welcome ad's message text,
	 * if any, goes to the main screen, and only a click on the ad also passes the WelcomeAd. This
	 * screen finishes one second later in either case.
	 */
	private void startMainActivity(boolean clicked) {
		if (first) {
			ActivityUtils.startActivity(this, IntroduceActivity.class);
		} else {
			
			String msgText = null;
			WelcomeAd welcomeAd = mWelcomeInfoProtocol.getWelcomeAd();
			if( welcomeAd != null ){
				msgText = welcomeAd.welcome_message;
			}
			
			if (clicked) {
				SolteTroApplication.isFromWelcome = 0;
				ActivityUtils.startMainActivity(this, msgText, welcomeAd, false);
			} else {
				SolteTroApplication.isFromWelcome = 0;
				ActivityUtils.startMainActivity(this, msgText);
			}
		}
		finishSelf();
	}

	/**
	 * Broadcasts a launcher request to remove a shortcut that is named after the app and targets
	 * this Welcome activity; on first run onCreate sends it just before addShortcut.
	 */
	private void delShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		String title = getString(R.string.app_name);

		// 删除快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		// 获取当前的Activity名称
		String appClass = getPackageName() + "."
				+ "Welcome";
		LogUtils.DebugLog("appclass=" + appClass);

		ComponentName comp = new ComponentName(getPackageName(), appClass);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
		sendBroadcast(shortcut);
	}

	private void addShortcut() {
		Intent addShortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortCut.putExtra("duplicate", false);

		// 快捷方式的标题
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 快捷方式的动作
		Intent i = new Intent(this, Welcome.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);

		sendBroadcast(addShortCut);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.DebugLog("Welcome.onCreate " + this);
		super.onCreate(savedInstanceState);
		count=0;
	      Bundle b = getIntent().getExtras();
	        if (b != null) {
	            // ClearState marks a relaunch inside a saved activity chain. No layout or startup
	            // work is done, and a message 12 is posted only when the current item is named
	            // welcome, carrying its showTime in arg1.
	            boolean clearState = b.getBoolean("ClearState", false);
	            LogUtils.DebugLog("Umeng welcome clearState " + clearState);
	            if( clearState ){
	            	UmengData data = (UmengData) getIntent().getSerializableExtra("ClearData");
	            	Message message = new Message();
	    			message.what = 12;
	    			ActivityItem item = data.mActivityList.get(data.index);
	    			if (item.activityName.toLowerCase().equals("welcome")){
	    				message.arg1 = item.showTime;
	    				LogUtils.DebugLog("Umeng welcome message.arg1 "+message.arg1);
	    				Bundle bBundle = new Bundle();
	    				bBundle.putSerializable("UmengData", data);
	    				message.setData(bBundle);
	    			mHandler.sendMessageDelayed(message,500);
	    			}

	            	
	            	return;
	            }
	        }

		SolteTroApplication.mRunning = true;
		setContentView(R.layout.welcome);
		CommUtils.initScreenSize(this);
		
		ImageView iv = (ImageView) findViewById(R.id.first_pub_image);
		// Each listed pair of channel ID and sub-version ID gets its own first-publish badge; any
		// other pair hides the image.
		if (SolteTroApplication.getChannelID() == 6011
				&& SolteTroApplication.getSubVersionID() == 5101) {
			iv.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(this, iv, R.drawable.first_pub_anzhuo);
		} else if (SolteTroApplication.getSubVersionID() == 5103
				&& SolteTroApplication.getChannelID() == 6011) {
			iv.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(this, iv, R.drawable.first_pub_anzhi);
		} else if (SolteTroApplication.getSubVersionID() == 5105
				&& SolteTroApplication.getChannelID() == 6010) {
			iv.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(this, iv, R.drawable.first_pub_360);
		} else if (SolteTroApplication.getSubVersionID() == 5134
				&& SolteTroApplication.getChannelID() == 6011) {
			iv.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(this, iv, R.drawable.first_pub_baidu);
		} else if (SolteTroApplication.getSubVersionID() == 5102
				&& SolteTroApplication.getChannelID() == 6011) {
			iv.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(this, iv, R.drawable.first_pub_91);
		} else if (SolteTroApplication.getSubVersionID() == 5108
				&& SolteTroApplication.getChannelID() == 6010) {
			iv.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(this, iv, R.drawable.first_pub_yingyongbao);
		} else if (SolteTroApplication.getSubVersionID() == 5121
				&& SolteTroApplication.getChannelID() == 6010) {
			iv.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(this, iv, R.drawable.first_pub_lenovo);
		}else {
			iv.setVisibility(View.GONE);
		}

		welcome_version_layout = (RelativeLayout) findViewById(R.id.welcome_version_layout);

		relativeLayout01 = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		versionInfo = (TextView) findViewById(R.id.welcom_cur_version);
		comInfo = (TextView) findViewById(R.id.welcom_com_info);
		backgroundView = (ImageView) findViewById(R.id.ImageView01);
		
		
		relativeLayout01.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (detector != null) {
					return detector.onTouchEvent(event);
				}
				return false;
			}
		});
		
		welcomePath = SolteTroApplication.getWelcomePath();
		
		updataBackgroundView( null );

		first = PrefUtils.getPrefBoolean(this, FIRST_RUN(), true);

		// First-run setup passes true to setServiceProvider, clears subscription data and
		// recreates the launcher shortcut.
		if (first) {
			SettingManager.getInstance().setServiceProvider(true);
			SubscribeManager.getInstance().clearData();
			delShortcut();
			addShortcut();
		}
		
		getWelcomeInfo();
		

		// Message 5 after 3000 ms ends the welcome phase, and message 4 after 100 ms starts
		// background loading well before that.
		mHandler.sendEmptyMessageDelayed(5, SHOW_WELCOME_DELAY_TIME);

		mHandler.sendEmptyMessageDelayed(MSG_WHAT_RUN_THREAD, 100);

		Intent intent = new Intent( this, YtService.class);
		intent.setAction("start_push_umeng");
		intent.putExtra("tig", "welcome");
		startService(intent);

		// 闹铃数据管理
		Alarms.clearOutOfTime(this);
		// 闹铃再设置
		Alarms.resetAlarm(this);

		// 个推初始化
		PushManager pm = PushManager.getInstance();
		// Registers with the push service, then tags the device with its system, version, channel
		// and sub-version IDs plus their concatenation; IDs 1, 2, 3 and 4 give the tags 1, 2, 3, 4
		// and 1234.
		pm.initialize(this.getApplicationContext());
		
		Tag t1 = new Tag();
		t1.setName( SolteTroApplication.getSysID() + "" );

		Tag t2 = new Tag();
		t2.setName( SolteTroApplication.getVersionID() + "" );

		Tag t3 = new Tag();
		t3.setName( SolteTroApplication.getChannelID() + "" );

		Tag t4 = new Tag();
		t4.setName( SolteTroApplication.getSubVersionID() + "" );

		Tag t5 = new Tag();
		t5.setName( t1.getName() + t2.getName() + t3.getName() + t4.getName() );

		Tag[] tags = new Tag[5];
		tags[0] = t1;
		tags[1] = t2;
		tags[2] = t3;
		tags[3] = t4;
		tags[4] = t5;
		pm.setTag(getApplicationContext(), tags);
	}

	private boolean first;
	private static final long SHOW_WELCOME_DELAY_TIME = 3000;

	/**
	 * Ad display time in ms before message 6. updateAd sets it to 5000 for a GIF and 3000
	 * otherwise, and because it is static it keeps the last value across instances.
	 */
	private static long SHOW_AD_DELAY_TIME = 3000;
	private static final int MSG_WHAT_FINISH_SELF = 2;
	private static final int MSG_WHAT_RUN_THREAD = 4;
	private static final int MSG_WHAT_SHOW_WELCOME_FINISH = 5;
	private static final int MSG_WHAT_SHOW_AD_FINISH = 6;

	private static final int MSG_WHAT_SHOW_DOMOB_AD = 3;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true when Movie.decodeFile can decode the file and stores the result in m_Movie,
	 * which updataBackgroundView checks. A null path returns false without touching m_Movie.
	 */
	private boolean isGif(String filePath) {

		if (filePath == null) {

			return false;
		}

		m_Movie = (Movie) Movie.decodeFile(filePath);
		if (m_Movie == null) {

			return false;
		}

		return true;
	}

	private Movie m_Movie = null;

	/**
	 * Sends the welcome-info request with this activity's handler and no wait dialog;
	 * mWelcomeInfoProtocol is set here before message 5 or 6 can reach code that reads its
	 * WelcomeAd.
	 */
	private void getWelcomeInfo() {
		LogUtils.DebugLog("getWelcomeInfo start");
		mWelcomeInfoProtocol = new WelcomeInfoProtocol(null, mHandler, Welcome.this);

		mWelcomeInfoProtocol.setShowWaitDialogState(false);
        mWelcomeInfoProtocol.setDownThreadPriority(true);
		mWelcomeInfoProtocol.refresh(null);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			return super.onKeyDown(keyCode, event);

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return super.onKeyDown(keyCode, event);

		case KeyEvent.KEYCODE_MENU:
			return super.onKeyDown(keyCode, event);

		case KeyEvent.KEYCODE_BACK:
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {

				CommUtils.Exit(this);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private int mAdType = AdTypeNone;
	private static final int AdTypeNone = 0;
	private static final int AdTypeOutLink = 5;
	private static final int AdTypeInLink = 6;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// needClear is set only after a saved chain runs past its last item; otherwise the queued
		// welcome, ad and background-loading messages are removed so none of them runs after this
		// screen is gone.
		if( needClear ){
			
			needClear = false;
			CommUtils.clear(this);
		}else{
			try{
				LogUtils.DebugLog("Welcome.onDestroy " + this);
				 mHandler.removeMessages(MSG_WHAT_SHOW_WELCOME_FINISH);
				 mHandler.removeMessages(MSG_WHAT_SHOW_AD_FINISH);
				 mHandler.removeMessages(MSG_WHAT_SHOW_DOMOB_AD);
				 mHandler.removeMessages(4);
			}catch( Exception e ){
				
			}
			
		}
	}

	private void loadADData() {
		SolteTroApplication.gAdListProtocol = new AdListProtocol(null, mHandler, this);
		SolteTroApplication.gAdListProtocol.setShowWaitDialogState(false);
		SolteTroApplication.gAdListProtocol.refresh(null);
	}
	
	/**
	 * Reads show_type from the welcome ad, using 0 when there is no ad, and clears mAdShowFlag;
	 * message 5 later acts on the resulting mAdType.
	 */
	private void showAd() {
		int showType = 0;
		
		WelcomeAd welcomeAd = mWelcomeInfoProtocol.getWelcomeAd();
		if( welcomeAd != null ){
			showType = welcomeAd.show_type;
		}
		
		mAdShowFlag = false;
		switch (showType) {
		case 2:
			mAdType = AdTypeOutLink;
			break;
		case 4:
			mAdType = AdTypeInLink;
			break;
		default:
			mAdType = AdTypeNone;
			break;
		}
	}

	private String getDate() {

		long time = System.currentTimeMillis();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		Date d1 = new Date(time);

		String t1 = format.format(d1);

		return t1;

	}

	/**
	 * Both ad types show the ad picture and post message 6 after SHOW_AD_DELAY_TIME, which opens
	 * the main screen. With no ad type the main screen opens at once.
	 */
	private void updateAd() {
		switch (mAdType) {
		case AdTypeOutLink:
			updataBackgroundView(SolteTroApplication.getWelcomeAdPicPath());
			if( isGif( SolteTroApplication.getWelcomeAdPicPath() ) ){
				
				SHOW_AD_DELAY_TIME = 5000;
			}else{
				
				SHOW_AD_DELAY_TIME = 3000;
			}
			
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_AD_FINISH, SHOW_AD_DELAY_TIME);
			break;
		case AdTypeInLink:
			updataBackgroundView(SolteTroApplication.getWelcomeAdPicPath());
			if( isGif( SolteTroApplication.getWelcomeAdPicPath() ) ){
				
				SHOW_AD_DELAY_TIME = 5000;
				
			}else{
				
				SHOW_AD_DELAY_TIME = 3000;
				
			}
			
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_AD_FINISH, SHOW_AD_DELAY_TIME);
			break;

		default:
			startMainActivity();
			break;
		}
	}

	/**
	 * Runs startup loading off the main thread, started by message 4, in this order: thread
	 * priority, old radio merge, server address refresh, ad switch page, ad list, asset copy, then
	 * channel.txt.
	 */
	private void runBackgroundThread() {
		Thread thread = new Thread() {
			public void run() {

				CommUtils.setThreadPriorityNormal();
				CommUtils.checkAndMergeOldDefineRadio();

				AppServerUtils.getInstance()
						.reGetServerIpFromServer(false);
				
				AdSwitchPage.getInstance().refresh(null);

				loadADData();
				// 启动画面显示拷贝所有asset下的文本文件到sd卡
				CommUtils.copyAllAssetsListFile(Welcome.this);

				try {
					// channel.txt receives five values joined by '@': system, version, channel,
					// sub-channel and build date. Any failure is printed and ignored.
					CommUtils.saveToSDCard("channel.txt", CommUtils.getInt(getApplicationContext(), "MAIN_SYSTEM") + "@" +
							CommUtils.getInt(getApplicationContext(), "MAIN_VERSION") + "@" + CommUtils.getInt(getApplicationContext(), "MAIN_CHANNEL") + "@" +
							CommUtils.getInt(getApplicationContext(), "SUB_CHANNEL") + "@" + CommUtils.getString(getApplicationContext(), "BUILD_DATE"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private boolean mDomobSplashAdSplashing;

	public boolean mAdShowFlag;
}
