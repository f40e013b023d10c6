package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 搜索结果的一页（电台、专辑、主播或章节）。
 */
public class SearchPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 300;
	public static final int MSG_WHAT_FAIL = 301;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 302;

	public ArrayList<GeneralBaseData> mData;

	public SearchPage(Handler handler, BaseFragmentActivity activity) {
		super(null, null, handler, activity);
		// mData has no initializer, so anything stored during super() is kept.
		if (mData == null) {
			mData = new ArrayList<GeneralBaseData>();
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
		return "search";
	}

	@Override
	public String getExtParam(Object o) {
		// Without search data no extra parameters are sent.
		return o != null ? ((UploadSearchData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// A missing array gives null. An empty array gives an empty list.
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<GeneralBaseData> ret = new ArrayList<GeneralBaseData>();
		for (int i = 0; i < array.length(); i++) {
			// Every element fills the same ret, so all sections end up in one flat list in answer
			// order.
			GeneralListPage.parserGeneralListPageData(JsonUtils.getJsonArray(array, i), ret);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<GeneralBaseData>) o;
	}
}
