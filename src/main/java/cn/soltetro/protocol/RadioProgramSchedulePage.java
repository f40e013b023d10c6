package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个电台某天的节目单。The answer's "dte" (yyyyMMdd) gives each program its backDate.
 */
public class RadioProgramSchedulePage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 340;
	public static final int MSG_WHAT_FAIL = 341;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 342;

	public ArrayList<RadioDetailsPageData> mData;

	public RadioProgramSchedulePage(UpRadioProgramSchedulePageData upData, Handler handler,
			BaseFragmentActivity activity, boolean loadCache) {
		super(null, upData, handler, activity, loadCache);
		// mData has no initializer, so a value stored during super(), for instance from the cache,
		// is kept.
		if (mData == null) {
			mData = new ArrayList<RadioDetailsPageData>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return true;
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
		return "getRadioProgramSchedule";
	}

	@Override
	public String getExtParam(Object o) {
		return o != null ? ((UpRadioProgramSchedulePageData) o).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] bytes) {
		// A missing array gives null. An empty one gives an empty list.
		JSONArray array = getJsonArray(bytes);
		if (array == null) {
			return null;
		}
		ArrayList<RadioDetailsPageData> ret = new ArrayList<RadioDetailsPageData>();
		for (int i = 0; i < array.length(); i++) {
			// Each element is one radio with its programs for the day named by its own "dte".
			JSONObject jo = JsonUtils.getJsonArray(array, i);
			RadioDetailsPageData item = new RadioDetailsPageData();
			item.parse(jo, getBackDate(JsonUtils.getString(jo, "dte")));
			ret.add(item);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<RadioDetailsPageData>) o;
	}

	// "20240105" on 2024-01-06 gives "-1"
	private static String getBackDate(String dte) {
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
			long day = sf.parse(dte).getTime();
			// Formatting and reparsing today truncates it to midnight, so both values are
			// midnights in local time.
			long today = sf.parse(sf.format(new Date())).getTime();
			// Math.round absorbs 23 or 25 hour days at a daylight saving change, which would
			// otherwise truncate wrong.
			return String.valueOf(Math.round((day - today) / (24 * 3600 * 1000.0)));
		} catch (Exception e) {
			// A missing or unparseable dte counts as today.
			return "0";
		}
	}

	// 节目单还没到时是空的电台（调用处直接取 id、logo）
	public RadioData getRadioData() {
		return (mData.size() > 0 && mData.get(0).radio != null) ? mData.get(0).radio : new RadioData();
	}

	public ArrayList<ProgramData> getProgramList() {
		ArrayList<ProgramData> list = new ArrayList<ProgramData>();
		// Only the first schedule is read. Every entry is a ProgramData, so the cast holds.
		if (mData.size() > 0) {
			ArrayList<GeneralBaseData> l = mData.get(0).mList;
			for (int i = 0; i < l.size(); i++) {
				list.add((ProgramData) l.get(i));
			}
		}
		return list;
	}

	/**
	 * 正在直播的节目，没有时为null
	 */
	public ProgramData getCurProgram() {
		if (mData.size() > 0) {
			// Like getProgramList, this looks only at the first schedule.
			int i = mData.get(0).getCurProgramIndex();
			if (i >= 0) {
				return (ProgramData) mData.get(0).mList.get(i);
			}
		}
		return null;
	}
}
