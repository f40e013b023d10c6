package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

/**
 * 点击统计上报。
 */
public class GetCtr extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 540;
	public static final int MSG_WHAT_FAIL = 541;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 542;

	public GetCtr(UploadgetCTR upData, BaseFragmentActivity activity) {
		// There is no id and no handler, so nothing is posted back for this report.
		super(null, upData, null, activity);
		// The wait dialog stays hidden because this report runs in the background.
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
		return "getCtr";
	}

	@Override
	public String getExtParam(Object o) {
		// Without upload data the request goes out with no extra parameters.
		return o != null ? ((UploadgetCTR) o).getUploadString() : "";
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
