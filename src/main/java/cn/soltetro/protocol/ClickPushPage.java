package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

/**
 * 上报推送被点击。
 */
public class ClickPushPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 530;
	public static final int MSG_WHAT_FAIL = 531;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 532;

	public ClickPushPage(UpClickPushData upData, Handler handler, BaseFragmentActivity activity) {
		// The first argument is null; only the upload data shapes this request.
		super(null, upData, handler, activity);
		// The click report runs without a wait dialog in front of the user.
		setShowWaitDialogState(false);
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
		return "clickPush";
	}

	@Override
	public String getExtParam(Object o) {
		return o != null ? ((UpClickPushData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// Only errcode counts; the result array carries nothing the callers read.
		return getJsonArray(bytes);
	}

	/**
	 * Nothing to store; this page keeps no data field.
	 */
	@Override
	void setData(Object o) {
	}
}
