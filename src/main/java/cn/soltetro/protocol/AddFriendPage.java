package cn.soltetro.protocol;

import org.json.JSONArray;

/**
 * 关注或取消关注一个主播（PlayHeartBeatManager.addFriends 用）。refresh 的参数是
 * "rid=<主播id>&rtp=dj&act=<1 关注 | 2 取消>"；只看 errcode。
 */
public class AddFriendPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 690;
	public static final int MSG_WHAT_FAIL = 691;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 692;

	/**
	 * No handler or activity is given, so refresh sends the request and nobody is told unless
	 * addHandler is called.
	 */
	public AddFriendPage() {
		super(null, null, null, null);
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
		return "addFriend";
	}

	@Override
	public String getExtParam(Object o) {
		// The parameter string is sent as given, not built from an upload object.
		return o != null ? (String) o : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		return array;
	}

	@Override
	void setData(Object o) {
	}
}
