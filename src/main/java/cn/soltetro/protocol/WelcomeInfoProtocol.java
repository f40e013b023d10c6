package cn.soltetro.protocol;

import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欢迎页信息和闪屏广告。The ad picture is fetched into
 * SolteTroApplication.getWelcomeAdPicPath() before the ok message.
 */
public class WelcomeInfoProtocol extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 470;
	public static final int MSG_WHAT_FAIL = 471;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 472;

	private static final String PREF_PIC_URL = "welcome_ad_pic_url";

	public ArrayList<WelcomeAd> mData;

	public WelcomeInfoProtocol(Object upData, Handler handler, BaseFragmentActivity activity) {
		super(null, upData, handler, activity);
		if (mData == null) {
			mData = new ArrayList<WelcomeAd>();
		}
	}

	// Welcome shows the ad only on the ok message, so an unchanged answer must not turn into
	// not-changed: no cache.
	@Override
	public boolean supportCacheFile() {
		return false;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getActionName() {
		return "getWelcomeInfo";
	}

	@Override
	public String getExtParam(Object o) {
		return "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<WelcomeAd> ret = new ArrayList<WelcomeAd>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = JsonUtils.getJsonArray(array, i);
			WelcomeAd ad = new WelcomeAd();
			ad.show_type = JsonUtils.getInt(jo, "show_type");
			ad.title = JsonUtils.getString(jo, "title");
			ad.welcome_message = JsonUtils.getString(jo, "welcome_message");
			ad.welcome_click = JsonUtils.getString(jo, "welcome_click");
			ad.pic_url = JsonUtils.getString(jo, "pic_url");
			ret.add(ad);
		}
		return ret;
	}

	/**
	 * o must not be null, since size() is called on it. Only the first ad's picture is fetched,
	 * and that happens here, inside setData.
	 */
	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<WelcomeAd>) o;
		if (mData.size() > 0) {
			savePicture(mData.get(0).pic_url);
		}
	}

	/**
	 * 闪屏广告，没有时为null
	 */
	public WelcomeAd getWelcomeAd() {
		return (mData != null && mData.size() > 0) ? mData.get(0) : null;
	}

	// Downloads the picture once per url (never on the UI thread).
	private void savePicture(String picUrl) {
		// Returns at once on the main looper, because the download below waits on the network.
		if (TextUtils.isEmpty(picUrl) || Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		String path = SolteTroApplication.getWelcomeAdPicPath();
		Context context = SolteTroApplication.mContext;
		// The download is skipped only when the stored url matches and the file still exists; a
		// deleted file is fetched again.
		if (picUrl.equals(PrefUtils.getPrefString(context, PREF_PIC_URL, "")) && new File(path).exists()) {
			return;
		}
		byte[] data = NetUtils.GetHttpData(picUrl, 10000, false);
		// A null or empty answer leaves both the old file and the stored url untouched.
		if (data == null || data.length == 0) {
			return;
		}
		FileOutputStream out = null;
		try {
			// FileOutputStream overwrites, so the new picture replaces the old one at the same
			// path.
			out = new FileOutputStream(path);
			out.write(data);
			// The url is stored only after the write, so a failed write makes the next reply try
			// again.
			PrefUtils.setPrefString(context, PREF_PIC_URL, picUrl);
		} catch (Exception e) {
			// Write errors are logged, not thrown, so setData still finishes.
			LogUtils.PST(e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
