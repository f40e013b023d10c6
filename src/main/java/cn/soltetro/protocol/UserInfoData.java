package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户信息。
 */
public class UserInfoData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String register_name = "";
	public String resister_password = "";
	public String nickname = "";
	public String photo = "";
	public String sex = "";
	public String birthday = "";
	public String interest = "";
	public String industry = "";
	public String occupation = "";
	public String qq_id = "";
	public String qq_token = "";
	public String sina_weibo_id = "";
	public String sina_weibo_token = "";
	public String friend_ids = "";
	public String first_login = "";
	public String chatroom_username = "";
	public String chatroom_password = "";

	/**
	 * Fills every field from the JSON key of the same name. Parsing again overwrites all of them,
	 * so a key missing from a later object takes whatever JsonUtils.getString gives for it.
	 */
	public void parse(JSONObject jo) {
		// A null object leaves the fields as they were, which is empty strings on a fresh
		// instance.
		if (jo != null) {
			register_name = JsonUtils.getString(jo, "register_name");
			resister_password = JsonUtils.getString(jo, "resister_password");
			nickname = JsonUtils.getString(jo, "nickname");
			photo = JsonUtils.getString(jo, "photo");
			sex = JsonUtils.getString(jo, "sex");
			birthday = JsonUtils.getString(jo, "birthday");
			interest = JsonUtils.getString(jo, "interest");
			industry = JsonUtils.getString(jo, "industry");
			occupation = JsonUtils.getString(jo, "occupation");
			qq_id = JsonUtils.getString(jo, "qq_id");
			qq_token = JsonUtils.getString(jo, "qq_token");
			sina_weibo_id = JsonUtils.getString(jo, "sina_weibo_id");
			sina_weibo_token = JsonUtils.getString(jo, "sina_weibo_token");
			friend_ids = JsonUtils.getString(jo, "friend_ids");
			first_login = JsonUtils.getString(jo, "first_login");
			chatroom_username = JsonUtils.getString(jo, "chatroom_username");
			chatroom_password = JsonUtils.getString(jo, "chatroom_password");
		}
	}
}
