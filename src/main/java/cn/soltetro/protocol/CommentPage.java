package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 评论列表的一页（末尾可有type为"more"的项）。
 */
public class CommentPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 230;
	public static final int MSG_WHAT_FAIL = 231;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 232;

	public ArrayList<CommentData> mData;

	public CommentPage(String id, UploadCommentData upData, Handler handler, BaseFragmentActivity activity) {
		super(id, upData, handler, activity);
		// Keeps a list set while the super constructor ran; otherwise starts with an empty one.
		if (mData == null) {
			mData = new ArrayList<CommentData>();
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
		return "getCommentList";
	}

	@Override
	public String getExtParam(Object o) {
		// A null argument sends no extra parameter; anything other than UploadCommentData throws
		// ClassCastException.
		return o != null ? ((UploadCommentData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<CommentData> ret = new ArrayList<CommentData>();
		for (int i = 0; i < array.length(); i++) {
			// A trailing "more" entry is parsed like any comment and stays in the list, so check
			// moryType before showing items.
			CommentData item = new CommentData();
			item.parse(JsonUtils.getJsonArray(array, i));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<CommentData>) o;
	}
}
