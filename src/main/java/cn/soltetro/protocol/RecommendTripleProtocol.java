/*
 * Protocol page for the "getRecommendTriple" request. The upload object becomes the extra
 * parameters through its getUploadString, and the response bytes are read as a JSON array whose
 * first element is parsed into a RecommendTripleData. setData stores that result in mData. File
 * caching is enabled, and the three message codes below are supplied to the base class through the
 * getters.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendTripleProtocol extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	/**
	 * SpecialListProtocol uses the same three values.
	 */
	public static final int MSG_WHAT_OK = 280;

    public static final int MSG_WHAT_FAIL = 281;

    public static final int MSG_WHAT_DATA_NOT_CHANGE = 282;

    public RecommendTripleData mData;

    public RecommendTripleProtocol(String mid, UpRecommendTripleData upData, Handler mHandler, BaseFragmentActivity activity) {
        super(mid, upData, mHandler, activity, true);
        // Ensures mData is an empty RecommendTripleData, not null, before any response arrives.
        if (mData == null) {
            mData = new RecommendTripleData();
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
    public String getActionName() {
        return "getRecommendTriple";
    }

    @Override
    public String getExtParam(Object o) {
        // A null upload gives an empty string; any other object must be an UpRecommendTripleData
        // or the cast fails.
        return o != null ? ((UpRecommendTripleData) o).getUploadString() : "";
    }

    @Override
    public Object parserJson(byte[] bytes) {
        RecommendTripleData ret = null;
        JSONArray tmpJsonArray = getJsonArray(bytes);
        if (tmpJsonArray == null) {
            ret = null;
        } else {
            // Returns null both for a missing array and for an empty one; only element 0 is
            // parsed, and later elements are ignored.
            if (tmpJsonArray != null && tmpJsonArray.length() > 0) {
                ret = new RecommendTripleData();
                JSONObject jsonObject = JsonUtils.getJsonArray(tmpJsonArray, 0);
                ret.parse(jsonObject);
            }
        }
        return ret;
    }

    @Override
    void setData(Object o) {
        mData = (RecommendTripleData) o;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }
}
