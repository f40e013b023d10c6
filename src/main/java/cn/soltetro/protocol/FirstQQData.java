package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首次绑定QQ空间的奖励结果。
 */
public class FirstQQData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both point counts stay strings as the server sends them; convert before any arithmetic.
	 */
	public String task_points = "";
	public String left_points = "";

	public void parse(JSONObject jo) {
		// A null jo keeps both counts empty strings.
		if (jo != null) {
			task_points = JsonUtils.getString(jo, "task_points");
			left_points = JsonUtils.getString(jo, "left_points");
		}
	}
}
