package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 当前用户收藏的电台：先把 cli（JSON 数组 [{id,name,play_url,logo,act}]，act 为 "add" 或 "delete"）
 * 记到服务器，再取回服务器上的收藏列表。没有 cli 时只取列表。
 */
public class SyncCollectionPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 550;
	public static final int MSG_WHAT_FAIL = 551;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 552;

	/**
	 * Starts empty so callers can read it before any answer arrives.
	 */
	public ArrayList<RadioData> mData = new ArrayList<RadioData>();

	public SyncCollectionPage() {
		// There is no id, handler or activity, so nothing is posted back.
		super(null, null, null, null);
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
		return "syncCollection";
	}

	@Override
	public String getExtParam(Object o) {
		// toString lets a JSONArray be passed directly. Without it, only the list is fetched.
		return o != null ? "cli=" + CommUtils.ToEncoder(o.toString()) : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// A missing array gives null. An empty one means no collections.
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		// There is one RadioData per element, in answer order.
		ArrayList<RadioData> ret = new ArrayList<RadioData>();
		for (int i = 0; i < array.length(); i++) {
			RadioData item = new RadioData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<RadioData>) o;
	}
}
