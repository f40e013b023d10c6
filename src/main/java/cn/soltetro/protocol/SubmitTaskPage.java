/*
 * Protocol page for the "submitTask" request. The task value is sent as "tmk=" plus the string,
 * and caching is off. The response array becomes one SubmitResultData per element, which setData
 * stores in mData. Before parsing, the response is decoded and logged as text, or a null marker is
 * logged when there are no bytes.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitTaskPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 6825;

    public static final int MSG_WHAT_FAIL = 6835;

    public static final int MSG_WHAT_DATA_NOT_CHANGE = 6845;

    public ArrayList<SubmitResultData> mData;

    public SubmitTaskPage(String mid, String upData, Handler mHandler, BaseFragmentActivity activity) {
        super(mid, upData, mHandler, activity, true);
        // mData starts as an empty list rather than null.
        if (mData == null) {
            mData = new ArrayList<SubmitResultData>();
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
    public String getActionName() {
        return "submitTask";
    }

    @Override
    public String getExtParam(Object o) {
        // The upload object must be a String or null; any other type fails the cast.
        return "tmk="+(String) o;
    }

    @Override
    public Object parserJson(byte[] bytes) {
        String tmpJson = "";
        if(bytes != null) {
            tmpJson = CommUtils.byteToString(bytes);
            LogUtils.x("zk:json:" + tmpJson);
        } else {
            LogUtils.x("zk:json:null");
        }

        // A missing array returns null while an empty array returns an empty list, so callers can
        // tell the two cases apart.
        ArrayList<SubmitResultData> ret = null;
        JSONArray tmpJsonArray = getJsonArray(bytes);
        if (tmpJsonArray == null) {
            ret = null;
        } else {
            ret = new ArrayList<SubmitResultData>();
            for (int i = 0; i < tmpJsonArray.length(); ++i) {
                SubmitResultData item = new SubmitResultData();
                // Each item is added before it is parsed, so the result has one entry per array
                // element, in array order.
                ret.add(item);
                JSONObject jsonObject = JsonUtils.getJsonArray(tmpJsonArray, i);
                item.parse(jsonObject);
            }
        }
        return ret;
    }

    @Override
    void setData(Object o) {
        mData = (ArrayList<SubmitResultData>) o;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }
}
