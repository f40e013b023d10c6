package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 一个任务的完成情况；不给任务号时为签到任务(1001)。
 */
public class GetTaskDetailPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 680;
	public static final int MSG_WHAT_FAIL = 681;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 682;

	private static final String SIGN_TASK = "1001";

	public ArrayList<TaskDetailData> mData;

	public GetTaskDetailPage(String id, String upData, Handler handler, BaseFragmentActivity activity) {
		super(id, upData, handler, activity);
		// mData has no initializer, so a value stored during super() is not reset. The check only
		// fills the gap.
		if (mData == null) {
			mData = new ArrayList<TaskDetailData>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		// Unlike the other task pages, this one allows the cache file.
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
		return "getTaskDetail";
	}

	@Override
	public String getExtParam(Object o) {
		// Without a task number the sign-in task is asked for, giving "tmk=1001". Any other
		// argument must be a String, or the cast fails.
		return "tmk=" + CommUtils.ToEncoder(o != null ? (String) o : SIGN_TASK);
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// A missing array gives null. An empty one gives an empty list.
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<TaskDetailData> ret = new ArrayList<TaskDetailData>();
		for (int i = 0; i < array.length(); i++) {
			TaskDetailData item = new TaskDetailData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<TaskDetailData>) o;
	}
}
