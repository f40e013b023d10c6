package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天室在线成员。
 */
public class ChatRoomMemberPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 200;
	public static final int MSG_WHAT_FAIL = 201;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 202;

	public ArrayList<MemberData> mData;

	public ChatRoomMemberPage(String id, Object upData, Handler handler, BaseFragmentActivity activity) {
		super(id, upData, handler, activity);
		// Keeps a list set while the super constructor ran; otherwise starts with an empty one.
		if (mData == null) {
			mData = new ArrayList<MemberData>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return false;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getActionName() {
		return "getChatRoomMember";
	}

	@Override
	public String getExtParam(Object o) {
		// A null argument sends no extra parameter at all; anything other than
		// UpChatRoomMemberData throws ClassCastException.
		return o != null ? ((UpChatRoomMemberData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<MemberData> ret = new ArrayList<MemberData>();
		for (int i = 0; i < array.length(); i++) {
			MemberData item = new MemberData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<MemberData>) o;
	}

	/**
	 * 一个聊天室的成员列表。
	 */
	public static class MemberData implements Serializable {

		private static final long serialVersionUID = 1L;

		public ArrayList<ChatGroupUserMsg> users = new ArrayList<ChatGroupUserMsg>();

		/**
		 * parse appends to users without clearing it, so calling it twice on one object lists
		 * every member twice.
		 */
		public void parse(JSONObject jo) {
			JSONArray array = JsonUtils.getJSONArray(jo, "users");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					ChatGroupUserMsg user = new ChatGroupUserMsg();
					// If an element comes back null, a user with empty fields is still added.
					user.parse(JsonUtils.getJsonArray(array, i));
					users.add(user);
				}
			}
		}
	}
}
