package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.ObjectUtils;

import java.io.File;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request to the app server: POST api/ServiceCenter.do with
 * "action=<getActionName()>&<encrypted getExtParam(o)>&format=json". The answer
 * {"errcode":"100000","result":[...]} is parsed by the subclass on a worker thread, and every
 * handler held gets the subclass's ok, error or data-not-change message (arg2 = getExtra()).
 * When supportCacheFile() is true the raw answer is kept in a file keyed by action and
 * parameters, and read back in the constructor, so mData holds the last answer right after new.
 */
public abstract class BaseProtocolPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int TIME_OUT = 10000;
	private static final int RETRY = 1;

	private String mId;
	private transient ArrayList<Handler> mHandlerList = new ArrayList<Handler>();
	private transient ArrayList<BaseFragmentActivity> mActivityList = new ArrayList<BaseFragmentActivity>();
	private boolean mShowWaitDialog = true;
	private boolean mHighPriority = false;
	private ExtraInterface mExtra = null;
	// Raised by cancel(); a request started before it sends nothing.
	private volatile int mCancelCount = 0;
	// The answer mData was last built from, to tell an unchanged answer.
	private byte[] mLastData = null;

	public BaseProtocolPage(String id, Object upData, Handler handler, BaseFragmentActivity activity) {
		this(id, upData, handler, activity, true);
	}

	/**
	 * loadCache false skips reading the cache file here; the answer is still saved.
	 */
	public BaseProtocolPage(String id, Object upData, Handler handler, BaseFragmentActivity activity, boolean loadCache) {
		mId = id;
		addHandler(handler);
		addActivity(activity);
		if (loadCache && supportCacheFile()) {
			// This runs setData before the subclass's field initializers, so an initializer on the
			// subclass's mData would wipe the cached data.
			loadCacheFile(upData);
		}
	}

	public abstract boolean supportCacheFile();

	public abstract int getMsgWhatOk();

	public abstract int getMsgWhatError();

	public abstract int getMsgWhatDataNotChange();

	public abstract String getActionName();

	public abstract String getExtParam(Object o);

	/**
	 * Returns the result object for setData, or null when the answer is not usable.
	 */
	public abstract Object parserJson(byte[] bytes);

	abstract void setData(Object o);

	public void setShowWaitDialogState(boolean show) {
		mShowWaitDialog = show;
	}

	/**
	 * true runs the request thread above normal priority (the welcome screen waits on it).
	 */
	public void setDownThreadPriority(boolean high) {
		mHighPriority = high;
	}

	public void setExtraInterface(ExtraInterface extra) {
		mExtra = extra;
	}

	public synchronized void addHandler(Handler handler) {
		if (handler != null && !mHandlerList.contains(handler)) {
			mHandlerList.add(handler);
		}
	}

	synchronized void addActivity(BaseFragmentActivity activity) {
		if (activity != null && !mActivityList.contains(activity)) {
			mActivityList.add(activity);
			// The activity cancels the page when it is destroyed.
			activity.addProtocolPage(this);
		}
	}

	public synchronized void delAllHandler() {
		mHandlerList.clear();
	}

	public synchronized void delAllActivity() {
		mActivityList.clear();
	}

	public void cancel() {
		mCancelCount++;
		showWaitDialog(false);
	}

	/**
	 * Starts the request for o off the UI thread and returns at once.
	 */
	public void refresh(final Object o) {
		// Taken before the thread starts, so any cancel() after this call drops this request's
		// result.
		final int cancelCount = mCancelCount;
		final String param = getExtParam(o);
		showWaitDialog(true);
		Thread thread = new Thread() {
			public void run() {
				if (mHighPriority) {
					CommUtils.setThreadPrioritySecHigh();
				}
				byte[] data = request(param);
				if (cancelCount != mCancelCount) {
					return;
				}
				int what;
				// No answer or an empty body counts as an error, and mData stays as it was.
				if (data == null || data.length == 0) {
					what = getMsgWhatError();
				} else if (supportCacheFile() && mLastData != null && Arrays.equals(data, mLastData)) {
					what = getMsgWhatDataNotChange();
				} else {
					Object result = parserJson(data);
					if (result == null) {
						what = getMsgWhatError();
					} else {
						setData(result);
						// Kept only after a usable parse, so a bad answer is compared again next
						// time.
						mLastData = data;
						if (supportCacheFile()) {
							saveCacheFile(param, data);
						}
						what = getMsgWhatOk();
					}
				}
				// Checked again after parsing. A cancel during parsing still suppresses the
				// message, although setData may already have run.
				if (cancelCount != mCancelCount) {
					return;
				}
				showWaitDialog(false);
				sendMessage(what);
			}
		};
		thread.start();
	}

	/**
	 * Runs the request for o on the calling thread (a worker thread) and sets mData; no handler
	 * is told. false when the answer is not usable.
	 */
	public boolean load(Object o) {
		// load neither caches nor updates mLastData, so a later refresh with the same answer still
		// reports ok.
		byte[] data = request(getExtParam(o));
		Object result = data == null ? null : parserJson(data);
		if (result != null) {
			setData(result);
		}
		return result != null;
	}

	private byte[] request(String param) {
		try {
			String host = AppServerUtils.getInstance().getServerIpFromServer();
			if (TextUtils.isEmpty(host)) {
				return null;
			}
			return NetUtils.getHttpDataUsePost(host, "api/ServiceCenter.do",
					"action=" + getActionName() + "&" + CommUtils.GetCommonParameterAndEncrypt(param) + "&format=json",
					TIME_OUT, RETRY);
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}

	private synchronized void sendMessage(int what) {
		for (int i = 0; i < mHandlerList.size(); i++) {
			Handler handler = mHandlerList.get(i);
			Message msg = handler.obtainMessage(what);
			// Every handler gets the same arg2, read when the message is sent.
			msg.arg2 = (mExtra != null) ? mExtra.getExtra() : 0;
			handler.sendMessage(msg);
		}
	}

	private synchronized void showWaitDialog(boolean show) {
		if (!mShowWaitDialog) {
			return;
		}
		for (int i = 0; i < mActivityList.size(); i++) {
			if (show) {
				mActivityList.get(i).showWaitDialog();
			} else {
				mActivityList.get(i).hideWaitDialog();
			}
		}
	}

	/**
	 * The answer's "result" array, or null when it is no JSON or errcode is not "100000".
	 */
	public JSONArray getJsonArray(byte[] bytes) {
		JSONArray ret = null;
		if (bytes != null) {
			try {
				JSONObject jo = new JSONObject(new String(bytes, "utf-8"));
				// Only errcode 100000 succeeds. A missing result then gives an empty array, so
				// parsers return an empty result rather than an error.
				if ("100000".equals(jo.optString("errcode"))) {
					ret = jo.optJSONArray("result");
					if (ret == null) {
						ret = new JSONArray();
					}
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			}
		}
		return ret;
	}

	// 缓存文件：<app目录>protocol/<action>_<md5(id|参数)>.dat
	private String getCachePath(String param) {
		// The plain parameters form the key, not the encrypted ones, so the constructor and
		// refresh find the same file for the same upload data.
		String key = (mId == null ? "" : mId) + "|" + (param == null ? "" : param);
		// e.g. getAdList_ followed by 32 hex digits and .dat.
		return FileUtils.getAppBasePath() + "protocol" + File.separator + getActionName() + "_" + md5(key) + ".dat";
	}

	private void loadCacheFile(Object upData) {
		try {
			Object obj = ObjectUtils.loadObjectData(getCachePath(getExtParam(upData)));
			// Anything but a byte array in the file is ignored, as is an answer that no longer
			// parses.
			if (obj instanceof byte[]) {
				byte[] data = (byte[]) obj;
				Object result = parserJson(data);
				if (result != null) {
					setData(result);
					mLastData = data;
				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private void saveCacheFile(String param, byte[] data) {
		ObjectUtils.saveObjectData(data, getCachePath(param));
	}

	private static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// OR-ing with 0x100 keeps the leading zero: byte 0x0a becomes "10a", then "0a".
				sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// Without MD5, the string's hash code names the file instead.
			return String.valueOf(s.hashCode());
		}
	}
}
