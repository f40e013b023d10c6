package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

/**
 * 上传用户自建的电台。
 */
public class AddCustomRadioPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 510;
	public static final int MSG_WHAT_FAIL = 511;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 512;

	public AddCustomRadioPage(UpAddCustomRadioPageData upData, Handler handler, BaseFragmentActivity activity) {
		super(null, upData, handler, activity);
	}

	@Override
	public boolean supportCacheFile() {
		// Each upload must reach the server, so answers are not cached and data-not-change is
		// never sent.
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
		return "addCustomRadio";
	}

	@Override
	public String getExtParam(Object o) {
		// A null upload sends only the action and the common parameters.
		return o != null ? ((UpAddCustomRadioPageData) o).getUploadString() : "";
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
