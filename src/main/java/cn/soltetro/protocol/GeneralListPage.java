package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个分类下的子项（子分类、电台、专辑…），及各列表页共用的解析。
 */
public class GeneralListPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 260;
	public static final int MSG_WHAT_FAIL = 261;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 262;

	public ArrayList<GeneralBaseData> mData;

	public GeneralListPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url, id, handler, activity);
		if (mData == null) {
			// Keeps a list set while the super constructor ran; otherwise starts with an empty
			// one.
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
		return "getGeneralList";
	}

	@Override
	public String getExtParam(Object o) {
		// A null id still sends "cid=" with an empty value; a non-String argument throws
		// ClassCastException.
		return "cid=" + (o != null ? CommUtils.ToEncoder((String) o) : "");
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<GeneralBaseData> ret = new ArrayList<GeneralBaseData>();
		for (int i = 0; i < array.length(); i++) {
			// Unsupported types add nothing, so ret can be shorter than the array and indexes need
			// not match.
			parserGeneralListPageData(JsonUtils.getJsonArray(array, i), ret);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<GeneralBaseData>) o;
	}

	/**
	 * Adds the item jo describes to list, its class chosen by "type": radio, album, chapter, dj,
	 * aod, program, category, album_list, dj_list or more; a non-zero "show_type" makes it a
	 * NewCategoryData. Unknown types are skipped.
	 */
	public static void parserGeneralListPageData(JSONObject jo, ArrayList<GeneralBaseData> list) {
		// A null jo or list adds nothing.
		if (jo == null || list == null) {
			return;
		}
		String type = JsonUtils.getString(jo, "type");
		GeneralBaseData d = null;
		// show_type is checked first, so a non-zero show_type makes a NewCategoryData whatever
		// type says.
		if (CommUtils.convert2int(JsonUtils.getString(jo, "show_type")) != 0) {
			d = new NewCategoryData();
		} else if ("radio".equals(type)) {
			d = new RadioData();
		} else if ("album".equals(type)) {
			d = new AlbumData();
		} else if ("chapter".equals(type)) {
			d = new ChaptersData();
		} else if ("dj".equals(type)) {
			d = new DjData();
		} else if ("aod".equals(type)) {
			d = new AodData();
		} else if ("program".equals(type)) {
			d = new ProgramData();
		} else if ("category".equals(type)) {
			d = new CategoryData();
		} else if ("album_list".equals(type)) {
			d = new AlbumListData();
		} else if ("dj_list".equals(type)) {
			d = new DJListData();
		} else if ("more".equals(type)) {
			d = new MoreData();
		} else {
			LogUtils.DebugLog("GeneralListPage type: " + type + " is not supported.");
		}
		if (d != null) {
			d.parse(jo);
			list.add(d);
		}
	}

	/**
	 * showAll false leaves out the radios that are not enabled.
	 */
	public static ArrayList<GeneralBaseData> getRadioListByShowAll(ArrayList<GeneralBaseData> list, boolean showAll) {
		// Returns the same list, not a copy, when showAll is set or list is null; changing the
		// result changes the input.
		if (showAll || list == null) {
			return list;
		}
		ArrayList<GeneralBaseData> ret = new ArrayList<GeneralBaseData>();
		for (int i = 0; i < list.size(); i++) {
			GeneralBaseData d = list.get(i);
			// Non-radio items are always kept and order is preserved; only radios with enable
			// false drop out.
			if (!(d instanceof RadioData) || ((RadioData) d).enable) {
				ret.add(d);
			}
		}
		return ret;
	}
}
