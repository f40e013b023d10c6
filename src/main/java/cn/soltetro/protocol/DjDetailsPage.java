package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 主播详情。
 */
public class DjDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 240;
	public static final int MSG_WHAT_FAIL = 241;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 242;

	public ArrayList<DjDetailsPageData> mData;

	public DjDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url, id, handler, activity);
		// Keeps a list set while the super constructor ran; otherwise starts with an empty one.
		if (mData == null) {
			mData = new ArrayList<DjDetailsPageData>();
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
		return "getDjDetails";
	}

	@Override
	public String getExtParam(Object o) {
		// A null id still sends "djd=" with an empty value; a non-String argument throws
		// ClassCastException.
		return "djd=" + (o != null ? CommUtils.ToEncoder((String) o) : "");
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<DjDetailsPageData> ret = new ArrayList<DjDetailsPageData>();
		for (int i = 0; i < array.length(); i++) {
			DjDetailsPageData item = new DjDetailsPageData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		// o must be the list parserJson built; the generic cast does not check element types.
		mData = (ArrayList<DjDetailsPageData>) o;
	}
}
