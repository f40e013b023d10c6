/*
 * Holds the common descriptive fields of a protocol item and fills them from a JSON object,
 * logging the result; subclasses call parse and then overwrite fields from their own keys.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseData implements Serializable {

	private static final long serialVersionUID = 3L;
	public String id = "";
	public String name = "";
	public String url = "";
	public String intro = "";
	public String introduction = "";
	public String share_play_url = "";
	public String typeStr = "";
	
	public void parse(JSONObject jo){
		if(jo != null){
			// A null object leaves every field at its empty-string default, but printMe still
			// logs.
			id = JsonUtils.getString(jo, "id");
			name = JsonUtils.getString(jo, "name");
			url = JsonUtils.getString(jo, "url");
			intro = JsonUtils.getString(jo, "intro");
			introduction = JsonUtils.getString(jo, "introduction");
			share_play_url = JsonUtils.getString(jo, "share_play_url");
			// The JSON key "type" is stored in typeStr as text.
			typeStr = JsonUtils.getString(jo, "type");
		}
		printMe();
	}
	
	private void printMe(){
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe id: " + id);
		LogUtils.DebugLog("printMe name: " + name);
		LogUtils.DebugLog("printMe url: " + url);
		LogUtils.DebugLog("printMe intro: " + intro);
		LogUtils.DebugLog("printMe introduction: " + introduction);
	}
	
	public boolean isAvailable(){
		// TextUtils.isEmpty treats both null and "" as empty, so only a non-empty url counts as
		// available.
		return !TextUtils.isEmpty(url);
	}
}
