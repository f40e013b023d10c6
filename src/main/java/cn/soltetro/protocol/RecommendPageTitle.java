package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推荐页标题。
 */
public class RecommendPageTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	public String text = "";

	public void parse(JSONObject jo) {
		// With null jo, text keeps "".
		if (jo != null) {
			text = JsonUtils.getString(jo, "text");
		}
	}
}
