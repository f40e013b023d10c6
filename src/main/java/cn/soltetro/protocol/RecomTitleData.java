/*
 * Parses a section header from the nested "title" object: its "text" becomes title and its
 * "shortcut" object fills shortcut. When the shortcut's first action carries data, that data is
 * given the header text as its name.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class RecomTitleData extends RecomBaseData {

	private static final long serialVersionUID = 1L;
	public String title = "";
    public ContentItem shortcut = new ContentItem();

    public void parse(JSONObject jobj) {
        if(jobj != null) {
            this.type = TypeTitle;
            JSONObject titleObj = JsonUtils.getJSONObject(jobj, "title");
            this.title = JsonUtils.getString(titleObj, "text");
            this.shortcut.parse(JsonUtils.getJSONObject(titleObj, "shortcut"));
            // This runs after title is assigned, so the first action's data receives the parsed
            // text rather than the empty default; the cast requires that data to be a
            // GeneralBaseData.
            if(this.shortcut.actionList.size() > 0) {
                Action action = this.shortcut.actionList.get(0);
                if(action.iData != null) {
                    ((GeneralBaseData)action.iData).name = title;
                }
            }
        }
        printMe();
    }

    private void printMe() {
        LogUtils.DebugLog("printMe " + this.getClass().getName());
        LogUtils.DebugLog("printMe title: " + this.title);
        LogUtils.DebugLog("printMe shortcut.text: " + this.shortcut.text);
    }
}
