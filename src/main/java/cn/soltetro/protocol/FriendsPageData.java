package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 关注的一项：rid是被关注者id，rtp其类型（如"dj"）。
 */
public class FriendsPageData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String rid = "";
	public String rtp = "";
	public String name = "";
	public String logo = "";

	public void parse(JSONObject jo) {
		// A null jo keeps every field empty, so rid then identifies nothing.
		if (jo != null) {
			rid = JsonUtils.getString(jo, "rid");
			rtp = JsonUtils.getString(jo, "rtp");
			name = JsonUtils.getString(jo, "name");
			logo = JsonUtils.getString(jo, "logo");
		}
	}
}
