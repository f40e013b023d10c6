package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条评论。moryType "more" marks the entry that only says more comments exist.
 */
public class CommentData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id = "";
	public String nickname = "";
	public String photo = "";
	public String sex = "";
	public String create_time = "";
	public String content = "";
	public String moryType = "";

	public void parse(JSONObject jo) {
		// A null jo keeps every field an empty string.
		if (jo != null) {
			id = JsonUtils.getString(jo, "id");
			nickname = JsonUtils.getString(jo, "nickname");
			photo = JsonUtils.getString(jo, "photo");
			sex = JsonUtils.getString(jo, "sex");
			create_time = JsonUtils.getString(jo, "create_time");
			content = JsonUtils.getString(jo, "content");
			// The server's "type" key lands in moryType; compare it with "more" to tell the
			// more-comments marker from a real comment.
			moryType = JsonUtils.getString(jo, "type");
		}
	}
}
