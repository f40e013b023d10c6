package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 章节详情。
 */
public class ChapterDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	/**
	 * The three codes tell the handler which outcome of this page it got; they must not collide
	 * with other codes the same handler receives.
	 */
	public static final int MSG_WHAT_OK = 370;
	public static final int MSG_WHAT_FAIL = 371;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 372;

	public ArrayList<ChapterDetailsPageData> mData;

	public ChapterDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url, id, handler, activity);
		// mData has no initializer, so a list assigned while the super constructor runs is kept;
		// the check only adds an empty list when none was set.
		if (mData == null) {
			mData = new ArrayList<ChapterDetailsPageData>();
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
		return "getChapterDetails";
	}

	@Override
	public String getExtParam(Object o) {
		// A null id still sends "chd=" with an empty value; a non-String argument throws
		// ClassCastException.
		return "chd=" + (o != null ? CommUtils.ToEncoder((String) o) : "");
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<ChapterDetailsPageData> ret = new ArrayList<ChapterDetailsPageData>();
		for (int i = 0; i < array.length(); i++) {
			ChapterDetailsPageData item = new ChapterDetailsPageData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		// o must be the list parserJson built; the generic cast is unchecked, so wrong element
		// types only fail when an element is read.
		mData = (ArrayList<ChapterDetailsPageData>) o;
	}
}
