package cn.soltetro.protocol;

import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

/**
 * 一个电台某一天的节目单：radio和按时间排列的节目(mList)。The constructor fixes type at 5.
 */
public class RadioDetailsPageData extends BaseListData {

	private static final long serialVersionUID = 1L;

	public RadioData radio = null;

	public RadioDetailsPageData() {
		type = 5;
	}

	/**
	 * jo is the radio with its "program" array; every program gets the radio and the day.
	 */
	public void parse(JSONObject jo, String backDate) {
		if (jo != null) {
			// Every call builds a new radio.
			radio = new RadioData();
			radio.parse(jo);
			// mList is not cleared, so a second parse appends another copy of the programs.
			for (int i = 0; i < radio.programList.size(); i++) {
				ProgramData p = radio.programList.get(i);
				// The back reference lets the program key and download name include the station
				// and day.
				p.radio = radio;
				p.backDate = backDate;
				mList.add(p);
			}
		}
	}

	/**
	 * 正在直播的节目位置，没有时为-1
	 */
	public int getCurProgramIndex() {
		// The first live program wins if several match.
		for (int i = 0; i < mList.size(); i++) {
			if (((ProgramData) mList.get(i)).isCurProgram()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		// Only the current play items are compared. The rest of the schedule may differ and the
		// two still count as equal.
		if (o instanceof RadioDetailsPageData) {
			ret = getCurPlayData().equals(((RadioDetailsPageData) o).getCurPlayData());
		}
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
		return ret;
	}
}
