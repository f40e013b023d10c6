package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 当前用户的积分账户。
 */
public class GetAccountInfoPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 6810;
	public static final int MSG_WHAT_FAIL = 6811;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 6812;

	public ArrayList<TastUserInfo> mData;

	public GetAccountInfoPage(String id, String upData, Handler handler, BaseFragmentActivity activity) {
		super(id, upData, handler, activity);
		// mData has no initializer, so a value stored during super() is not reset here; the check
		// only supplies an empty list when nothing was stored.
		if (mData == null) {
			mData = new ArrayList<TastUserInfo>();
		}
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
		return "getAccountInfo";
	}

	@Override
	public String getExtParam(Object o) {
		return "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// A missing array gives null. An empty array gives an empty list.
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		// There is one TastUserInfo per element, in answer order. A null element leaves that item
		// at its defaults.
		ArrayList<TastUserInfo> ret = new ArrayList<TastUserInfo>();
		for (int i = 0; i < array.length(); i++) {
			TastUserInfo item = new TastUserInfo();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<TastUserInfo>) o;
	}
}
