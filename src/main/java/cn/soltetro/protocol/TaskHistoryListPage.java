/*
 * Protocol page for the "getTaskHistoryList" request. It passes a null id to the four-argument
 * base constructor and sends the upload as "ner=" plus the string. The response array becomes one
 * TaskData per element, which setData stores in mData. Caching is off, and the decoded response is
 * written to the Android debug log with an empty tag before parsing.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;
import android.util.Log;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskHistoryListPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 350;

    public static final int MSG_WHAT_FAIL = 351;

    public static final int MSG_WHAT_DATA_NOT_CHANGE = 352;

    public ArrayList<TaskData> mData;

    public TaskHistoryListPage(String upData, Handler mHandler, BaseFragmentActivity activity) {
        // No id is passed here, and the four-argument constructor is used instead of the
        // five-argument one.
        super(null, upData, mHandler, activity);
        if (mData == null) {
            mData = new ArrayList<TaskData>();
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
        return "getTaskHistoryList";
    }

    @Override
    public String getExtParam(Object o) {
        // The upload must be a String or null; a null upload becomes "ner=null".
        return "ner=" + (String) o;
    }

    @Override
    public Object parserJson(byte[] bytes) {
        String tmpJson = "";
        if (bytes != null) {
            tmpJson = CommUtils.byteToString(bytes);
            Log.d("", "zk:json:" + tmpJson);
        } else {
            Log.d("", "zk:json:null");
        }

        ArrayList<TaskData> ret = null;
        JSONArray tmpJsonArray = getJsonArray(bytes);
        // A missing array returns null, while an empty array returns an empty list.
        if (tmpJsonArray == null) {
            ret = null;
        } else {
            ret = new ArrayList<TaskData>();
            for (int i = 0; i < tmpJsonArray.length(); ++i) {
                TaskData item = new TaskData();
                // Each item is added before parsing, so the list order matches the array order.
                ret.add(item);
                JSONObject jsonObject = JsonUtils.getJsonArray(tmpJsonArray, i);
                item.parse(jsonObject);
            }
        }
        return ret;
    }

    @Override
    void setData(Object o) {
        mData = (ArrayList<TaskData>) o;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }
}
