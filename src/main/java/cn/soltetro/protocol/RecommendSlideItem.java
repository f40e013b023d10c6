/*
 * Parses one slide item: id, picture URL, hint text, the "text" of the "corner_ne" object, and the
 * action list filled by JsonUtils.parseActionArray. The first action sets action_type from its
 * data's type, and for action code 17 that data also takes hint_text as its name. OnClick hands
 * the whole action list and the clicked view to Action.actionOnClick.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendSlideItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
    public String pic_url = "";
    public String hint_text = "";
    public String corner_text = "";
    public int index = 0;
    public int type = 0;    //第一级的type
    public int action_type = 0; //二级的type

    public ArrayList<Action> actionList = new ArrayList<Action>();

    public RecommendSlideItem(){

    }

    public void parse(JSONObject jobj) {
        if (jobj != null) {
            this.id = JsonUtils.getString(jobj, "id");
            this.pic_url = JsonUtils.getString(jobj, "pic_url");
            this.hint_text = JsonUtils.getString(jobj, "hint_text");
            
            JSONObject cornerObj = JsonUtils.getJSONObject(jobj, "corner_ne");
            this.corner_text = JsonUtils.getString(cornerObj, "text");

            JsonUtils.parseActionArray(actionList, jobj);
            
            // Only the first action is inspected; with no actions, or no data on the first one,
            // action_type keeps 0.
            if(actionList.size() > 0) {
                if(actionList.get(0).iData != null) {
                    // Code 17 is the only case whose data is renamed, and the cast requires that
                    // data to be a GeneralBaseData.
                    if(actionList.get(0)._do == 17){
                        ((GeneralBaseData)actionList.get(0).iData).name = this.hint_text;
                    }
                    action_type = actionList.get(0).iData.type;
                }
            }
        }
        printMe();
    }

    public void OnClick(View view) {
        Action.actionOnClick(actionList, view);
    }

    private void printMe() {
        LogUtils.DebugLog("printMe " + this.getClass().getName());
        LogUtils.DebugLog("printMe id: " + this.id);
        LogUtils.DebugLog("printMe pic_url: " + this.pic_url);
        LogUtils.DebugLog("printMe hint_text: " + this.hint_text);
        LogUtils.DebugLog("printMe corner_text: " + this.corner_text);
    }
}
