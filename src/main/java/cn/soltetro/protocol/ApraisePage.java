package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

/**
 * 点赞/取消赞。
 */
public class ApraisePage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 520;
	public static final int MSG_WHAT_FAIL = 521;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 522;

	/**
	 * id only feeds the cache key, and caching is off.
	 */
	public ApraisePage(String id, UpApraiseData upData, Handler handler, BaseFragmentActivity activity, boolean loadCache) {
		super(id, upData, handler, activity, loadCache);
	}

	@Override
	public boolean supportCacheFile() {
		// Every tap must reach the server, so answers are not cached and data-not-change is never
		// sent.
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
		return "addApraise";
	}

	@Override
	public String getExtParam(Object o) {
		return o != null ? ((UpApraiseData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// Only errcode counts; the result array carries nothing the callers read.
		return getJsonArray(bytes);
	}

	@Override
	void setData(Object o) {
	}
}
