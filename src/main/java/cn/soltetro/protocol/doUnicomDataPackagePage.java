package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * 联通流量包：查询(query)或上报订购状态，返回订购状态。
 */
public class doUnicomDataPackagePage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 1310;
	public static final int MSG_WHAT_FAIL = 1311;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1312;

	/**
	 * Stays null until a reply is parsed; this page holds one result, not a list.
	 */
	public doUnicomDataPackageData mData;

	public doUnicomDataPackagePage(Handler handler, BaseFragmentActivity activity) {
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
		return "doUnicomDataPackage";
	}

	@Override
	public String getExtParam(Object o) {
		// o must be an upDoUnicomDataPackagePageData; null sends no uca, and any other type throws
		// ClassCastException.
		return o != null ? ((upDoUnicomDataPackagePageData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		doUnicomDataPackageData ret = new doUnicomDataPackageData();
		// Only element 0 is read. If it comes back null, parse leaves phone and free_current_month
		// empty.
		ret.parse(JsonUtils.getJsonArray(array, 0));
		return ret;
	}

	@Override
	void setData(Object o) {
		mData = (doUnicomDataPackageData) o;
	}

	/**
	 * 请求参数：uca为操作，如"query"。
	 */
	public static class upDoUnicomDataPackagePageData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String uca = "";

		public String getUploadString() {
			return "uca=" + CommUtils.ToEncoder(uca);
		}
	}
}
