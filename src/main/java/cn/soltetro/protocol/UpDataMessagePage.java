package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 订阅内容的更新记录。
 */
public class UpDataMessagePage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes 310 to 312 differ from the other pages' codes, so one Handler can tell the replies
	 * apart.
	 */
	public static final int MSG_WHAT_OK = 310;
	public static final int MSG_WHAT_FAIL = 311;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 312;

	public ArrayList<RefreshData> mData;

	public UpDataMessagePage(Handler handler, BaseFragmentActivity activity) {
		super(null, null, handler, activity);
		// mData has no initializer, so a list stored through setData during super() is kept;
		// otherwise it starts empty, not null.
		if (mData == null) {
			mData = new ArrayList<RefreshData>();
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
		return "getUpdateMessage";
	}

	@Override
	public String getExtParam(Object o) {
		return "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// Null when no result array is found; otherwise one RefreshData per element, in array
		// order.
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<RefreshData> ret = new ArrayList<RefreshData>();
		for (int i = 0; i < array.length(); i++) {
			RefreshData item = new RefreshData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	/**
	 * o must be an ArrayList; its element type is not checked here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<RefreshData>) o;
	}
}
