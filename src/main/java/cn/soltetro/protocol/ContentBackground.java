/*
 * Holds a background picture, its spec and description text, and a list of click actions, all read
 * from JSON. When no pic_url is given, the logo of the first action's data is used instead.
 * OnClick hands the action list and the clicked view to Action.actionOnClick.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContentBackground implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String pic_spec = ""; // 图片规格
	public String pic_url = ""; // 图片地址
	public String text = ""; // 描述
	// 动作列表：动作、动作对应的参数
	public ArrayList<Action> actionList = new ArrayList<Action>();

	public ContentBackground() {
	}

	public void parse(JSONObject jsonobj) {
		if (jsonobj != null) {
			pic_spec = JsonUtils.getString(jsonobj, "pic_spec");
			pic_url = JsonUtils.getString(jsonobj, "pic_url");
			text = JsonUtils.getString(jsonobj, "text");
			
			// Actions are parsed into the existing list before the pic_url fallback below, which
			// needs them.
			JsonUtils.parseActionArray(actionList, jsonobj);
			
			// Fallback order: the explicit pic_url first, then the first action's iData.logo. If
			// neither is present, pic_url keeps the value that was read.
			if (TextUtils.isEmpty(pic_url)) {
				if (actionList.size() > 0) {
					if (actionList.get(0).iData != null) {
						pic_url = actionList.get(0).iData.logo;
					}
				}
			}
		}
		
		// Runs even for null input and logs the defaults.
		printMe();
	}
	
	public void OnClick(View v) {
		Action.actionOnClick(actionList, v);
	}
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe pic_spec: " + pic_spec);
		LogUtils.DebugLog("printMe pic_url: " + pic_url);
		LogUtils.DebugLog("printMe text: " + text);
	}

}
