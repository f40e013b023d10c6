/*
 * Parses a recommendation entry: base fields come first, then name, intro and url are replaced by
 * the title, subtitle and child_url values, so the later reads win.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class CategoryRecommend extends GeneralBaseData {

	private static final long serialVersionUID = 1L;
	public String parent_id = "";
	
	@Override
	public void parse(JSONObject jo){
		if(jo != null){
			super.parse(jo);
			type = 20;
			parent_id = JsonUtils.getString(jo, "parent_id");
			name = JsonUtils.getString(jo, "title");
			intro = JsonUtils.getString(jo, "subtitle");
			url = JsonUtils.getString(jo, "child_url");
		}
		// Also runs for a null object, when only the defaults are logged.
		printMe();
	}
	
	
	private void printMe(){
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe parent_id: " + parent_id);
		LogUtils.DebugLog("printMe title: " + name);
		LogUtils.DebugLog("printMe subtitle: " + intro);
		LogUtils.DebugLog("printMe child_url: " + url);
	}
	

	@Override
	public String getKey() {
		// Provides no key; callers always get null.
		return null;
	}
}
