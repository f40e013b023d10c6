package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户积分账户。
 */
public class TastUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String left_points = "";

	public void parse(JSONObject jo) {
		if (jo != null) {
			// Kept as the string sent. With null jo it stays "".
			left_points = JsonUtils.getString(jo, "left_points");
		}
	}
}
