package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

/**
 * 修改用户信息。
 */
public class UpUserInfoPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 320;
	public static final int MSG_WHAT_FAIL = 321;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 322;

	public UpUserInfoPage(Handler handler, BaseFragmentActivity activity) {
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
		return "upUserInfo";
	}

	@Override
	public String getExtParam(Object o) {
		// o must be an UploadUserInfoData; null adds no parameters, and any other type throws
		// ClassCastException.
		return o != null ? ((UploadUserInfoData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// Only errcode counts; the result array carries nothing the callers read.
		return getJsonArray(bytes);
	}

	/**
	 * Nothing is stored; success shows only through the message code.
	 */
	@Override
	void setData(Object o) {
	}
}
