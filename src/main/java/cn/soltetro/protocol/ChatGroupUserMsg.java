package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 聊天室成员。usersex is "male", "female" or empty.
 */
public class ChatGroupUserMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	public String usernickname = "";
	public String userphoto = "";
	public String usersex = "";

	public void parse(JSONObject jo) {
		// A null jo keeps the empty-string defaults for all three fields.
		if (jo != null) {
			usernickname = JsonUtils.getString(jo, "usernickname");
			userphoto = JsonUtils.getString(jo, "userphoto");
			usersex = JsonUtils.getString(jo, "usersex");
		}
	}
}
