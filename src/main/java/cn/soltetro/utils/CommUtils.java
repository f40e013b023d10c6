package cn.soltetro.utils;

import InternetRadio.all.QQBind;
import InternetRadio.all.R;
import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AdTypeData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.SyncCollectionPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.protocol.UserInfoData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.model.Status;
import com.weibo.net.WeiboUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具：程序配置、请求公共参数、屏幕与网络、文字与时间格式、提示框、退出、登录框、
 * 用户注册信息、收藏电台的排序与同步等。
 */
public class CommUtils {

	// 推荐页等的刷新间隔（毫秒），调试时改为 1 分钟
	public static long REFRESH_TIMER_OUT = 10 * 60 * 1000;
	// 评论区的像素设定
	public static int PIXELS_Defined = 0;

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * 与服务器的时间差：lastTime 最后一次取得服务器时间的本地时刻，offTime 服务器时间减本地时间（毫秒）
	 */
	public static class GTD {
		/**
		 * Server time is local time plus offTime: with offTime 1500 the server runs 1.5 s ahead.
		 */
		public long lastTime = 0;
		public long offTime = 0;
	}

	public static GTD getGTD(Context context) {
		// context is not read. The values are NetUtils's statics as they are at call time.
		GTD gtd = new GTD();
		gtd.lastTime = NetUtils.sLastTime;
		gtd.offTime = NetUtils.sOffTime;
		return gtd;
	}

	// ---------------- 程序配置（AndroidManifest 的 meta-data） ----------------

	/**
	 * 程序 meta-data 中 name 的值（数字也转成文字），没有时返回 ""
	 */
	public static String getString(Context context, String name) {
		// Android stores numeric meta-data values as numbers, so toString turns them back into
		// text.
		Object v = getMetaData(context, name);
		return v == null ? "" : v.toString();
	}

	/**
	 * 程序 meta-data 中 name 的整数值，没有或不是数字时返回 0
	 */
	public static int getInt(Context context, String name) {
		Object v = getMetaData(context, name);
		// Numbers come back as numbers; text values are parsed after trimming, e.g. " 12 " gives
		// 12.
		if (v instanceof Number)
			return ((Number) v).intValue();
		if (v != null) {
			try {
				return Integer.parseInt(v.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	private static Object getMetaData(Context context, String name) {
		if (context == null || name == null)
			return null;
		// Any lookup failure is logged and treated as absent.
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				return ai.metaData.get(name);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return null;
	}

	/**
	 * 渠道名 "系统@版本@渠道@子渠道@编译日期"。有 context 时取自 meta-data，
	 * 否则读 Welcome 保存的 channel/channel.txt。
	 */
	public static String getChannelName() {
		Context c = SolteTroApplication.mContext;
		if (c != null) {
			String date = getString(c, "BUILD_DATE");
			// A missing number becomes 0 and a missing date becomes "0", e.g. "1@2@3@0@0".
			return getInt(c, "MAIN_SYSTEM") + "@" + getInt(c, "MAIN_VERSION") + "@" + getInt(c, "MAIN_CHANNEL") + "@"
					+ getInt(c, "SUB_CHANNEL") + "@" + (TextUtils.isEmpty(date) ? "0" : date);
		}
		try {
			// Reached only while SolteTroApplication.mContext is null.
			File f = new File(FileUtils.getAppBasePath() + "channel" + File.separator + "channel.txt");
			if (f.exists()) {
				String s = new String(readFile(f), "utf-8").trim();
				// A file with fewer than five "@" fields is ignored, e.g. "1@2@3".
				if (s.split("@").length >= 5)
					return s;
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return "0@0@0@0@0";
	}

	// ---------------- 请求公共参数 ----------------

	// URL 编码（UTF-8）
	public static String ToEncoder(String s) {
		if (s == null)
			return "";
		try {
			// Spaces become "+", as in form encoding. A failed encode returns the text unchanged.
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * 公共参数（未加密）："sys=..&ver=..&chl=..&sub=..&vnm=..&vcd=..&bdt=..&dev=..&ims=..&mdl=..&osv=..&scr=..&net=..&usr=.."，
	 * 各值已 URL 编码
	 */
	public static String GetCommonParameter() {
		Context c = SolteTroApplication.mContext;
		String dev = "";
		String ims = "";
		// A failure leaves dev or ims empty instead of losing the whole parameter string.
		try {
			dev = SolteTroApplication.getImei();
		} catch (Exception e) {
		}
		try {
			ims = SolteTroApplication.getImsi();
		} catch (Exception e) {
		}
		StringBuilder sb = new StringBuilder();
		appendPara(sb, "sys", "" + SolteTroApplication.getSysID());
		appendPara(sb, "ver", "" + SolteTroApplication.getVersionID());
		appendPara(sb, "chl", "" + SolteTroApplication.getChannelID());
		appendPara(sb, "sub", "" + SolteTroApplication.getSubVersionID());
		appendPara(sb, "vnm", SolteTroApplication.getVersionInfo());
		appendPara(sb, "vcd", SolteTroApplication.getVersionCode());
		appendPara(sb, "bdt", SolteTroApplication.getVersionTime());
		appendPara(sb, "dev", dev);
		appendPara(sb, "ims", ims);
		appendPara(sb, "mdl", Build.MODEL);
		appendPara(sb, "osv", Build.VERSION.RELEASE);
		appendPara(sb, "scr", getScreenWidth() + "x" + getScreenHeight());
		// Without an application context, the network field is sent empty.
		appendPara(sb, "net", c == null ? "" : CheckNetworkType(c));
		appendPara(sb, "usr", getUserName());
		return sb.toString();
	}

	private static void appendPara(StringBuilder sb, String key, String value) {
		// '&' goes only between pairs, e.g. "sys=1&ver=2", never in front.
		if (sb.length() > 0)
			sb.append('&');
		sb.append(key).append('=').append(ToEncoder(value));
	}

	/**
	 * 把参数串 "a=1&b=2" 编成一个参数 "para=<UTF-8 字节的 URL 安全 Base64，无填充、不换行>"
	 */
	public static String GetEncryptPara(String params) {
		byte[] bytes;
		try {
			// URL_SAFE uses '-' and '_' and NO_PADDING drops '='. "a=1" (3 bytes) gives
			// "para=YT0x", and 4 bytes give 6 characters instead of 8.
			bytes = (params == null ? "" : params).getBytes("UTF-8");
		} catch (Exception e) {
			bytes = params.getBytes();
		}
		return "para=" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public static String GetCommonParameterAndEncrypt() {
		return GetEncryptPara(GetCommonParameter());
	}

	// 公共参数加上调用者的参数 ext（"a=1&b=2"，可为空）后编码
	public static String GetCommonParameterAndEncrypt(String ext) {
		String p = GetCommonParameter();
		// ext is joined after the common pairs, so its keys come last.
		if (!TextUtils.isEmpty(ext))
			p = p + "&" + ext;
		return GetEncryptPara(p);
	}

	// 在网页地址后加上编码后的公共参数
	public static String addCommonParameter2Url(String url) {
		if (TextUtils.isEmpty(url))
			return url;
		// Joins with '&' when the address already has a query, otherwise with '?'.
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + GetCommonParameterAndEncrypt();
	}

	// ---------------- 屏幕 ----------------

	private static int sScreenWidth = 0;
	private static int sScreenHeight = 0;

	public static void initScreenSize() {
		initScreenSize(SolteTroApplication.mContext);
	}

	public static void initScreenSize(Context context) {
		if (context == null)
			return;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
	}

	public static int getScreenWidth() {
		// 0 means not read yet. Without an application context it stays 0 and is retried on every
		// call.
		if (sScreenWidth == 0)
			initScreenSize();
		return sScreenWidth;
	}

	public static int getScreenHeight() {
		if (sScreenHeight == 0)
			initScreenSize();
		return sScreenHeight;
	}

	// {宽, 高}
	public static int[] getScreenSize() {
		return new int[] { getScreenWidth(), getScreenHeight() };
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 11dp at density 1.5 is 16.5 and gives 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		// Same rounding: 17px at density 1.5 is 11.33 and gives 11.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// ---------------- 网络 ----------------

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that is active but not yet connected counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isConnect(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isConnectWifi(Context context) {
		return isWifi(context);
	}

	public static boolean isConnectGPRS(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	// "wifi"、"mobile"、其他网络的类型名（小写），没有网络时 "none"
	public static String CheckNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected())
			return "none";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return "mobile";
		// Other types report their own name, e.g. "ethernet". The "" + guards against a null name.
		return ("" + info.getTypeName()).toLowerCase();
	}

	// ---------------- 存储与文件 ----------------

	public static boolean HaveSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 设置并建立程序在存储上的各目录
	 */
	public static void InitSD() {
		String base = FileUtils.getAppBasePath();
		// getAppBasePath ends with a separator; dropping that character gives the folder the
		// sub-folders hang from.
		String folder = base.substring(0, base.length() - 1);
		SolteTroApplication.gFileFolder = folder;
		SolteTroApplication.gFileFolderUpImage = makeFolder(folder, "UpImage");
		SolteTroApplication.gFileFolderDownImage = makeFolder(folder, "DownImage");
		SolteTroApplication.gFileFolderAudio = makeFolder(folder, "Audio");
		SolteTroApplication.gFileFolderAudioPack = makeFolder(folder, "AudioPack");
		SolteTroApplication.gFileFolderHistoryPlay = makeFolder(folder, "HistoryPlay");
		SolteTroApplication.gFileFolderAudioAD = makeFolder(folder, "AudioAD");
		SolteTroApplication.gFileFolderRecommend = makeFolder(folder, "Recommend");
		SolteTroApplication.gFileProtocolCachePath = makeFolder(folder, SolteTroApplication.ProtocolCachePath);
	}

	private static String makeFolder(String parent, String name) {
		File f = new File(parent, name);
		if (!f.exists())
			f.mkdirs();
		// The path is returned even if mkdirs fails.
		return f.getAbsolutePath();
	}

	/**
	 * 程序文件路径：gFilePath 为程序目录（以分隔符结尾），gMyFilePath 为内部 files 目录
	 */
	public static void Init() {
		SolteTroApplication.gFilePath = FileUtils.getAppBasePath();
		Context c = SolteTroApplication.mContext;
		if (c != null)
			SolteTroApplication.gMyFilePath = c.getFilesDir().getAbsolutePath() + File.separator;
	}

	/**
	 * 以分隔符结尾时建立该目录，否则建立上级目录和该空文件
	 */
	public static void makesureFileExist(String path) {
		if (TextUtils.isEmpty(path))
			return;
		File f = new File(path);
		if (path.endsWith(File.separator)) {
			f.mkdirs();
			return;
		}
		File parent = f.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		try {
			if (!f.exists())
				f.createNewFile();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	// 把文字写入程序目录下 channel/fileName
	public static void saveToSDCard(String fileName, String content) throws Exception {
		File dir = new File(FileUtils.getAppBasePath() + "channel");
		if (!dir.exists())
			dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			out.write(content.getBytes("utf-8"));
		} finally {
			out.close();
		}
	}

	// 文件或目录（含子目录）的总字节数
	public static double getDocumentSize(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		// listFiles gives null for an unreadable folder, which then adds 0.
		double size = 0;
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list)
				size += getDocumentSize(f);
		}
		return size;
	}

	// path 所在存储的可用字节数
	public static double getAvailableInternalMemorySize(String path) {
		File f = new File(path == null ? "" : path).getAbsoluteFile();
		// StatFs needs an existing path, so this walks up to the nearest existing parent. If none
		// exists, the data partition is used.
		while (f != null && !f.exists())
			f = f.getParentFile();
		if (f == null)
			f = Environment.getDataDirectory();
		try {
			StatFs stat = new StatFs(f.getPath());
			return (double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			LogUtils.PST(e);
			// -1 signals failure; convertFileSizeFromDouble turns it into "".
			return -1;
		}
	}

	// 字节数换成兆字节的文字（两位小数），不能换算时返回 ""
	public static String convertFileSizeFromDouble(double size) {
		if (size < 0 || Double.isNaN(size))
			return "";
		// Binary megabytes: 1572864 bytes gives "1.50".
		return new DecimalFormat("0.00").format(size / 1024 / 1024);
	}

	/**
	 * 把 assets 根目录下的 .txt 文件拷到程序目录（已有的不覆盖）
	 */
	public static void copyAllAssetsListFile(Context context) {
		try {
			String[] names = context.getAssets().list("");
			if (names == null)
				return;
			String base = FileUtils.getAppBasePath();
			for (String name : names) {
				// Only names at the assets root are listed; sub-folders are not walked.
				if (!name.endsWith(".txt"))
					continue;
				File out = new File(base + name);
				if (out.exists())
					continue;
				InputStream in = context.getAssets().open(name);
				FileOutputStream fos = new FileOutputStream(out);
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1)
					fos.write(buf, 0, len);
				fos.close();
				in.close();
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private static byte[] readFile(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				bos.write(buf, 0, len);
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	// ---------------- 数字与文字 ----------------

	// 整数对象，不是整数时为 0
	public static Integer IntegerObject(String s) {
		try {
			// Spaces around the digits are allowed. Anything else gives 0, e.g. "12a" gives 0,
			// unlike convert2int.
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return Integer.valueOf(0);
		}
	}

	public static String StringObject(int i) {
		return String.valueOf(i);
	}

	/**
	 * 取开头的整数（如 "10," 得 10，"123.aac" 得 123），没有数字时返回 0
	 */
	public static int convert2int(String s) {
		if (s == null)
			return 0;
		s = s.trim();
		int i = 0;
		boolean neg = false;
		if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
			neg = s.charAt(i) == '-';
			i++;
		}
		long v = 0;
		// The bound stops the long before it can overflow. Results are capped, e.g. "99999999999"
		// gives 2147483647 and "-12x" gives -12.
		while (i < s.length() && Character.isDigit(s.charAt(i)) && v <= Integer.MAX_VALUE) {
			v = v * 10 + (s.charAt(i) - '0');
			i++;
		}
		v = Math.min(v, Integer.MAX_VALUE);
		return (int) (neg ? -v : v);
	}

	// 取开头的小数（如 "10.5" 得 10.5），没有数字时返回 0
	public static double StringToDouble(String s) {
		if (s == null)
			return 0;
		s = s.trim();
		int end = 0;
		// Takes the longest run of number characters, then shortens it until it parses: "1.5-2"
		// fails, "1.5-" fails, then "1.5" gives 1.5.
		while (end < s.length() && "+-.0123456789".indexOf(s.charAt(end)) >= 0)
			end++;
		for (; end > 0; end--) {
			try {
				return Double.parseDouble(s.substring(0, end));
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	// 去掉所有空白（含全角空格）
	public static String TrimString(String s) {
		if (s == null)
			return "";
		// Java's \s does not match U+3000, so the ideographic space is listed separately.
		return s.replaceAll("[\\s\u3000]", "");
	}

	// str 中是否含有 sub（不分大小写）
	public static boolean existIgnoreCase(String str, String sub) {
		if (str == null || sub == null)
			return false;
		return str.toLowerCase().indexOf(sub.toLowerCase()) >= 0;
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}

	public static boolean isHttpAddress(String url) {
		if (url == null)
			return false;
		String s = url.trim().toLowerCase();
		return s.startsWith("http://") || s.startsWith("https://");
	}

	// 可播放的电台地址：http/https/mms/mmsh/rtsp/rtmp 开头且带主机名
	public static boolean isUrl(String url) {
		// Needs at least one character that is not '/' or whitespace after "://". The match
		// ignores case.
		return url != null && url.trim().matches("(?i)(http|https|mms|mmsh|rtsp|rtmp)://[^\\s/]+.*");
	}

	// 服务器电台的 id 最长 6 位，更长的是用户自定义电台
	public static boolean isFromSrvRadio(String id) {
		return !TextUtils.isEmpty(id) && id.length() <= 6;
	}

	/**
	 * 显示用的数量：不足一万原样，万以上如 "1.2万"，亿以上如 "3.4亿"；不是数字时原样返回
	 */
	public static String getCount(String count) {
		if (TextUtils.isEmpty(count))
			return "";
		try {
			// Non-integer text, including "1.5", is returned unchanged.
			return formatCount(Long.parseLong(count.trim()));
		} catch (NumberFormatException e) {
			return count;
		}
	}

	public static String getCount(int count) {
		return formatCount(count);
	}

	private static String formatCount(long n) {
		// Negative values are also below 10000 and print as they are.
		if (n < 10000)
			return String.valueOf(n);
		// At most one decimal: 12345 gives "1.2万", 20000 gives "2万", 350000000 gives "3.5亿".
		DecimalFormat df = new DecimalFormat("0.#");
		if (n < 100000000)
			return df.format(n / 10000.0) + "万";
		return df.format(n / 100000000.0) + "亿";
	}

	// 朗读用的数量：完整的数字，没有时为 "0"
	public static String getCount1(String count) {
		if (TextUtils.isEmpty(count))
			return "0";
		try {
			return String.valueOf(Long.parseLong(count.trim()));
		} catch (NumberFormatException e) {
			return count;
		}
	}

	public static String getCount1(int count) {
		return String.valueOf(count);
	}

	// 去掉文件扩展名（"news.mp3" 得 "news"）
	public static String getDeleteExtraName(String name) {
		if (name == null)
			return "";
		int dot = name.lastIndexOf('.');
		// An extension is 1 to 4 letters or digits after a dot that is not first. ".mp3" and "Mr.
		// Smith" stay unchanged; "a.tar.gz" gives "a.tar".
		if (dot > 0 && name.length() - dot <= 5 && name.substring(dot + 1).matches("[A-Za-z0-9]+"))
			return name.substring(0, dot);
		return name;
	}

	/**
	 * 下载的回听节目名：去掉末尾的 "_时长" 和扩展名（"早新闻.aac_3600" 得 "早新闻"）
	 */
	public static String getBackPlayName(String name) {
		if (name == null)
			return "";
		int u = name.lastIndexOf('_');
		// The "_digits" tail is cut only when a dot comes before it, so "news_3600" stays as it
		// is.
		if (u > 0 && name.substring(u + 1).matches("\\d+") && name.substring(0, u).indexOf('.') > 0)
			name = name.substring(0, u);
		return getDeleteExtraName(name);
	}

	// 补足两位（"5" 得 "05"）
	public static String getDoubleTime(String s) {
		if (s == null)
			return "00";
		return s.length() < 2 ? "0" + s : s;
	}

	/**
	 * 秒数显示为 "分:秒" 或 "时:分:秒"；已是 "mm:ss" 形式的原样返回，没有时长时返回 ""
	 */
	public static String getTimeFormat(String duration) {
		if (TextUtils.isEmpty(duration))
			return "";
		// Text containing ':' is taken as already formatted.
		if (duration.indexOf(':') >= 0)
			return duration;
		int sec = convert2int(duration);
		if (sec <= 0)
			return "";
		// 3725 gives "1:02:05" and 65 gives "01:05". Zero or unreadable input gives "".
		int h = sec / 3600;
		int m = sec % 3600 / 60;
		int s = sec % 60;
		String ms = getDoubleTime("" + m) + ":" + getDoubleTime("" + s);
		return h > 0 ? h + ":" + ms : ms;
	}

	/**
	 * 时间（秒或毫秒数，或 "yyyy-MM-dd HH:mm:ss"/"yyyy-MM-dd HH:mm"/"yyyy-MM-dd"）的毫秒值，不能识别时返回 -1
	 */
	private static long parseTime(String time) {
		if (TextUtils.isEmpty(time))
			return -1;
		time = time.trim();
		if (time.matches("\\d+")) {
			long v = Long.parseLong(time);
			// Up to 10 digits counts as seconds; longer counts as milliseconds.
			return time.length() <= 10 ? v * 1000 : v;
		}
		// Longest pattern first: SimpleDateFormat ignores trailing text, so "yyyy-MM-dd" alone
		// would accept a full timestamp and drop its time.
		String[] formats = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String f : formats) {
			try {
				return new SimpleDateFormat(f).parse(time).getTime();
			} catch (ParseException e) {
			}
		}
		return -1;
	}

	// 多久以前："5分钟前"、"3小时前"、"2天前"，一个月以上为日期；不能识别时返回 ""
	public static String getTimeAgoDisplay(String time, Context context) {
		long t = parseTime(time);
		if (t <= 0)
			return "";
		// Future times count as 0 and show "1分钟前". 90 minutes gives "1小时前".
		long diff = Math.max(0, System.currentTimeMillis() - t);
		if (diff < 3600000L)
			return Math.max(1, diff / 60000) + "分钟前";
		if (diff < 86400000L)
			return diff / 3600000 + "小时前";
		// 30 days or more shows the date instead.
		if (diff < 30 * 86400000L)
			return diff / 86400000 + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
	}

	// 评论时间："HH:mm"（今天）、"昨天 HH:mm"、"MM-dd HH:mm"（今年）或 "yyyy-MM-dd"；不能识别时原样返回
	public static String getTimeDisplay(String time, Context context) {
		long t = parseTime(time);
		if (t <= 0)
			return time == null ? "" : time;
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		boolean sameYear = now.get(Calendar.YEAR) == c.get(Calendar.YEAR);
		// The day-of-year difference only means something within one year, hence the sameYear
		// checks.
		int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
		if (sameYear && days == 0)
			return new SimpleDateFormat("HH:mm").format(new Date(t));
		if (sameYear && days == 1)
			return "昨天 " + new SimpleDateFormat("HH:mm").format(new Date(t));
		if (sameYear)
			return new SimpleDateFormat("MM-dd HH:mm").format(new Date(t));
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
	}

	// 当天的分钟数，time 为 "HH:mm"
	private static int minuteOfDay(String time) throws ParseException {
		Calendar c = Calendar.getInstance();
		// "07:30" gives 450. Any other shape throws ParseException to the caller.
		c.setTime(new SimpleDateFormat("HH:mm").parse(time.trim()));
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	private static int nowMinute() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/**
	 * 现在是否在节目时间 start 到 end（"HH:mm"）之间；end 不大于 start 时节目跨过午夜
	 */
	public static boolean isCurrentTimeBetween(String start, String end) throws ParseException {
		int s = minuteOfDay(start);
		int e = minuteOfDay(end);
		int now = nowMinute();
		// End is exclusive. 22:00 to 02:00 covers 23:00 and 01:00 but not 03:00. Equal start and
		// end count as the whole day.
		if (e > s)
			return now >= s && now < e;
		return now >= s || now < e;
	}

	// 节目（"HH:mm" 到 "HH:mm"）今天是否已播完；跨午夜的节目今天还没播完
	public static boolean isCurrentTimeAfter(String start, String end) throws ParseException {
		int s = minuteOfDay(start);
		int e = minuteOfDay(end);
		// A show crossing midnight, or with equal start and end, is never reported as finished.
		return e > s && nowMinute() >= e;
	}

	// 正在播出的节目的位置，没有时为 0
	public static int getCurrentProgramIndex(List<ProgramData> list) {
		if (list == null)
			return 0;
		for (int i = 0; i < list.size(); i++) {
			try {
				// Entries with unreadable times are skipped, and the first match wins.
				if (isCurrentTimeBetween(list.get(i).start_time, list.get(i).end_time))
					return i;
			} catch (Exception e) {
			}
		}
		// Also 0 when nothing matches, so this cannot be told apart from the first entry.
		return 0;
	}

	// 幻灯片的辅助功能说明
	public static String getCDString(int type, String hint) {
		String s;
		switch (type) {
		case 2:
			s = "点击进入电台";
			break;
		case 3:
			s = "点击进入节目";
			break;
		case 4:
			s = "点击进入主播";
			break;
		case 5:
			s = "点击进入节目";
			break;
		case 6:
			s = "点击进入专辑";
			break;
		case 7:
			s = "点击进入单曲";
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			s = "点击播放";
			break;
		case 12:
		case 13:
		case 14:
			s = "点击打开网页";
			break;
		default:
			s = "点击进入";
			break;
		}
		return s + (hint == null ? "" : hint);
	}

	// sb 中 [start, end) 的文字放大为 size（sp）
	public static CharSequence getBigText(StringBuilder sb, int start, int end, int size) {
		SpannableString ss = new SpannableString(sb);
		// Bounds are clamped: start -3 becomes 0, end past the text becomes its length, and end
		// before start gives an empty span.
		start = Math.max(0, Math.min(start, ss.length()));
		end = Math.max(start, Math.min(end, ss.length()));
		// The true flag makes size a dp value, scaled by screen density.
		ss.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	// count 个条目每行 perLine 个时的行数
	public static int getLines(int count, int perLine) {
		if (perLine <= 0)
			return 0;
		// Rounds up: 7 items at 3 per line gives 3 lines. perLine of 0 or less gives 0.
		return (count + perLine - 1) / perLine;
	}

	public static String byteToString(byte[] bytes) {
		if (bytes == null)
			return "";
		try {
			return new String(bytes, "utf-8");
		} catch (Exception e) {
			return new String(bytes);
		}
	}

	// 图片转 PNG 字节（分享缩略图用）
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycle only after compress has read the pixels.
		if (needRecycle)
			bmp.recycle();
		return output.toByteArray();
	}

	// ---------------- 音频时长 ----------------

	/**
	 * ADTS 格式 AAC 文件的时长（秒）：数帧，每帧 1024 个采样
	 */
	public static int getAACDuration(String path) {
		// Ordered by the ADTS sampling-frequency index. Indexes 13 to 15 keep the rate from the
		// previous frame.
		final int[] rates = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(path, "r");
			long pos = 0;
			long frames = 0;
			int rate = 0;
			byte[] h = new byte[7];
			long len = f.length();
			while (pos + 7 <= len) {
				f.seek(pos);
				f.readFully(h);
				// Each ADTS frame starts with twelve 1 bits; the scan stops at the first position
				// that is not a frame header.
				if ((h[0] & 0xff) != 0xff || (h[1] & 0xf0) != 0xf0)
					break;
				int idx = (h[2] >> 2) & 0x0f;
				if (idx < rates.length)
					rate = rates[idx];
				// 13-bit frame length, including the 7-byte header, spread over bytes 3 to 5.
				int frameLen = ((h[3] & 0x03) << 11) | ((h[4] & 0xff) << 3) | ((h[5] & 0xe0) >> 5);
				// A length under the header size would not move pos forward, so the scan stops.
				if (frameLen < 7)
					break;
				frames++;
				pos += frameLen;
			}
			// Each frame holds 1024 samples: 4307 frames at 44100 Hz give 100 s, rounded down. The
			// rate comes from the last frame read.
			return rate > 0 ? (int) (frames * 1024 / rate) : 0;
		} catch (Exception e) {
			LogUtils.PST(e);
			return 0;
		} finally {
			try {
				if (f != null)
					f.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * FLV 文件的时长（秒）：最后一个 tag 的时间戳
	 */
	public static int getFlvDuration(String path) {
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(path, "r");
			long len = f.length();
			// 9-byte header plus the first 4-byte PreviousTagSize, then at least one 11-byte tag
			// header with its own 4-byte size.
			if (len < 13 + 15)
				return 0;
			f.seek(len - 4);
			// The last 4 bytes hold the size of the final tag, read unsigned.
			long prevSize = f.readInt() & 0xffffffffL;
			if (prevSize < 11 || prevSize > len - 4)
				return 0;
			// The tag starts at len - 4 - prevSize. Its timestamp begins 4 bytes in, after the
			// type and data size.
			f.seek(len - 4 - prevSize + 4);
			byte[] t = new byte[4];
			f.readFully(t);
			// FLV stores the low 24 bits first; the last byte is the extension holding the top 8
			// bits.
			long ms = ((t[3] & 0xffL) << 24) | ((t[0] & 0xffL) << 16) | ((t[1] & 0xffL) << 8) | (t[2] & 0xffL);
			// Milliseconds down to whole seconds, e.g. 3599999 gives 3599.
			return (int) (ms / 1000);
		} catch (Exception e) {
			LogUtils.PST(e);
			return 0;
		} finally {
			try {
				if (f != null)
					f.close();
			} catch (Exception e) {
			}
		}
	}

	// ---------------- 界面 ----------------

	public static void showToast(Context context, String msg) {
		if (context != null)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		if (context != null)
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void autoAdjustSetText(TextView tv, String text, int width) {
		autoAdjustSetText(tv, text, width, 0);
	}

	/**
	 * 设置文字，maxSize（sp，0 为不改）为最大字号；width 大于 0 时缩小字号（最小 10sp）直到一行放得下
	 */
	public static void autoAdjustSetText(TextView tv, String text, int width, int maxSize) {
		if (tv == null)
			return;
		tv.setText(text);
		// maxSize is set before measuring, so getTextSize starts from it.
		if (maxSize > 0)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxSize);
		if (width <= 0 || TextUtils.isEmpty(text))
			return;
		// The 10sp floor, in pixels for this screen.
		float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, tv.getResources().getDisplayMetrics());
		// A copy, so shrinking while measuring never changes the view's own paint.
		Paint paint = new Paint(tv.getPaint());
		float size = tv.getTextSize();
		paint.setTextSize(size);
		while (size > min && paint.measureText(text) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		// size is in pixels, hence COMPLEX_UNIT_PX. Text that still does not fit stops at the 10sp
		// floor.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	// 解码过的图片资源，按资源 id 缓存
	private static final java.util.HashMap<Integer, Bitmap> sImageCache = new java.util.HashMap<Integer, Bitmap>();

	/**
	 * 用缓存的图片设置 ImageView；不是位图的资源（如 XML 图形）直接设置
	 */
	public static void setCacheImageResource(Context context, ImageView iv, int resId) {
		if (iv == null)
			return;
		Bitmap bmp;
		// Bitmaps stay cached for the life of the process; a recycled one is decoded again.
		synchronized (sImageCache) {
			bmp = sImageCache.get(resId);
			if (bmp == null || bmp.isRecycled()) {
				bmp = BitmapFactory.decodeResource(context.getResources(), resId);
				if (bmp != null)
					sImageCache.put(resId, bmp);
			}
		}
		if (bmp != null)
			iv.setImageBitmap(bmp);
		else
			iv.setImageResource(resId);
	}

	public static void setViewBackgroundResource(View v, int resId) {
		if (v != null)
			v.setBackgroundResource(resId);
	}

	// type 2 为主播圆形头像，其他为默认图片设置
	public static void SetImage(ImageView iv, String url, int type) {
		SolteTroApplication.display(iv, url, type, null);
	}

	public static void SetImage(ImageView iv, String url, int width, int height) {
		SolteTroApplication.display(iv, url, width, height);
	}

	public static void setImage(ImageView iv, String url, DisplayImageOptions options) {
		if (iv != null)
			ImageLoader.getInstance().displayImage(url, iv, options);
	}

	// 解码图片资源（按 SolteTroApplication.BitmapInSampleSize 缩小）
	public static Bitmap getImageResource(Context context, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 drops alpha and halves the memory per pixel, so transparent parts render opaque.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// Clamped so a zero or negative setting decodes at full size.
		opts.inSampleSize = Math.max(1, SolteTroApplication.BitmapInSampleSize);
		return BitmapFactory.decodeResource(context.getResources(), resId, opts);
	}

	/**
	 * 本地图片文件（欢迎页、广告图）；ad_pic_no 为解码的图片，文件不存在或不能解码时为 null
	 */
	public static AdTypeData getLocalFileBitmap(String path) {
		AdTypeData data = new AdTypeData();
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = Math.max(1, SolteTroApplication.BitmapInSampleSize);
			// null when decoding fails.
			data.ad_pic_no = BitmapFactory.decodeFile(path, opts);
		}
		return data;
	}

	// 后台加载网页用的 WebView
	public static WebView getWebView(Context context) {
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}

	public static boolean isKeyguardLock(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}

	public static boolean isPackagePresent(String packageName, PackageManager pm) {
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------- 退出 ----------------

	private static void closeAllActivity(Activity activity) {
		if (activity.getApplication() instanceof SolteTroApplication)
			((SolteTroApplication) activity.getApplication()).closeAllActivity();
	}

	/**
	 * 退出界面：关闭程序的所有页面（播放不停）
	 */
	public static void Exit(Activity activity) {
		// Playback is not touched here; exitApp stops it first.
		closeAllActivity(activity);
		if (!activity.isFinishing())
			activity.finish();
	}

	/**
	 * 退出程序：停止播放，清除通知，关闭所有页面
	 */
	public static void exitApp(Activity activity) {
		try {
			// Errors from stop are logged so the exit still goes on.
			PlayManager.getInstance().stop();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll clears every notification this app posted.
		if (nm != null)
			nm.cancelAll();
		SolteTroApplication.mRunning = false;
		Exit(activity);
	}

	/**
	 * 锁屏时依次打开的页面结束后，关闭这些页面
	 */
	public static void clear(Activity activity) {
		Exit(activity);
	}

	// 回到桌面，程序在后台运行
	public static void startHome(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	// 退出确认：退出、后台运行或取消
	public static void showExitProgramDialog(final Activity activity) {
		PlayManager pm = PlayManager.getInstance();
		// Paused counts as not playing, so the shorter message is shown.
		boolean playing = !pm.isStop() && !pm.isPause();
		new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage(playing ? "正在播放，退出将停止播放，确定退出吗？" : "确定退出吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitApp(activity);
					}
				}).setNeutralButton("后台运行", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startHome(activity);
					}
				}).setNegativeButton("取消", null).show();
	}

	// 用系统分享发送正在收听的内容
	public static void onClickShare(Activity activity) {
		String title = PlayManager.getInstance().getPlayTitle();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? "推荐一个好听的网络收音机"
				: "我正在收听《" + title + "》");
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}

	// ---------------- 线程优先级 ----------------

	public static void setThreadPriorityLow() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	}

	public static void setThreadPriorityNormal() {
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
	}

	public static void setThreadPrioritySecHigh() {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 1);
	}

	// ---------------- 登录框 ----------------

	/**
	 * 登录提示框：显示 msg，"QQ登录" 用 QQ 帐号登录
	 */
	public static void LoginDialog(final Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		((TextView) view.findViewById(R.id.prompt)).setText(msg);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.login_dialog_title)
				.setView(view).setNegativeButton(R.string.login_dialog_cancel, null).create();
		view.findViewById(R.id.qq_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loginByQQ(context);
			}
		});
		dialog.show();
	}

	/**
	 * QQ 登录，取 QQ 昵称、头像后用 QQ 的 token 和 openid 登录到服务器
	 */
	private static void loginByQQ(Context context) {
		// Only a BaseFragmentActivity can start the login; any other context does nothing.
		if (!(context instanceof BaseFragmentActivity))
			return;
		final BaseFragmentActivity activity = (BaseFragmentActivity) context;
		Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
		tencent.login(activity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// A response that is not JSON is treated as empty, which fails the check below.
				JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
				final String token = json.optString("access_token");
				final String openid = json.optString("openid");
				if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid)) {
					showToast(activity, "登录失败");
					return;
				}
				final UserManager um = UserManager.getInstance();
				um.openid = openid;
				um.qqtoken = token;
				UserInfo info = new UserInfo(activity, QQAuth.createInstance(QQ_APP_ID,
						activity.getApplicationContext()).getQQToken());
				info.getUserInfo(new IUiListener() {
					@Override
					public void onComplete(Object r) {
						if (r instanceof JSONObject) {
							JSONObject p = (JSONObject) r;
							um.head = p.optString("figureurl_qq_2");
							if (TextUtils.isEmpty(um.head))
								um.head = p.optString("figureurl_qq_1");
							um.qqName = p.optString("nickname");
							// Any gender other than "男" is stored as "female".
							um.sex = "男".equals(p.optString("gender")) ? "male" : "female";
						}
						loginToServer(activity, token, openid);
					}

					@Override
					public void onError(UiError e) {
						// Profile errors and cancels still log in, only without the nickname and
						// photo.
						loginToServer(activity, token, openid);
					}

					@Override
					public void onCancel() {
						loginToServer(activity, token, openid);
					}
				});
			}

			@Override
			public void onError(UiError e) {
				showToast(activity, "登录失败");
			}

			// A cancelled login shows nothing.
			@Override
			public void onCancel() {
			}
		});
	}

	private static void loginToServer(final BaseFragmentActivity activity, String token, String openid) {
		SharedPreferences sp = activity.getSharedPreferences("SolteTro", Context.MODE_PRIVATE);
		// The flag is written before the server answers and stays set if the login fails.
		sp.edit().putBoolean("qqLogin", true).commit();
		// Binds to the calling thread's Looper, so this must run on a thread that has one.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1330) {// 登录成功
					UserManager um = UserManager.getInstance();
					ArrayList<UserInfoData> list = um.getLoginPageData();
					if (list != null) {
						um.setUserInfoData(list);
						if (list.size() > 0) {
							UserInfoData d = list.get(0);
							PrefUtils.setPrefString(activity, "userName", d.register_name);
							WriteRegisterINFO(d.register_name, d.resister_password, "0", "0", "1");
							writeHuanXinINFO(d.chatroom_username, d.chatroom_password, "0", "0", "1");
						}
					}
					um.setLogin(true);
					um.setMyLoginByThird(true);
					um.setQQLogin(true);
					um.setLoginByThird(true);
					activity.getApplicationContext().sendBroadcast(new Intent("android.login.action.state"));
					showToast(activity, "登录成功");
					// 再绑定QQ：上传QQ的token
					ActivityUtils.startActivity(activity, QQBind.class);
				} else if (msg.what == 1331) {// 登录失败
					showToast(activity, "登录失败");
				}
			}
		};
		UserManager.getInstance().userLoginByThirdParty(sp, handler, activity, "qq", token, openid);
	}

	// ---------------- 用户注册信息 ----------------

	private static String[] readInfo(String name) {
		Object o = ObjectUtils.loadObjectData(FileUtils.getAppBasePath() + name);
		// Missing or wrongly typed data acts as five empty entries.
		return o instanceof String[] ? (String[]) o : new String[5];
	}

	private static String infoAt(String name, int index) {
		String[] info = readInfo(name);
		// Out-of-range or null entries read as "".
		return index < info.length && info[index] != null ? info[index] : "";
	}

	/**
	 * 保存登录的用户名、密码及三个标记（程序目录下 register.dat），全为空串即清除
	 */
	public static void WriteRegisterINFO(String name, String password, String flag1, String flag2, String flag3) {
		ObjectUtils.saveObjectData(new String[] { name, password, flag1, flag2, flag3 },
				FileUtils.getAppBasePath() + "register.dat");
	}

	// 保存聊天帐号（huanxin.dat），格式同 WriteRegisterINFO
	public static void writeHuanXinINFO(String name, String password, String flag1, String flag2, String flag3) {
		ObjectUtils.saveObjectData(new String[] { name, password, flag1, flag2, flag3 },
				FileUtils.getAppBasePath() + "huanxin.dat");
	}

	public static String getUserName() {
		return infoAt("register.dat", 0);
	}

	public static String getUserPassword() {
		return infoAt("register.dat", 1);
	}

	public static String getHXUserName() {
		return infoAt("huanxin.dat", 0);
	}

	public static String getHXUserPassword() {
		return infoAt("huanxin.dat", 1);
	}

	// 关注服务器给的微博好友（逗号分隔的 id）
	public static void add_idol(String ids) {
		new WeiboUtils(SolteTroApplication.mContext).friendships_create(ids, null);
	}

	/**
	 * 从微博取用户的昵称、头像、性别，成功时发 okWhat（Bundle: screen_name、profile_image_url、sex），否则发 failWhat
	 */
	public static void getWeiboScreenName(Context context, final String token, final String uid,
			final Handler handler, final int okWhat, final int failWhat) {
		new Thread() {
			public void run() {
				// Starts as the failure message, so every path sends exactly one message.
				Message msg = handler.obtainMessage(failWhat);
				byte[] data = NetUtils.GetHttpData("https://api.weibo.com/2/users/show.json?access_token="
						+ ToEncoder(token) + "&uid=" + ToEncoder(uid), 10000, false);
				try {
					if (data != null) {
						JSONObject jo = new JSONObject(byteToString(data));
						if (jo.has("screen_name")) {
							Bundle b = new Bundle();
							b.putString("screen_name", jo.optString("screen_name"));
							b.putString("profile_image_url", jo.optString("profile_image_url"));
							// Only "m" maps to male.
							b.putString("sex", "m".equals(jo.optString("gender")) ? "male" : "female");
							msg.what = okWhat;
							msg.setData(b);
						}
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 下载第三方头像存为程序目录下 UpImage/userhead.jpg，并把头像地址报给服务器（upUserPhoto）
	 */
	public static void DownAndUpFile(final String url, BaseFragmentActivity activity) {
		// activity is not read. An empty address does nothing.
		if (TextUtils.isEmpty(url))
			return;
		new Thread() {
			public void run() {
				byte[] data = NetUtils.GetHttpData(url, 10000, true);
				if (data == null)
					return;
				try {
					File dir = new File(FileUtils.getAppBasePath() + "UpImage");
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(new File(dir, "userhead.jpg"));
					out.write(data);
					out.close();
					// Reports the original address, not the saved file.
					NetUtils.getHttpDataUsePost(AppServerUtils.getInstance().getServerIpFromServer(),
							"api/ServiceCenter.do", "action=upUserPhoto&"
									+ GetCommonParameterAndEncrypt("uph=" + ToEncoder(url)) + "&format=json", 10000, 1);
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		}.start();
	}

	// 微博按 id 从新到旧排序
	public static void WeiboSort(ArrayList<Status> list) {
		if (list == null)
			return;
		Collections.sort(list, new Comparator<Status>() {
			public int compare(Status a, Status b) {
				long x = idOf(a);
				long y = idOf(b);
				// Compares instead of subtracting, so long ids cannot overflow. Ids that are not
				// numbers count as 0 and sort last.
				return x < y ? 1 : (x > y ? -1 : 0);
			}
		});
	}

	private static long idOf(Status s) {
		try {
			return Long.parseLong(s.getId());
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------- 收藏电台 ----------------

	// 收藏同步的消息：7 开始，6 完成（重新读列表），8 未登录不同步，9 网络错误
	private static Handler sFavorateHandler = null;

	public static void SetFavorateHandler(Handler handler) {
		sFavorateHandler = handler;
	}

	private static void sendFavorate(int what) {
		// A local copy, so a concurrent SetFavorateHandler(null) cannot clear it between the check
		// and the send.
		Handler h = sFavorateHandler;
		if (h != null)
			h.sendEmptyMessage(what);
	}

	/**
	 * 在后台与服务器同步收藏：上传本地的增删，再并入服务器的列表，结果发给 SetFavorateHandler 的 handler
	 */
	public static void SyncCheck(Context context) {
		syncFavorate(context, 0);
	}

	// 合并本地与服务器的收藏
	public static void MergeFavorate() {
		syncFavorate(SolteTroApplication.mContext, 1);
	}

	// 以服务器的收藏为准
	public static void RenameFavorate() {
		syncFavorate(SolteTroApplication.mContext, 2);
	}

	// 以本地的收藏为准，传到服务器
	public static void RunUploadThread() {
		syncFavorate(SolteTroApplication.mContext, 3);
	}

	// mode 0 同步，1 合并，2 以服务器为准，3 以本地为准
	private static void syncFavorate(Context context, final int mode) {
		// The application context keeps the thread from holding on to an activity.
		final Context app = context.getApplicationContext();
		new Thread() {
			public void run() {
				// 7 is always sent first, then exactly one of 6, 8 or 9.
				sendFavorate(7);
				if (!UserManager.getInstance().isLogin()) {
					sendFavorate(8);
					return;
				}
				if (!isNetworkConnected(app)) {
					sendFavorate(9);
					return;
				}
				try {
					sendFavorate(favSync(DatabaseHelper.getInstance(app), mode) ? 6 : 9);
				} catch (Exception e) {
					LogUtils.PST(e);
					sendFavorate(9);
				}
			}
		}.start();
	}

	private static boolean favSync(DatabaseHelper db, int mode) throws JSONException {
		CollectionManager cm = CollectionManager.getInstance();
		// Mode 0 works only on rows with pending changes; the other modes use the full radio list.
		ArrayList<CollectionBean> local = mode == 0 ? cm.getActList(db, "radio") : favList(db);
		SyncCollectionPage page = new SyncCollectionPage();
		// 0、1 先上传本地的收藏，2、3 先取服务器的列表
		if (!page.load(mode < 2 ? favJson(local, mode == 1) : null))
			return false;
		if (mode == 3) {
			// 本地的都传上去，服务器上本地没有的删掉
			JSONArray a = favJson(local, true);
			for (RadioData r : page.mData) {
				if (favIndex(local, r.id) < 0)
					a.put(new JSONObject().put("id", r.id).put("act", "delete"));
			}
			if (!page.load(a))
				return false;
		}
		// 服务器上有、本地没有的加到本地；以服务器为准时删掉服务器上没有的
		ArrayList<CollectionBean> srv = new ArrayList<CollectionBean>();
		for (RadioData r : page.mData) {
			CollectionBean b = CollectionBean.convertRadio2CollectionBean(r);
			srv.add(b);
			// Rows added here are flagged "add". syncAction below clears that flag, so they are
			// not uploaded again.
			if (cm.isHaveCollection(db, b.rid) == CollectionManager.CollType.COLL_NOT_HAVE)
				cm.add(db, b, "add");
		}
		// Mode 2 only. In mode 0, local holds just the pending rows.
		for (int i = 0; mode == 2 && i < local.size(); i++) {
			if (favIndex(srv, local.get(i).rid) < 0)
				cm.delete(db, local.get(i).rid);
		}
		// Must run last, after all local adds, so nothing from this sync stays pending.
		cm.syncAction(db);
		return true;
	}

	// 上传的收藏 [{id,name,play_url,logo,act}]，add 为真时都记为 "add"
	private static JSONArray favJson(ArrayList<CollectionBean> list, boolean add) throws JSONException {
		JSONArray a = new JSONArray();
		// When add is true every entry is sent as "add"; otherwise each row's own act is sent.
		for (CollectionBean b : list)
			a.put(new JSONObject().put("id", b.rid).put("name", b.rne).put("play_url", b.rul)
					.put("logo", b.RadioLogo).put("act", add ? "add" : b.act));
		return a;
	}

	private static DatabaseHelper favDb() {
		return DatabaseHelper.getInstance(SolteTroApplication.mContext.getApplicationContext());
	}

	private static ArrayList<CollectionBean> favList(DatabaseHelper db) {
		ArrayList<CollectionBean> list = CollectionManager.getInstance().getCollList(db, "radio");
		return list == null ? new ArrayList<CollectionBean>() : list;
	}

	private static int favIndex(ArrayList<CollectionBean> list, String rid) {
		for (int i = 0; i < list.size(); i++) {
			if (rid.equals(list.get(i).rid))
				return i;
		}
		return -1;
	}

	// 按列表顺序保存收藏的位置
	private static void saveFavOrder(DatabaseHelper db, ArrayList<CollectionBean> list) {
		for (int i = 0; i < list.size(); i++)
			CollectionManager.getInstance().updateIndex(db, list.get(i).rid, i);
	}

	// 电台转成收藏条目，名称、地址取电台现在的值
	private static CollectionBean toCollectionBean(RadioItemBean bean) {
		CollectionBean cb = bean instanceof CollectionBean ? (CollectionBean) bean
				: CollectionBean.convertRadio2CollectionBean(bean.convert2RadioData());
		if (TextUtils.isEmpty(cb.rid))
			cb.rid = bean.ChannelID;
		if (TextUtils.isEmpty(cb.rtp))
			cb.rtp = "radio";
		cb.ChannelID = cb.rid;
		// Name and address always come from the radio's current Channel fields, even when bean is
		// already a CollectionBean.
		cb.name = bean.ChannelName;
		cb.rne = bean.ChannelName;
		cb.ename = bean.ChannelEnName;
		cb.url = bean.ChannelAddress;
		cb.rul = bean.ChannelAddress;
		return cb;
	}

	/**
	 * 加入收藏电台并放到最前；已收藏的只保存新的名称、地址，位置不变。失败返回负数
	 */
	public static int AddChanneltoFavorateFile(RadioItemBean bean) {
		DatabaseHelper db = favDb();
		CollectionBean cb = toCollectionBean(bean);
		// Checked before add, which would make the radio look already present.
		boolean had = favIndex(favList(db), cb.rid) >= 0;
		int ret = CollectionManager.getInstance().add(db, cb, "add");
		if (ret < 0)
			return ret;
		ArrayList<CollectionBean> list = favList(db);
		int i = favIndex(list, cb.rid);
		// A new row lands at the end. Moving it to the front and rewriting indexes 0..n-1 keeps
		// the others in order: with 4 old entries, the new one becomes 0 and the rest 1 to 4. i of
		// 0 means it is already first.
		if (!had && i > 0) {
			list.add(0, list.remove(i));
			saveFavOrder(db, list);
		}
		return 1;
	}

	/**
	 * 移除收藏电台（登录时记为删除以便同步）；移除了返回 1，不在收藏中返回 0
	 */
	public static int RemoveChannelfromFavorateFile(RadioItemBean bean) {
		DatabaseHelper db = favDb();
		CollectionBean cb = toCollectionBean(bean);
		if (favIndex(favList(db), cb.rid) < 0)
			return 0;
		// When logged in, the row is marked so the next sync tells the server. When logged out,
		// the row is removed.
		if (UserManager.getInstance().isLogin())
			CollectionManager.getInstance().add(db, cb, "delete");
		else
			CollectionManager.getInstance().delete(db, cb.rid);
		return 1;
	}

	// 移到最后；不在收藏中返回 -1
	public static int AddChanneltoBottom(RadioItemBean bean) {
		DatabaseHelper db = favDb();
		ArrayList<CollectionBean> list = favList(db);
		int i = favIndex(list, toCollectionBean(bean).rid);
		if (i < 0)
			return -1;
		// All indexes are rewritten 0..n-1 after the move.
		list.add(list.remove(i));
		saveFavOrder(db, list);
		return 1;
	}

	// 上移一位；已在最前返回 -1
	public static int UPfromFavorateFile(RadioItemBean bean) {
		return moveFavorate(bean, -1);
	}

	// 下移一位；已在最后返回 -1
	public static int DownfromFavorateFile(RadioItemBean bean) {
		return moveFavorate(bean, 1);
	}

	private static int moveFavorate(RadioItemBean bean, int step) {
		DatabaseHelper db = favDb();
		ArrayList<CollectionBean> list = favList(db);
		int i = favIndex(list, toCollectionBean(bean).rid);
		int j = i + step;
		if (i < 0 || j < 0 || j >= list.size())
			return -1;
		// Swaps with the neighbour: moving B up in [A, B, C] gives [B, A, C].
		list.add(j, list.remove(i));
		saveFavOrder(db, list);
		return 1;
	}

	/**
	 * 把旧版本的自定义电台文件（defineradio.dat）并入收藏，然后删除该文件
	 */
	@SuppressWarnings("unchecked")
	public static void checkAndMergeOldDefineRadio() {
		String path = FileUtils.getAppBasePath() + SolteTroApplication.gDefineRadioFile;
		Object o = ObjectUtils.loadObjectData(path);
		if (o instanceof List) {
			for (Object item : (List<Object>) o) {
				// Each merged radio goes to the front, so the file's last entry ends up first.
				if (item instanceof RadioItemBean)
					AddChanneltoFavorateFile((RadioItemBean) item);
			}
		}
		// Nothing is written when no data loaded, so the file is only cleared after a successful
		// read.
		if (o != null)
			ObjectUtils.saveObjectData(null, path);
	}

	// 收藏的原创节目（fvrt_program.dat），没有时为空
	@SuppressWarnings("unchecked")
	public static Vector<RadioItemBean> ReadFavorates_Program() {
		Object o = ObjectUtils.loadObjectData(FileUtils.getAppBasePath() + SolteTroApplication.gFavorateFile_Program);
		return o instanceof Vector ? (Vector<RadioItemBean>) o : new Vector<RadioItemBean>();
	}

	// 收藏的专辑（收藏库中的 album），ChannelID 为专辑 id
	public static Vector<RadioItemBean> ReadFavorates_Album() {
		Vector<RadioItemBean> v = new Vector<RadioItemBean>();
		ArrayList<CollectionBean> list = CollectionManager.getInstance().getCollList(favDb(), "album");
		if (list != null) {
			for (CollectionBean cb : list) {
				// toBean already copies rid into ChannelID; this covers an empty value.
				if (TextUtils.isEmpty(cb.ChannelID))
					cb.ChannelID = cb.rid;
				v.add(cb);
			}
		}
		return v;
	}

	// ---------------- 电台 ----------------

	// 默认电台（BaseFragmentActivity 存的 <系统>_radiolocal.dat），没有时为 null
	public static RadioListData getRadioData() {
		Object o = ObjectUtils.loadObjectData(SolteTroApplication.gFilePath + SolteTroApplication.getSysID() + "_"
				+ SolteTroApplication.gUserRadioFile);
		return o instanceof RadioListData ? (RadioListData) o : null;
	}

	/**
	 * 预约的电台：item 为 RadioItemBean，或其 JSON（键为 RadioItemBean 的字段名，如 Gson 所写）
	 */
	public static RadioItemBean GetRadioBean(Object item) {
		if (item instanceof RadioItemBean)
			return (RadioItemBean) item;
		if (!(item instanceof String) || TextUtils.isEmpty((String) item))
			return null;
		try {
			JSONObject jo = new JSONObject((String) item);
			RadioItemBean bean = new RadioItemBean();
			// getFields lists public fields, inherited ones included. Only String fields are
			// filled; the others keep their defaults.
			for (Field f : RadioItemBean.class.getFields()) {
				if (f.getType() == String.class && jo.has(f.getName()))
					f.set(bean, jo.optString(f.getName()));
			}
			return bean;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}

	// 定时播放的电台，没有 id 和地址时为 null
	public static RadioItemBean GetTimerRadioBean(Object item) {
		RadioItemBean bean = GetRadioBean(item);
		// At least one of an id or an address is needed to play the radio.
		if (bean == null || (TextUtils.isEmpty(bean.ChannelID) && TextUtils.isEmpty(bean.ChannelAddress)))
			return null;
		return bean;
	}

	// ---------------- 搜索 ----------------

	/**
	 * 搜索请求：stp 类型（radio/album/dj/chapter），kwd 关键字，sta 起始位置（每页 10 条）
	 */
	public static UploadSearchData setUploadSearchData(String type, String kwd, int start) {
		UploadSearchData data = new UploadSearchData();
		data.stp = type;
		data.kwd = kwd;
		data.sta = String.valueOf(start);
		return data;
	}
}
