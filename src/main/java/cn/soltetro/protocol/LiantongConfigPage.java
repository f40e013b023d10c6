package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.SolteTroConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 是否开放联通流量包，结果存入SolteTroConfig。
 */
public class LiantongConfigPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 6601;
	public static final int MSG_WHAT_FAIL = 6611;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 6621;

	public LiantongConfigPage(Handler handler, BaseFragmentActivity activity) {
		super(null, null, handler, activity);
	}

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
		return "getLiantongConfig";
	}

	@Override
	public String getExtParam(Object o) {
		return "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// A missing array gives null.
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		// Only the first element counts.
		JSONObject jo = JsonUtils.getJsonArray(array, 0);
		// Only the text "true", in any case, turns the package on. A missing value, "1" or "yes"
		// all give false.
		return Boolean.valueOf("true".equalsIgnoreCase(JsonUtils.getString(jo, "liantong")));
	}

	@Override
	void setData(Object o) {
		// Expects the Boolean made by parserJson.
		SolteTroConfig.setHaveLiantong(((Boolean) o).booleanValue());
	}
}
