package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 当前用户关注的主播。
 */
public class GetFriendListPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 680;
	public static final int MSG_WHAT_FAIL = 681;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 682;

	public ArrayList<FriendsPageData> mData;

	public GetFriendListPage(String id, String upData, Handler handler, BaseFragmentActivity activity) {
		super(id, upData, handler, activity);
		// mData has no initializer, so a value stored during super() survives. An empty list is
		// made only when nothing was stored.
		if (mData == null) {
			mData = new ArrayList<FriendsPageData>();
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
		return "getFriendList";
	}

	@Override
	public String getExtParam(Object o) {
		return "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// A missing array gives null, which differs from an empty list for an answer with no
		// entries.
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		// There is one FriendsPageData per element, kept in answer order.
		ArrayList<FriendsPageData> ret = new ArrayList<FriendsPageData>();
		for (int i = 0; i < array.length(); i++) {
			FriendsPageData item = new FriendsPageData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<FriendsPageData>) o;
	}

	/**
	 * Requests again and reports to handler and activity as well.
	 */
	public void refresh(String id, String upData, Handler handler, BaseFragmentActivity activity) {
		// Handler and activity are added alongside those already registered, so earlier listeners
		// still get the result.
		addHandler(handler);
		addActivity(activity);
		refresh(upData);
	}
}
