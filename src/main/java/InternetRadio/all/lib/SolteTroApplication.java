/*
 * Holds the app's process-wide state in static fields and sets up third-party SDKs when the
 * process starts. onCreate sets the shared context mContext first, then configures the image
 * loader. It initialises the chat SDK only when the current process name is an installed package
 * name. Most static getters work lazily: on first use they fill a cached field from resources,
 * package info or system services, return the cache afterwards, and fall back to a default while
 * mContext is null. Image display options are built once per kind and reused, and hidden web views
 * and tracked activities are kept in lists that the release methods empty.
 */
package InternetRadio.all.lib;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.ExceptionHandler;
import InternetRadio.all.R;
import InternetRadio.all.Welcome;
import InternetRadio.all.downloadmanager.DownloadManager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import cn.soltetro.protocol.AdData;
import cn.soltetro.protocol.AdListData;
import cn.soltetro.protocol.AdListProtocol;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlaybackEngine;
import cn.soltetro.utils.VoiceCallReceiver;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SolteTroApplication extends Application {
	public static final String ADKEY_DOMOB = "YOUR_DOMOB_KEY";
	public static final String ADKEY_DOMOB_TEST = "YOUR_DOMOB_TEST_KEY";
	public static final String ADKEY_MobiSage = "YOUR_MOBISAGE_KEY";
	public static final String ADKEY_YiChuanMei = "YOUR_YICHUANMEI_KEY";
	public static final String ADKEY_YiDong = "YOUR_YIDONG_KEY";

	public static final String GET_ACTION_PAGE = "internetradio.all.action_page";
	public final static String rct = "10";
	// 把文件放在SDCARD下存取的文件夹
	public final static String AppBaseFolder = "SolteTro";
	
	public static DisplayImageOptions categoryOption;
	public static DisplayImageOptions albumOption;
	public static DisplayImageOptions albumRroundOption;
	public static DisplayImageOptions radioOption;
	public static DisplayImageOptions djOption;
	public static DisplayImageOptions albumHeadOption;
	public static DisplayImageOptions djHeadOption;
	public static DisplayImageOptions secHeadOption;
	/**
	 * 播放顶部显示图片
	 */
	public static DisplayImageOptions playImageOption;
	/**
	 * 播放页面切换图片
	 */
	public static DisplayImageOptions playStateOption;
	public static DisplayImageOptions emptyImageOption;
	
	static public PlayManager gPlayManager = null;
	static public DownloadManager gDownloadManager = null;
	static public int isFromWelcome = -1;
	public static boolean isIntercept = false;
	
	public final static String userNameKey = "userName";
	
	
	public static final int LEFT = 0;
	public static final int MIDDLE = 1;
	public static final int RIGHT = 2;
	
	public static final int WAITTIME = 800; 
	public static final int VIOCEWAITTIME = 3000; 
	
	
	/**
	 * Created when the class is first loaded, before onCreate runs, so it exists even while
	 * mContext is still null.
	 */
	public static PlaybackEngine mPlaybackEngine = new PlaybackEngine();
	/**
	 * Set to the Application itself at the start of onCreate; every lazy getter below that needs a
	 * system service or resource checks it and returns its default while it is still null.
	 */
	public static Context mContext = null;

	/**
	 * Source of all ad lookups below; while it is null or holds no entries, the ad methods return
	 * null or do nothing.
	 */
	public static AdListProtocol gAdListProtocol = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The speech SDK is set up in every process, because it runs before the process-name check
		// below can return early.
		SpeechUtility.createUtility(SolteTroApplication.this, "appid=" + "YOUR_IFLYTEK_APPID");
		
		// 系统异常捕获，记录错误日志
		ExceptionHandler ExcHandler = ExceptionHandler.getInstance();
		// Installed early in onCreate, so everything after it runs with the handler already in
		// place.
		ExcHandler.init(getApplicationContext());
		
		// Must be assigned before initImageLoader: getBitmapConfig reads mContext to pick the
		// bitmap format, and with a null context it would always fall back to ARGB_8888.
		mContext = this;
        
        initImageLoader(getApplicationContext());
        
        int pid = android.os.Process.myPid();  
        // getAppName returns null when this pid's process name is not an installed package name,
        // as for a secondary process named "package:suffix". Returning then keeps the chat SDK,
        // its connection listener and the voice-call receiver out of such processes.
        String processAppName = getAppName(pid);
        // 未能获取到当前进程名时不初始化环信SDK
        if (processAppName == null || processAppName.equals(""))
        {
            return;
        }
        
		//sdk initialize
        EMChat.getInstance().init(mContext);
        // debugMode == true 时SDK会在log里输出调试信息
        EMChat.getInstance().setDebugMode(true);
        Log.d("EMChat Demo", "initialize EMChat SDK");
        
        //get easemob options
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // Friend invitations have to be answered explicitly rather than accepted automatically.
        options.setAcceptInvitationAlways(false);
        //默认环信是不维护好友关系列表的，如果app依赖环信的好友关系，把这个属性设置为true
        options.setUseRoster(true);
        // 关闭声音、震动和扬声器
        options.setNotifyBySoundAndVibrate(false);
        options.setNoticeBySound(false);
        options.setNoticedByVibrate(false);
        options.setUseSpeaker(false);
        
        // The listener is an inner class, so it holds this Application and can call startActivity
        // on it when the connection drops.
        EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
        
        //注册广播监听接收语音呼叫
        IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction());
        // Registered against the Application, so it stays active for the whole process rather than
        // for one screen.
        registerReceiver(new VoiceCallReceiver(), callFilter);

        // Background notifications are turned off after the sound, vibration and speaker settings
        // above.
        EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(false);
	}
	
	/**
	 * Configures the global image loader singleton once, with default display options shared by
	 * every display call that passes no options of its own. The album placeholder covers loading,
	 * empty URIs and failures, and images are cached in memory and on disk.
	 */
	public static void initImageLoader(Context context) {
		boolean isLog = false;
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_album) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_album) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_album) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) //是否缓存到内存
		.bitmapConfig(getBitmapConfig())
		.cacheOnDisk(true) // 是否缓存到硬盘
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();

		ImageLoaderConfiguration config;
		
		// isLog is fixed to false, so the else branch runs; the two branches differ only in
		// writeDebugLogs.
		if (isLog)
		{
			config = new ImageLoaderConfiguration.Builder(
					context)
			.threadPriority(3)
			.denyCacheImageMultipleSizesInMemory()	
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())	
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.defaultDisplayImageOptions(defaultOptions)
			.writeDebugLogs() // Remove for release app
			.build();
		}
		else
		{
		 // Loader threads run at priority 3 and take tasks in FIFO order, and each image URI keeps
		 // only one decoded size in memory. Disk cache files are named by an MD5 hash of the URI.
		 config = new ImageLoaderConfiguration.Builder(
		 context)
		 .threadPriority(3)
		 .denyCacheImageMultipleSizesInMemory()
		 .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		 .tasksProcessingOrder(QueueProcessingType.FIFO)
		 .defaultDisplayImageOptions(defaultOptions)
		 .build();
		}
		L.writeDebugLogs(isLog);
		L.writeLogs(isLog);
		// The display helpers and pauseWork below all go through ImageLoader.getInstance(), so
		// they rely on this init having run.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Returns the application context taken from mContext, or null before onCreate has assigned
	 * it.
	 */
	public static Context getContext() {
		return null != mContext ? mContext.getApplicationContext() : null;

	}

	/**
	 * Only the first entry of the protocol's data list is used; the size check keeps get(0) from
	 * running on an empty list.
	 */
	static AdListData getAdListData()
	{
		if (gAdListProtocol != null && gAdListProtocol.mData.size() > 0)
			return gAdListProtocol.mData.get(0);
		return null;
	}
	
	/**
	 * Null when no ad list is loaded or when the first list entry has nothing for pageName.
	 */
	public static AdData getAdData(String pageName)
	{
		AdData adData = null;
		AdListData listData = getAdListData(); 
		if (listData != null)
		{
			adData = listData.getAdData(pageName);
		}
		return adData;
	}

	/**
	 * Forwarded to the first ad list entry; ignored when none is loaded.
	 */
	public static void clickAdData(AdData data)
	{
		AdListData listData = getAdListData(); 
		if (listData != null)
			listData.clickAdData(data);
	}
	
	/**
	 * Same lookup as clickAdData; nothing happens while no ad list is loaded.
	 */
	public static void closeAdData()
	{
		AdListData listData = getAdListData(); 
		if (listData != null)
			listData.closeAdData();
	}
	
	// 判断当前的屏幕模式    
	private static String ScreenOrientation = "";
	/**
	 * Reads the orientation setting once through CommUtils and caches it in ScreenOrientation. A
	 * null result becomes empty, and because the cache test is TextUtils.isEmpty, an empty setting
	 * is read again on every call.
	 */
	public static String getScreenOrientation(Context context) {
		if (TextUtils.isEmpty(ScreenOrientation)) {
			
			ScreenOrientation = CommUtils.getString(context, "ScreenOrientation");
			if (ScreenOrientation == null) {
				ScreenOrientation = "";
			}
			
		}
		
		return ScreenOrientation;

	}

	public static boolean getScreenOrientation() {
		// true means any value other than "landscape", including an empty one. getAppBaseFolder
		// uses this to pick "SolteTro" or "SolteTroPad".
		return getScreenOrientation(mContext).equals("landscape") ? false : true ;
	}
	
	public final static String kAndroidMarketPackageName = "com.android.vending";    

	/**
	 * Build identifiers: 0 or an empty string means "not loaded yet", which the getters and
	 * setIntChannelIDCode use to decide whether to read again.
	 */
	private static int gIntSysID = 0;
	private static int gIntVersionID = 0;
	private static int gIntChannelID = 0;
	private static int gSubIntVersionID = 0;
	private static String gVersionTime = "";

	public static String gUmeng_appkey = "";
	public static String gYJF_APP_KEY = "";
	
	/**
	 * Fills every build identifier that is still 0 or empty from CommUtils, so a value already set
	 * through setSysID and the other setters is kept rather than overwritten. It also caches the
	 * version name and the screen orientation.
	 */
	public static void setIntChannelIDCode(Context context) {
		if (gIntSysID == 0) {
			gIntSysID = CommUtils.getInt(context, "MAIN_SYSTEM");
		}
		
		if (gIntVersionID == 0) {
			gIntVersionID = CommUtils.getInt(context, "MAIN_VERSION");
		}
		if (gIntChannelID == 0) {
			gIntChannelID = CommUtils.getInt(context, "MAIN_CHANNEL");
		}
		
		if (gSubIntVersionID == 0) {
			gSubIntVersionID = CommUtils.getInt(context, "SUB_CHANNEL");
		}
		
		if (TextUtils.isEmpty(gVersionTime)) {
			gVersionTime = CommUtils.getString(context, "BUILD_DATE");
		}
		
		if (TextUtils.isEmpty(gUmeng_appkey)) {
			gUmeng_appkey = CommUtils.getString(context, "UMENG_APPKEY");
		}
		
		if (TextUtils.isEmpty(gYJF_APP_KEY)) {
			gYJF_APP_KEY = CommUtils.getString(context, "YJF_APP_KEY");
		}

		// getVersion keeps a name that is already cached, so this loads it only the first time.
		gVersionInfo = getVersion(context);
		
		ScreenOrientation = getScreenOrientation(context);

		LogUtils.DebugLog("loc gIntChannelID=" + gIntChannelID +
				" " + gSubIntVersionID);
	}

	/**
	 * @param vTime the time to set
	 */
	public static void setVersionTime(String vTime) {
		// Takes effect only while no build date is cached; once one is set, later calls are
		// ignored.
		if (TextUtils.isEmpty(gVersionTime)) {
			gVersionTime = vTime;
		}
	}

	/**
	 * Without a context, the build date is the fifth "@"-separated part of the channel name and is
	 * parsed again on every call; for "7@2@5@9@x" it is "x". With a context, the cache is
	 * returned, and only an empty cache falls back to the BUILD_DATE value.
	 */
	public static String getVersionTime() {
		if (mContext == null) {
			// split("@")[4] throws when the channel name has fewer than five parts.
			gVersionTime = CommUtils.getChannelName().split("@")[4];
		}
		
		
		if ("".equals(gVersionTime)) {
			if (mContext != null) {
				gVersionTime = CommUtils.getString(mContext, "BUILD_DATE");
			}	
		}
		
		return gVersionTime;
	}
	
	/**
	 * @param sID the system id to set
	 */
	public static void setSysID(int sID) {
		gIntSysID = sID;
	}

	/**
	 * Same two-step lookup as getVersionTime, for part 0. Without a context, the channel name is
	 * parsed each time, and Integer.valueOf throws NumberFormatException on a non-numeric part.
	 * With a context, the cached ID is used and only a 0 triggers a read of MAIN_SYSTEM. For
	 * "7@2@5@9@x" this returns 7.
	 */
	public static int getSysID() {
		if (mContext == null) {
			gIntSysID = Integer.valueOf(CommUtils.getChannelName().split("@")[0]);
		}
		
		
		if (gIntSysID == 0) {
			if (mContext != null) {
				gIntSysID = CommUtils.getInt(mContext, "MAIN_SYSTEM");
			}
		}

		return gIntSysID;
	}
	
	/**
	 * @param vID the version id to set
	 */
	public static void setVersionID(int vID) {
		gIntVersionID = vID;
	}
	
	/**
	 * Part 1 of the channel name, or else MAIN_VERSION; for "7@2@5@9@x" that is 2.
	 */
	public static int getVersionID() {
		if (mContext == null) {
			gIntVersionID = Integer.valueOf(CommUtils.getChannelName().split("@")[1]);
		}
		
		if (gIntVersionID == 0) {
			if (mContext != null) {
				CommUtils.getChannelName();
				gIntVersionID = CommUtils.getInt(mContext, "MAIN_VERSION");
			}
		}

		return gIntVersionID;
	}
	
	/**
	 * @param cID the channel id to set
	 */
	public static void setChannelID(int cID) {
		gIntChannelID = cID;
	}
	
	/**
	 * Part 2 of the channel name, or else MAIN_CHANNEL; for "7@2@5@9@x" that is 5.
	 */
	public static int getChannelID() {
		if (mContext == null) {
			gIntChannelID = Integer.valueOf(CommUtils.getChannelName().split("@")[2]);
		}
		
		if (gIntChannelID == 0) {
			if (mContext != null) {
				gIntChannelID = CommUtils.getInt(mContext, "MAIN_CHANNEL");
			}
		}

		return gIntChannelID;
	}
	
	/**
	 * @param subVID the sub version id to set
	 */
	public static void setSubVersionID(int subVID) {
		gSubIntVersionID = subVID;
	}
	
	/**
	 * Part 3 of the channel name, or else SUB_CHANNEL; for "7@2@5@9@x" that is 9.
	 */
	public static int getSubVersionID() {
		if (mContext == null) {
			gSubIntVersionID = Integer.valueOf(CommUtils.getChannelName().split("@")[3]);
		}
		
		if (gSubIntVersionID == 0) {
			if (mContext != null) {
				gSubIntVersionID = CommUtils.getInt(mContext, "SUB_CHANNEL");
			}
		}

		return gSubIntVersionID;
	}

	public static String gVersionInfo = "";
	public static String gVersionCode = "";
	/**
	 * Positions of each identifier in the "@"-separated channel name, matching the literal indexes
	 * 0 to 4 that the getters above use.
	 */
	public static int sIntSysID = 0;
	public static int sIntVersionID = 1;
	public static int sIntChannelID = 2;
	public static int sSubIntVersionID = 3;
	public static int sVersionDate = 4;

	/**
	 * Fills gVersionInfo on first use when a context exists; without one, it returns whatever is
	 * cached, which may be empty.
	 */
	public static String getVersionInfo() {
		if (gVersionInfo.equals("") && (mContext != null))
			gVersionInfo = getVersion(mContext);
		return gVersionInfo;
	}

	/**
	 * Reads this package's versionName through PackageManager. Any failure leaves the cache empty,
	 * so the next call tries again.
	 */
	public static String getVersion(Context context) {
		if (TextUtils.isEmpty(gVersionInfo)) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						context.getPackageName(), 0);
				gVersionInfo = info.versionName;

			} catch (Exception e) {
				LogUtils.PST(e);
				gVersionInfo = "";
			}
		}
		return gVersionInfo;
	}

	public static String getVersionCode() {
		if (gVersionCode.equals("") && (mContext != null))
			gVersionCode = getVersionCode(mContext);
		return gVersionCode;
	}

	/**
	 * versionCode is turned into a string by concatenation, so 12 becomes "12". On failure the
	 * cache stays empty and is retried on the next call.
	 */
	public static String getVersionCode(Context context) {
		if (TextUtils.isEmpty(gVersionCode)) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						context.getPackageName(), 0);
				gVersionCode = "" + info.versionCode;

			} catch (Exception e) {
				LogUtils.PST(e);
				gVersionCode = "";
			}
		}
		return gVersionCode;
	}

	// -----------文件文件夹配置----------------
	// 欢迎页文件
	public final static String gWelcomeFile = "welcome.dat";
	// 欢迎页文件(关联网页)
	public final static String gWelcomeAdFile = "welcomead.dat";
	// 欢迎页GIF文件
	public final static String gGifWelcomeFile = "welcome.gif";
	// 播放时的gif动画文件
	public final static String gPlayGifFile = "gPlayGifFile.gif";
	// 随机用户自定义电台配置文件
	public final static String gDefineRadioFile = "defineradio.dat";
	// 用户创建电台列表
	public final static String gUserRadioFile = "radiolocal.dat";
	// 本地收藏夹
	public final static String gFavorateFile = "fvrt.dat";
	public final static String gFavorateFileOL = "fvrtol.dat";
	public final static String gFavorateFile_Program = "fvrt_program.dat";
	public final static String gFavorateFileOL_Program = "fvrtol_program.dat";
	public final static String gFavorateFile_Album = "fvrt_album.dat";
	public final static String gFavorateFileOL_Album = "fvrtol_album.dat";
	
	// 协议缓存目录
	public static final String ProtocolCachePath = "protocol";
	public final static String gApplicationName = "NetRadio.apk";
	/**
	 * Prefix for the welcome and play file paths below. They join it by plain concatenation, so it
	 * must end with a separator; while it is still empty, those paths are bare file names.
	 */
	public static String gFilePath = "";
	public static String gMyFilePath;
	
	// 记录最近一次清除缓存数据时间的文件
	public final static String gLastClearCacheTime = "LastClearCacheTime.dat";
	
	/**
	 * 获取欢迎页文件路径
	 * 
	 * @return
	 */
	public static String getWelcomePath() {
		// Welcome.FIRST_RUN() is inserted between the folder prefix and the welcome file name.
		return gFilePath + Welcome.FIRST_RUN() + gWelcomeFile;
	}

	/**
	 * 获取欢迎页GIF文件路径
	 * 
	 * @return
	 */
	public static String getWelcomeGifPath() {
		return gFilePath + gGifWelcomeFile;
	}
	
	public static String getplayGIFPath() {
		return gFilePath + gPlayGifFile;
	}

	/**
	 * 获取欢迎页广告闪屏的图片文件路径
	 * 
	 * @return
	 */
	public static String getWelcomeAdPicPath() {
		return gFilePath + gWelcomeAdFile;
	}

	// ---------------SD卡目录---------------
	public final static String UpdateFile = "Update";
	public static String gFileFolder = null;
	public static String gFileFolderUpImage = null;
	public static String gFileFolderDownImage = null;
	public static String gFileFolderAudio = null;
	public static String gFileFolderAudioPack = null;
	public static String gFileFolderHistoryPlay = null;
	public static String gFileFolderAudioAD = null;
	public static String gFileFolderRecommend = null;
	
	public static String getAppBaseFolder() {
		return (getScreenOrientation()? "SolteTro" : "SolteTroPad");
	}

	// 协议
	public static String gFileProtocolCachePath = null;

	public static boolean Play_allAlbumOrNot = false;


	/**
	 * Device and SIM values are cached after the first non-empty read; an empty result is read
	 * again on the next call.
	 */
	private static String gImei = "";
	private static String gImei2 = "";
	private static String gImsi = "";
	private static String gPhoneNumber = "";
	public static int needProxy = 0;
	public static String simType = "";
	
	public static int protocolHandlerCount = 0;
	public static int protocolActivityCount = 0;
	
	/**
	 * Prefers the ANDROID_ID setting and falls back to the telephony device ID from getImei2 only
	 * when that setting is empty.
	 */
	public static String getImei()
	{
		if (TextUtils.isEmpty(gImei) && (mContext != null))
		{
			gImei = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);  
			if(TextUtils.isEmpty(gImei)){
				gImei = getImei2();
			}
		}
    	
		return gImei;
	}
	
	public static String getImei2()
	{
		// Without a context nothing is read, and the cached value, possibly empty, is returned.
		if (TextUtils.isEmpty(gImei2) && (mContext != null))
		{
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			gImei2 = telephonyManager.getDeviceId();
		}
    	
		return gImei2;
	}
	
	public static String getImsi()
	{
		// Shares gImsi with getMNC, getMCC and getOperatorsType, so whichever of them runs first
		// fills it for the rest.
		if (TextUtils.isEmpty(gImsi) && (mContext != null))
		{
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			gImsi = telephonyManager.getSubscriberId();
		}
    	
		return gImsi;
	}

	public static String getPhoneNumber()
	{
		if (TextUtils.isEmpty(gPhoneNumber) && (mContext != null))
		{
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			gPhoneNumber = telephonyManager.getLine1Number();
		}
		
		return gPhoneNumber;
	}
	
	public static int gWifi = 0;
	public static final String ENCODE_GBK = "gbk";
	public static final String ENCODE_UTF = "utf-8";

	/**
	 * Hidden web views started by startHideWebView, oldest first.
	 */
	private static ArrayList<WebView> webViews = new ArrayList<WebView>();

	public static int BitmapInSampleSize = -1;
	
	// 内存较小的设备使用RGB_565以节省内存
	private static Bitmap.Config getBitmapConfig()
	{
		// The memory class is the per-app heap limit in megabytes. Below 128, for example 64,
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB
		// instead of 4 MB.
		Bitmap.Config result;
		if (null != mContext)
		{
			ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
           int memoryClass = activityManager.getMemoryClass();
			if(memoryClass < 128) 
				result = Bitmap.Config.RGB_565;
			else
				result = Bitmap.Config.ARGB_8888;
		}
		else
		{
			result = Bitmap.Config.ARGB_8888;
		}
		return result;
	}
	
	//检索页刷新推荐页面
	public static boolean mRefreshRecommendList = false;
	//判断睡眠计时器线程是否正在运行
	public static boolean mRunning=false;
	public static boolean mRunningPushManager = false;
	public static boolean mRunningUmengManager = false;

	public static boolean isCheckStopTimer = false;
	
	/**
	 * Each option getter from here on builds its options on the first call and caches them in its
	 * static field. The bitmap format chosen by getBitmapConfig at that moment is therefore kept
	 * for the rest of the process.
	 */
	public static DisplayImageOptions getCategoryOption() { //栏目默认图
		if (categoryOption == null) {
			categoryOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_category) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_category) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_category) // 设置图片加载/解码过程中错误时候显示的图片
			.bitmapConfig(getBitmapConfig())
			.cacheInMemory(true) //是否缓存到内存
			.cacheOnDisk(true) // 是否缓存到硬盘
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build();
		}
		return categoryOption;
	}

	/**
	 * Returns the radio options object itself, so album and radio images share one placeholder and
	 * one cache setting.
	 */
	public static DisplayImageOptions getAlbumOption() { //专辑/频道默认图
		return getRadioOption();
	}
	
	public static DisplayImageOptions getRadioOption() { //专辑/频道默认图
		if (radioOption == null) {
			radioOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_radio) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_radio) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_radio) // 设置图片加载/解码过程中错误时候显示的图片
			.bitmapConfig(getBitmapConfig())
			.cacheInMemory(true) //是否缓存到内存
			.cacheOnDisk(true) // 是否缓存到硬盘
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build();
		}
		return radioOption;
	}
	
    /**
     * Returns the play-bar options; the context matters only if those options have not been built
     * yet.
     */
    public static DisplayImageOptions getAlbumRoundOption(Context mContext) { //圆角专辑图
    	return getPlayStateOption(mContext);
	}

    public static DisplayImageOptions getDjOption() { //DJ默认图
    	if (djOption == null) {
    		djOption = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.default_dj) // 设置图片下载期间显示的图片
    		.showImageForEmptyUri(R.drawable.default_dj) // 设置图片Uri为空或是错误的时候显示的图片
    		.showImageOnFail(R.drawable.default_dj) // 设置图片加载/解码过程中错误时候显示的图片
    		.cacheInMemory(true) //是否缓存到内存
    		.bitmapConfig(getBitmapConfig())
    		.cacheOnDisk(true) // 是否缓存到硬盘
    		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
    		.displayer(new RoundedBitmapDisplayer((int) 1000))
    		.build();
    	}
    	return djOption;
    }
    
    public static DisplayImageOptions getAlbumHeadOption() { //临时收藏专辑顶部图片
    	if (albumHeadOption == null) {
    		albumHeadOption = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.list_header_image) // 设置图片下载期间显示的图片
    		.showImageForEmptyUri(R.drawable.list_header_image) // 设置图片Uri为空或是错误的时候显示的图片
    		.showImageOnFail(R.drawable.list_header_image) // 设置图片加载/解码过程中错误时候显示的图片
    		.bitmapConfig(getBitmapConfig())
    		.cacheInMemory(true) //是否缓存到内存
    		.cacheOnDisk(true) // 是否缓存到硬盘
    		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
    		.build();
    	}
    	return albumHeadOption;
    }
    
    public static DisplayImageOptions getDjHeadOption() { //临时收藏栏目顶部图片
    	if (djHeadOption == null) {
    		djHeadOption = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.dj_head_image) // 设置图片下载期间显示的图片
    		.showImageForEmptyUri(R.drawable.dj_head_image) // 设置图片Uri为空或是错误的时候显示的图片
    		.showImageOnFail(R.drawable.dj_head_image) // 设置图片加载/解码过程中错误时候显示的图片
    		.bitmapConfig(getBitmapConfig())
    		.cacheInMemory(true) //是否缓存到内存
    		.cacheOnDisk(true) // 是否缓存到硬盘
    		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
    		.build();
    	}
    	return djHeadOption;
    }
    
    public static DisplayImageOptions getSecHeadOption() { //幻灯片默认图
    	if (secHeadOption == null) {
    		secHeadOption = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.default_slide) // 设置图片下载期间显示的图片
    		.showImageForEmptyUri(R.drawable.default_slide) // 设置图片Uri为空或是错误的时候显示的图片
    		.showImageOnFail(R.drawable.default_slide) // 设置图片加载/解码过程中错误时候显示的图片
    		.cacheInMemory(true) //是否缓存到内存
    		.bitmapConfig(getBitmapConfig())
    		.cacheOnDisk(true) // 是否缓存到硬盘
    		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
    		.build();
    	}
    	return secHeadOption;
    }
    
    public static DisplayImageOptions getPlayImageOption() { //播放页默认图
    	if (playImageOption == null) {
    		playImageOption = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.playpage01) // 设置图片下载期间显示的图片
    		.showImageForEmptyUri(R.drawable.playpage01) // 设置图片Uri为空或是错误的时候显示的图片
    		.showImageOnFail(R.drawable.playpage01) // 设置图片加载/解码过程中错误时候显示的图片
    		.cacheInMemory(true) //是否缓存到内存
    		.bitmapConfig(getBitmapConfig())
    		.cacheOnDisk(true) // 是否缓存到硬盘
    		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
    		.build();
    	}
    	return playImageOption;
    }
    
    public static DisplayImageOptions getPlayStateOption(Context mContext) { //播放条默认图（圆角）
    	if (playStateOption == null) {
    		playStateOption = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.playbar_defualt) // 设置图片下载期间显示的图片
    		.showImageForEmptyUri(R.drawable.playbar_defualt) // 设置图片Uri为空或是错误的时候显示的图片
    		.showImageOnFail(R.drawable.playbar_defualt) // 设置图片加载/解码过程中错误时候显示的图片
    		.cacheInMemory(true) //是否缓存到内存
    		.bitmapConfig(getBitmapConfig())
    		.cacheOnDisk(true) // 是否缓存到硬盘
    		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
    		.displayer(new RoundedBitmapDisplayer((int) CommUtils.dip2px(mContext, 3.0F)))
    		.build();
    	}
    	return playStateOption;
    }
    
    public static DisplayImageOptions getEmptyOption(Context mContext) { //空白和白色背景默认图
    	if (emptyImageOption == null) {
			// Unlike most options here, this one sets neither cacheInMemory nor cacheOnDisk, so
			// both stay at the builder's defaults.
			emptyImageOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.comm_white) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.comm_white) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.comm_white) // 设置图片加载/解码过程中错误时候显示的图片
			.bitmapConfig(getBitmapConfig())
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build();
    	}
    	return emptyImageOption;
    }
    
    public static DisplayImageOptions playBackOption;
    public static DisplayImageOptions getPlayBackOption(Context mContext) { //播放页背景默认图
       	if (playBackOption == null) {
    		// Like the empty-image options, this leaves both cache flags at the builder's
    		// defaults.
    		playBackOption = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.newplay_mainpage_background) // 设置图片下载期间显示的图片
    		.showImageForEmptyUri(R.drawable.newplay_mainpage_background) // 设置图片Uri为空或是错误的时候显示的图片
    		.showImageOnFail(R.drawable.newplay_mainpage_background) // 设置图片加载/解码过程中错误时候显示的图片
    		.bitmapConfig(getBitmapConfig())
    		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
    		.build();
    	}
    	return playBackOption;
    }
	
	//------------------移动MNC编号-----------------------
	/**
	 * 国际移动用户识别码（IMSI）共15 位，其结构如下： MCC+MNC+MSIN
	 * 
	 * MCC：Mobile Country Code，移动国家代码，中国的为460； MNC：Mobile Network
	 * Code，移动网络号码，中国移动的为00,02中国联通为01,中国电信则为03。中国铁通也为00； MSIN：Mobile Subscriber
	 * Identification Number，移动用户识别码，采用等长11位数字构成。唯一地识别国内GSM
	 * 移动通信网中移动客户。 其中MNC=00和02的是中国移动的，01是联通，03是电信
	 * 
	 * @return
	 */
	public static String getMNC() {
		String str = "";
		try {
			// Loads gImsi if it is still empty, then takes characters 3 and 4, so
			// "123456789012345" gives "45". An IMSI of five characters or fewer gives "", and a
			// null IMSI makes length() throw, which the catch turns into the same empty result.
			if ((TextUtils.isEmpty(gImsi) && (mContext != null))) // 如果已经缓存则使用缓存数据
			{
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				gImsi = telephonyManager.getSubscriberId();
			}
			if (gImsi.length() > 5) {
				str = gImsi.substring(3, 5);
			}
		} catch (Exception e) {

		}
		return str;
	}
	
	public static String getMCC() {
		String str = "";
		try {
			// Takes the first three characters under the same rules as getMNC, so
			// "123456789012345" gives "123".
			if ((TextUtils.isEmpty(gImsi) && (mContext != null))) // 如果已经缓存则使用缓存数据
			{
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				gImsi = telephonyManager.getSubscriberId();
			}
			if (gImsi.length() > 5) {
				str = gImsi.substring(0, 3);
			}
		} catch (Exception e) {

		}
		return str;
	}
	
	
	// --------------运营商类型------------------
	public static String getOperatorsType() {
		String type = "unknow";
		try {
			// Matches the IMSI against four five-digit MCC+MNC prefixes, two of which map to the
			// same name. An empty IMSI, any other prefix or a thrown exception leaves "unknow".
			if ((TextUtils.isEmpty(gImsi) && (mContext != null))) // 如果已经缓存则使用缓存数据
			{
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				gImsi = telephonyManager.getSubscriberId();
			}
			if (gImsi.length() > 0) {
				if (gImsi.startsWith("46000") || gImsi.startsWith("46002")) {
					type = "China Mobile";
				} else if (gImsi.startsWith("46001")) {
					type = "China Unicom";
				} else if (gImsi.startsWith("46003")) {
					type = "China Telecom";
				}
			}
		} catch (Exception e) {
		}
		return type;
	}
	// -----------获取当前手机制式-----------
	/**
	 * 
	 * @return 0: 无 1: GSM 2: CDMA 3: SIP
	 */
	public static int getNetType() {
		int mobileType = 0;
		try {
			if (mContext != null) {
				TelephonyManager mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				mobileType = mTelephonyManager.getPhoneType();
			}
		} catch (Exception e) {
		}
		return mobileType;
	}
	
	
	// --------------基站定位信息--------------------
	public static int getLAC() {
		int lac = -1;
		try {
			if (mContext != null) {
				TelephonyManager mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// A GSM location yields its location area code; any other location is cast to CDMA
				// and yields its network ID. If that cast fails or no location is returned, the
				// exception is caught and -1 is returned.
				CellLocation cell = mTelephonyManager.getCellLocation();
				if (cell instanceof GsmCellLocation) {
					lac = ((GsmCellLocation) cell).getLac();
				} else {
					lac = ((CdmaCellLocation) cell).getNetworkId();
				}
			}
		} catch (Exception e) {
		}
		return lac;
	}
	
	public static int getCID() {
		int cellId = -1;
		try {
			if (mContext != null) {
				TelephonyManager mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Same branching as getLAC, using the GSM cell ID or the CDMA base station ID,
				// with -1 on any exception.
				CellLocation cell = mTelephonyManager.getCellLocation();
				if (cell instanceof GsmCellLocation) {
					cellId = ((GsmCellLocation) cell).getCid();
				} else {
					cellId = ((CdmaCellLocation) cell).getBaseStationId();
				}
			}
		} catch (Exception e) {
		}
		return cellId;
	}
	
	public static String getNeighborLAC() {
		String lacString = "";
		try {
			if (mContext != null) {
				TelephonyManager mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				List<NeighboringCellInfo> infos = mTelephonyManager
						.getNeighboringCellInfo();
				// Appends each neighbouring cell's LAC followed by "|", so two cells with LACs 10
				// and 20 give "10|20|". No neighbours, no context or any exception give "".
				for (NeighboringCellInfo info : infos) {
					int lac = info.getLac();
					lacString += lac + "|";
				}
			}
		} catch (Exception e) {
		}

		return lacString;
	}
	
	public static String getNeighborCID() {
		String cid = "";
		try {
			if (mContext != null) {
				TelephonyManager mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				List<NeighboringCellInfo> infos = mTelephonyManager
						.getNeighboringCellInfo();
				// Same "|"-terminated format as getNeighborLAC, but with each neighbour's cell ID.
				for (NeighboringCellInfo info : infos) {
					int lac = info.getCid();
					cid += lac + "|";
				}
			}
		} catch (Exception e) {
		}

		return cid;
	}
	
	public static String getNeighboRSSI() {
		String rssi = "";
		try {
			if (mContext != null) {
				TelephonyManager mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				List<NeighboringCellInfo> infos = mTelephonyManager
						.getNeighboringCellInfo();
				// Same "|"-terminated format, with each neighbour's signal strength as getRssi
				// reports it.
				for (NeighboringCellInfo info : infos) {
					int lac = info.getRssi();
					rssi += lac + "|";
				}
			}
		} catch (Exception e) {
		}
		return rssi;
	}
	
	// ----------------SSID和MAC 无线AP信息--------------
	public static String getSSID() {
		String ssidString = "";
		try {
			if (mContext != null) {
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				// The Wi-Fi getters down to getLinkSpeed each read the current connection info;
				// they return their initial value when there is no context or when the call
				// throws.
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				ssidString = wifiInfo.getSSID();
			}
		} catch (Exception e) {
		}
		return ssidString;
	}
	
	public static String getBSSID() {
		String bssid = "";
		try {
			if (mContext != null) {
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				bssid = wifiInfo.getBSSID();
			}
		} catch (Exception e) {
		}
		return bssid;
	}
	
	public static String getMAC() {
		String mac = "";
		try {
			if (mContext != null) {
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				mac = wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
		}
		return mac;
	}
	
	// ------------------wlan接口信息-----------------
	public static int getWlanRssi() {
		int rssi = -1;
		try {
			if (mContext != null) {
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				rssi = wifiInfo.getRssi();
			}
		} catch (Exception e) {
		}
		return rssi;
	}
	
	public static int getLinkSpeed() {
		int speed = -1;
		try {
			if (mContext != null) {
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				speed = wifiInfo.getLinkSpeed();
			}
		} catch (Exception e) {
		}
		return speed;
	}
	
	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}
	
	public static String getWlanIP() {
		String ip = "";
		try {
			if (mContext != null) {
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ipAddress = wifiInfo.getIpAddress();
				ip = intToIp(ipAddress);

			}
		} catch (Exception e) {
		}
		return ip;
	}
	
	public static String long2ip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}
	
	public static String getmaskIp() {
		String netmaskIpS = "";
		try {
			if (mContext != null) {
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo di = wifiManager.getDhcpInfo();
				long netmaskIpL = di.netmask;
				netmaskIpS = long2ip(netmaskIpL);
			}
		} catch (Exception e) {
		}
		return netmaskIpS;
	}
	
	public static String getgateWay() {
		String getwayIpS = "";
		try {
			if (mContext != null) {
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo di = wifiManager.getDhcpInfo();
				long getewayIpL = di.gateway;
				getwayIpS = long2ip(getewayIpL);

			}
		} catch (Exception e) {
		}
		
		return getwayIpS;
	}
	
	public static String getDNS() {
		String dns = "";
		try {
			if (mContext != null) {
				
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo di = wifiManager.getDhcpInfo();
				int dns1 = di.dns1;
				int dns2 = di.dns2;
				dns = intToIp(dns1) + "|" + intToIp(dns2);

			}
		} catch (Exception e) {
		}
		return dns;

	}
	
	public static String getDHCPIP() {
		String dhcp = "";
		try {
			if (mContext != null) {
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo di = wifiManager.getDhcpInfo();
				// Takes the address from the DHCP info, whereas getWlanIP takes it from the
				// connection info.
				dhcp = intToIp(di.ipAddress);

			}
		} catch (Exception e) {
		}
		
		return dhcp;
	}

	
	
	// -----------------------启动/关闭后台页面-------------------
	public static synchronized void startHideWebView(String url, Context context)
	{
		if (webViews == null)
			webViews = new ArrayList<WebView>();
		LogUtils.DebugLog("startHideWebView in " + webViews.size());
		WebView webView = CommUtils.getWebView(context);
		webViews.add(webView);
		webView.loadUrl(CommUtils.addCommonParameter2Url(url));
		if (webViews.size() > 3)
		{
			webViews.get(0).destroy();
			webViews.remove(0);
		}
		LogUtils.DebugLog("startHideWebView out " + webViews.size());
	}
	
	
	/**
	 * Destroys every kept view and empties the list. The list object itself remains, so
	 * startHideWebView can add to it again.
	 */
	public static synchronized void releaseWebView()
	{
		if (webViews != null)
		{
			for (int i = 0; i < webViews.size(); ++i)
			{
				WebView webV = webViews.get(i);
				if (webV != null)
					webV.destroy();
			}
			webViews.clear();
		}
	}
	
	/**
	 * These feature checks read gSubIntVersionID directly and never load it. Until
	 * setIntChannelIDCode or setSubVersionID has run it is 0, and all three return true.
	 */
	public static boolean supportWifiPower()
	{
		boolean result = true;
		if (gSubIntVersionID == 5110)
			result = false;
		return result;
	}
	
	public static boolean supportUpdataVersion()
	{
		boolean result = true;
		if (gSubIntVersionID == 5109)
			result = false;
		return result;
	}
	
	/**
	 * False for four listed sub-channel IDs and true for any other value, including an unloaded 0.
	 */
	public static boolean supportRecommend()
	{
		boolean result = true;
		if (gSubIntVersionID == 5103 || 
				gSubIntVersionID == 5106 ||
				gSubIntVersionID == 5109 ||
				gSubIntVersionID == 5105)
			result = false;
		return result;
	}
	
	//ActivityManager
	public ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Recreates the list after closeAllActivity has nulled it, so activities added after a close
	 * are tracked again.
	 */
	public void addActivity(Activity a)
	{
		if(activityList != null)
			activityList.add(a);
		else
		{
			activityList = new ArrayList<Activity>();
			activityList.add(a);
		}
	}
	public void removeActivity(Activity a)
	{
		if(a != null && activityList!= null)
			activityList.remove(a);
	}
	
	/**
	 * Finishes each tracked activity that is not already finishing, then drops the list. Removal
	 * calls that arrive afterwards find a null list and do nothing.
	 */
	public void closeAllActivity()
	{
		if(activityList != null)
		{
			for(int i = 0;i < activityList.size(); i++)
			{
				Activity a = activityList.get(i);
				if(a != null && !a.isFinishing())
					a.finish();
			}
			activityList.clear();
			activityList = null;
		}
	}
	
	// -----------------------图片显示-------------------
	public static void display(ImageView imageView, String uri)
	{
		// Uses the loader's default options set in initImageLoader, with the album placeholder.
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
	
	public static void display(ImageView imageView, String uri, int imageWidth, int imageHeight)
	{
		// Always uses the play-page options, whatever size values are passed.
		ImageLoader.getInstance().displayImage(uri, imageView, getPlayImageOption());
	}
	
	public static void display(ImageView imageView, String uri, int type, Handler handler)
	{
		// Type 2 shows the image with the DJ options and their rounded corners; any other type
		// uses the loader defaults. In both cases a null imageView is skipped.
		if (type == 2)
		{
			if (imageView != null)
				ImageLoader.getInstance().displayImage(uri, imageView, getDjOption());
		}
		else if (imageView != null)
		{
			ImageLoader.getInstance().displayImage(uri, imageView);
		}
	}
	
	public static void display(ImageView imageView, String uri, Bitmap loadingBitmap)
	{
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
	
	public static void displayNODefualtImage(ImageView imageView, String uri, int type, Handler handler, int resId)
	{
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
	
	public static void display(ImageSwitcher imageView, String uri, int imageWidth, int imageHeight, Boolean isCache)
	{
	}
	
	public static void display(ImageSwitcher playView, String url)
	{
	}
	
	public static void downImage(ArrayList<String> urlList, String string, int normalBitmap, Handler mHandler)
	{
	}
	
	// 暂停/恢复图片加载
	public static void pauseWork(boolean b)
	{
		Log.d("ImageLoader", "pauseWork" + b);
		// Pause and resume act on the shared ImageLoader instance, so every screen's image loading
		// is affected, not only the caller's.
		if (b)
			ImageLoader.getInstance().pause();
		else
			ImageLoader.getInstance().resume();
	}
	
	 /**
	  * Reacts only to disconnections; onConnected does nothing.
	  */
	 class MyConnectionListener implements EMConnectionListener {
		 @Override
	        public void onConnected() {
	        }

	        /**
	         * Acts only when both the error code and the system ID match. getSysID may read the ID
	         * at this point if it is still 0.
	         */
	        @Override
	        public void onDisconnected(final int error) {
	        	
	        	// -1014: 账号在其他设备登录
	        	if (error == -1014 && getSysID() == 8997) {
		        	// 回到主页面并标记冲突
	        		Intent intent = new Intent(SolteTroApplication.mContext, SolteTroMainActivity.class);
			       	// Needed to start an activity from a context that is not an activity, such as
			       	// this Application.
			       	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	// Passed as a boolean extra named conflict, for the main activity to read.
		        	intent.putExtra("conflict", true);
		        	startActivity(intent);
		        	ExceptionHandler.saveExceptionToFile("优听启动", "app auto start");
	 	        }
	        }
	 }
	 
		/**
		 * Scans the running processes for the given pid and returns that process's name only if
		 * the name is an installed package. Otherwise getApplicationInfo throws, the catch moves
		 * on to the next process, and with no other match the method returns null.
		 */
		private String getAppName(int pID) {
			String processName = null;
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			List l = am.getRunningAppProcesses();
			Iterator i = l.iterator();
			PackageManager pm = this.getPackageManager();
			while (i.hasNext()) {
				ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
						.next());
				try {
					if (info.pid == pID) {
						// 进程名不是已安装应用的包名时抛出异常，继续查找
						pm.getApplicationLabel(pm
								.getApplicationInfo(info.processName,
										PackageManager.GET_META_DATA));
						processName=info.processName;
						return processName;
					}
				} catch (Exception e) {
				}
			}
			return processName;
		}

}
