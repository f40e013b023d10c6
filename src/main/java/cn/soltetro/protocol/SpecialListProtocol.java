/*
 * Protocol page for the "getSpecialList" request. The upload value is sent as "sli=" plus its
 * string form, and the response bytes are read as a JSON array whose first element becomes a
 * SpecialListData. setData stores that result in mData. File caching is enabled, and the ok, fail
 * and unchanged codes come from the three constants below.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialListProtocol extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 280;

    public static final int MSG_WHAT_FAIL = 281;

    public static final int MSG_WHAT_DATA_NOT_CHANGE = 282;

    public SpecialListData mData;

    public SpecialListProtocol(String mid, String upData, Handler mHandler, BaseFragmentActivity activity) {
        super(mid, upData, mHandler, activity, true);
        // Ensures mData is an empty SpecialListData, not null, before the first response.
        if (mData == null) {
            mData = new SpecialListData();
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
        return "getSpecialList";
    }

    @Override
    public String getExtParam(Object o) {
        // String concatenation turns a null upload into "sli=null".
        return "sli=" + o;
    }

    @Override
    public Object parserJson(byte[] bytes) {
        SpecialListData ret = null;
        JSONArray tmpJsonArray = getJsonArray(bytes);
        if (tmpJsonArray == null) {
            ret = null;
        } else {
            // Returns null for a missing or empty array; only element 0 is parsed.
            if (tmpJsonArray != null && tmpJsonArray.length() > 0) {
                ret = new SpecialListData();
                JSONObject jsonObject = JsonUtils.getJsonArray(tmpJsonArray, 0);
                ret.parse(jsonObject);
            }
        }
        return ret;
    }

    @Override
    void setData(Object o) {
        mData = (SpecialListData) o;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }
}
