package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一个播放地址及其流畅度（1差 2中 3优）。
 */
public class PlayUrlData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url = "";
	public String fluency = "";

	public void parse(JSONObject jo) {
		// With null jo both fields keep "".
		if (jo != null) {
			url = JsonUtils.getString(jo, "url");
			fluency = JsonUtils.getString(jo, "fluency");
		}
	}
}
