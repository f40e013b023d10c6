package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 各页面的广告列表。
 */
public class AdListProtocol extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 490;
	public static final int MSG_WHAT_FAIL = 491;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 492;

	public ArrayList<AdListData> mData;

	public AdListProtocol(Object upData, Handler handler, BaseFragmentActivity activity) {
		super(null, upData, handler, activity);
		// mData has no initializer, so a cache loaded in the super constructor survives. Null here
		// means there was no cache.
		if (mData == null) {
			mData = new ArrayList<AdListData>();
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
		return "getAdList";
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
		ArrayList<AdListData> ret = new ArrayList<AdListData>();
		// Each entry becomes one AdListData. An empty result gives an empty list and still sends
		// the ok message.
		for (int i = 0; i < array.length(); i++) {
			AdListData item = new AdListData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<AdListData>) o;
	}
}
