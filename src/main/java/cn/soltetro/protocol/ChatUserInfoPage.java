package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 当前用户进入聊天室的账号（chatroom_username/chatroom_password）。
 */
public class ChatUserInfoPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 1340;
	public static final int MSG_WHAT_FAIL = 1341;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1342;

	public ArrayList<UserInfoData> mData;

	public ChatUserInfoPage(String id, String roomId, Handler handler, BaseFragmentActivity activity) {
		super(id, roomId, handler, activity);
		// Keeps a list set while the super constructor ran; otherwise starts with an empty one.
		if (mData == null) {
			mData = new ArrayList<UserInfoData>();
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
		return "getChatUserInfo";
	}

	@Override
	public String getExtParam(Object o) {
		// A null argument still sends "crd=" with an empty value; a non-String argument throws
		// ClassCastException.
		return "crd=" + (o != null ? CommUtils.ToEncoder((String) o) : "");
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<UserInfoData> ret = new ArrayList<UserInfoData>();
		for (int i = 0; i < array.length(); i++) {
			UserInfoData item = new UserInfoData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		// o must be the list parserJson built; the generic cast does not check element types.
		mData = (ArrayList<UserInfoData>) o;
	}
}
