/*
 * Parses a list page: the "title" object fills title, and the "content" array is split into rows
 * held as SpecialThreeData. Row width depends on the parsed title's layout, so title must be
 * parsed first. Each element is converted by GeneralListPage.parserGeneralListPageData and
 * appended to its row's contentList.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int ITEM_COUNT = 3;

    public ContentItem title = new ContentItem();
    public ArrayList<SpecialThreeData> dataList = new ArrayList<SpecialThreeData>();

    public void parse(JSONObject jobj) {
        if (jobj != null) {
            JSONObject titleObj = JsonUtils.getJSONObject(jobj, "title");
            title.parse(titleObj);

            JSONArray jsonArray = JsonUtils.getJSONArray(jobj, "content");
            int itemCount = ITEM_COUNT;
            // Layout 0 means one item per row; any other layout puts three in a row.
            if(this.title.layout == 0) {
                itemCount = 1;
            }
            if (jsonArray != null) {
                int dataTotalCount = jsonArray.length();
                // Ceiling division: 7 items at 3 per row gives 7/3 = 2 plus 1 for the remainder,
                // so 3 rows holding [0,1,2], [3,4,5] and [6]. An empty array gives no rows.
                int lineCount = dataTotalCount/itemCount + (dataTotalCount%itemCount>0?1:0);
                for(int i=0; i<lineCount; i++) {
                    SpecialThreeData data = new SpecialThreeData();
                    for(int j=0; j<itemCount; j++) {
                        int index = itemCount*i + j;
                        // Guards the short last row, whose trailing indexes fall past the end of
                        // the array.
                        if(index < dataTotalCount) {
                            GeneralListPage.parserGeneralListPageData(JsonUtils.getJsonArray(jsonArray, index), data.contentList);
                        }
                    }
                    dataList.add(data);
                }
            }
        }
        printMe();
    }

    private void printMe() {
        LogUtils.DebugLog("printMe " + this.getClass().getName());
        LogUtils.DebugLog("printMe title.text: " + this.title.text);
        LogUtils.DebugLog("printMe contentList.size(): " + this.dataList.size());
    }
}
