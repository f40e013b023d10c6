package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告开关（单例）：各广告位是否打开，如 {"welcome":"on"}。
 */
public class AdSwitchPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 500;
	public static final int MSG_WHAT_FAIL = 501;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 502;

	private static AdSwitchPage gInstance = null;

	public HashMap<String, String> mData;

	private AdSwitchPage() {
		super(null, null, null, null);
		// No initializer, so a map loaded from cache in the super constructor is kept; null means
		// there was no cache.
		if (mData == null) {
			mData = new HashMap<String, String>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return true;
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
		return "getAdSwitch";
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
		HashMap<String, String> ret = new HashMap<String, String>();
		// Only the first object of the result is read. Its keys become switch names, and the
		// values stay strings.
		JSONObject jo = JsonUtils.getJsonArray(array, 0);
		if (jo != null) {
			Iterator<?> keys = jo.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				ret.put(key, JsonUtils.getString(jo, key));
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (HashMap<String, String>) o;
	}

	public static synchronized AdSwitchPage getInstance() {
		if (gInstance == null) {
			gInstance = new AdSwitchPage();
			// Shared by every screen, so it never shows a wait dialog.
			gInstance.setShowWaitDialogState(false);
		}
		return gInstance;
	}
}
