/*
 * Fills a category entry from a JSON object, storing parent_id and mapping title, subtitle and
 * child_url onto the inherited name, intro and url fields. It then writes those values to the
 * debug log.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class CategorySpecial extends GeneralBaseData {
	
	private static final long serialVersionUID = 1L;
	
	public String parent_id = "";

	@Override
	public void parse(JSONObject jsonobj) {
		
		if (jsonobj != null) {
			super.parse(jsonobj);
			// Set after super.parse, so this type code replaces any type the base parse leaves.
			type = 22;
			
			parent_id = JsonUtils.getString(jsonobj, "parent_id");
			
			name = JsonUtils.getString(jsonobj, "title");
			
			intro = JsonUtils.getString(jsonobj, "subtitle");
			
			url = JsonUtils.getString(jsonobj, "child_url");
		}
		
		// Runs even when jsonobj is null, and then logs the unchanged defaults.
		printMe();
	}

	@Override
	public String getKey() {
		return null;
	}
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe parent_id: " + parent_id);
		LogUtils.DebugLog("printMe title: " + name);
		LogUtils.DebugLog("printMe subtitle: " + intro);
		LogUtils.DebugLog("printMe child_url: " + url);
	}

}
