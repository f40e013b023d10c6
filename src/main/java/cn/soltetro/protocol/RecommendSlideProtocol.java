package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 推荐页顶部的轮播图。
 */
public class RecommendSlideProtocol extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 480;
	public static final int MSG_WHAT_FAIL = 481;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 482;

	public ArrayList<RecommendSlideItem> mData;

	public RecommendSlideProtocol(String mid, UpRecommendTripleData upData, Handler handler, BaseFragmentActivity activity) {
		super(mid, upData, handler, activity);
		// mData has no initializer, so a value stored during super() is kept rather than replaced.
		if (mData == null) {
			mData = new ArrayList<RecommendSlideItem>();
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
		return "getRecommendSlide";
	}

	@Override
	public String getExtParam(Object o) {
		// Without upload data no extra parameters are sent.
		return o != null ? ((UpRecommendTripleData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// A missing array gives null. An empty one gives an empty list.
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<RecommendSlideItem> ret = new ArrayList<RecommendSlideItem>();
		for (int i = 0; i < array.length(); i++) {
			RecommendSlideItem item = new RecommendSlideItem();
			// Set before parse. It records the slide's position in the answer.
			item.index = i;
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<RecommendSlideItem>) o;
	}
}
