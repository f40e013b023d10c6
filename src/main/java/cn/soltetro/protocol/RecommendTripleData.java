/*
 * Flattens the recommend page into one list. The page title goes to title, and each element of
 * "data" becomes a RecomTitleData header followed by RecomThreeData rows of up to three items from
 * its "content" array. Every header and row stores the section position i in index, so rows keep a
 * link to their section after the split.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTripleData implements Serializable {

	private static final long serialVersionUID = 1L;
	public RecommendPageTitle title = new RecommendPageTitle();
    public ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();

    public void parse(JSONObject jobj) {
        if (jobj != null) {
            JSONObject titleObj = JsonUtils.getJSONObject(jobj, "title");
            title.parse(titleObj);

            JSONArray jsonArray = JsonUtils.getJSONArray(jobj, "data");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // The try covers one section at a time, so a JSONException ends that section's
                    // rows but later sections are still read; the parts already added stay in
                    // dataList.
                    try {
                        JSONObject jobj2 = (JSONObject) jsonArray.get(i);
                        RecomTitleData data = new RecomTitleData();
                        data.index = i;
                        data.parse(jobj2);
                        dataList.add(data);
                        JSONArray jsonArray2 = JsonUtils.getJSONArray(jobj2, "content");
                        if(jsonArray2 != null) {
                            // getLines turns the content length into a row count, and row j reads
                            // from element j*3. If it gives 3 for 7 items, the rows start at 0, 3
                            // and 6, and the last row holds one item.
                            int lineCount = CommUtils.getLines(jsonArray2.length(), 3);
                            for(int j=0; j<lineCount; j++) {
                                RecomThreeData data2 = new RecomThreeData();
                                data2.index = i;
                                // Each row is added before it parses, which keeps dataList in
                                // header-then-rows order.
                                dataList.add(data2);
                                data2.parse(jsonArray2, j*3);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.PST(e);
                    }
                }
            }
        }
        printMe();
    }

    private void printMe() {
        LogUtils.DebugLog("printMe " + this.getClass().getName());
        LogUtils.DebugLog("printMe RecomDataSize: " + this.dataList.size());
    }
}
