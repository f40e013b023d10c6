/*
 * Describes one picture-and-text element of a card, with layout and rank values and its own click
 * actions parsed from a JSON object. layout and rank keep their defaults unless the JSON gives a
 * non-empty value, which is converted with convert2int. OnClick passes the actions and the clicked
 * view to Action.actionOnClick.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContentItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These two named values serve as the defaults: layout starts as GRID (1) and rank as LIST
	 * (0).
	 */
	public static final int LIST = 0;
	public static final int GRID = 1;

	public String pic_url = ""; // 图片地址
	public String text = ""; // 描述
	public int layout = GRID;
	public int rank = LIST;
	// 动作列表：动作、动作对应的参数
	public ArrayList<Action> actionList = new ArrayList<Action>();

	public ContentItem() {
	}

	public void parse(JSONObject jsonobj) {
		if (jsonobj != null) {
			pic_url = JsonUtils.getString(jsonobj, "pic_url");
			text = JsonUtils.getString(jsonobj, "text");
			String tmpStr = JsonUtils.getString(jsonobj, "layout");
			// Skipping empty strings keeps the previous layout instead of converting them.
			if (!TextUtils.isEmpty(tmpStr)) {
				layout = CommUtils.convert2int(tmpStr);
			}
			tmpStr = JsonUtils.getString(jsonobj, "rank");
			// Same rule for rank: only a non-empty value replaces the current one.
			if (!TextUtils.isEmpty(tmpStr)) {
				rank = CommUtils.convert2int(tmpStr);
			}
			JsonUtils.parseActionArray(actionList, jsonobj);
		}
		
		// Logs even when jsonobj is null. The ui_style label below prints layout.
		printMe();
	}
	
	public void OnClick(View v) {
		Action.actionOnClick(actionList, v);
	}
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe pic_url: " + pic_url);
		LogUtils.DebugLog("printMe text: " + text);
		LogUtils.DebugLog("printMe ui_style: " + layout);
	}

}
