package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 任务列表。
 */
public class GetTaskListPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 680;
	public static final int MSG_WHAT_FAIL = 681;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 682;

	public ArrayList<TaskData> mData;

	public GetTaskListPage(String id, String upData, Handler handler, BaseFragmentActivity activity) {
		super(id, upData, handler, activity);
		// mData has no initializer, so a value stored during super() is kept. An empty list is
		// only a fallback.
		if (mData == null) {
			mData = new ArrayList<TaskData>();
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
		return "getTaskList";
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
		// There is one TaskData per element, in answer order.
		ArrayList<TaskData> ret = new ArrayList<TaskData>();
		for (int i = 0; i < array.length(); i++) {
			TaskData item = new TaskData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<TaskData>) o;
	}
}
