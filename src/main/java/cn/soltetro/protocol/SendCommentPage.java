package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import org.json.JSONArray;

/**
 * 发表一条评论（ShareActivity用）。refresh的参数是 UploadCommentData 的参数串加上 "&cmt=评论内容"。
 */
public class SendCommentPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 2300;
	public static final int MSG_WHAT_FAIL = 2301;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2302;

	public SendCommentPage(Handler handler, BaseFragmentActivity activity) {
		// There is no upload data yet. The parameter string comes with refresh.
		super(null, null, handler, activity);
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
		return "addComment";
	}

	@Override
	public String getExtParam(Object o) {
		// The string goes out unchanged, not through ToEncoder. Values in it must already be
		// encoded.
		return o != null ? (String) o : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// 成功时服务器回 errcode 100000，结果内容不用
		JSONArray array = getJsonArray(bytes);
		return array;
	}

	@Override
	void setData(Object o) {
	}
}
