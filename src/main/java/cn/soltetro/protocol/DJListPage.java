package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 主播列表的一页，末项type为"more"时其next_page为下一页。
 */
public class DJListPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 250;
	public static final int MSG_WHAT_FAIL = 251;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 252;

	public ArrayList<GeneralBaseData> mData;

	public DJListPage(String url, UpDJListData upData, Handler handler, BaseFragmentActivity activity, boolean loadCache) {
		super(url, upData, handler, activity, loadCache);
		// Keeps a list set while the super constructor ran; otherwise starts with an empty one.
		if (mData == null) {
			mData = new ArrayList<GeneralBaseData>();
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
		return "getDjList";
	}

	@Override
	public String getExtParam(Object o) {
		// A null argument sends no extra parameter; anything other than UpDJListData throws
		// ClassCastException.
		return o != null ? ((UpDJListData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<GeneralBaseData> ret = new ArrayList<GeneralBaseData>();
		for (int i = 0; i < array.length(); i++) {
			// Every element becomes a DjData whatever its type field says, unlike
			// parserGeneralListPageData.
			DjData item = new DjData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<GeneralBaseData>) o;
	}
}
