package cn.soltetro.protocol;

import cn.soltetro.utils.LogUtils;

/**
 * 电台播放列表。The constructor fixes type at 1.
 */
public class RadioListData extends BaseListData {

	private static final long serialVersionUID = 1L;

	public RadioListData() {
		type = 1;
	}

	public static RadioListData createListData(RadioData data) {
		// This list has data as its only item.
		RadioListData r = new RadioListData();
		r.mList.add(data);
		return r;
	}

	/**
	 * Two lists are equal when their current play items are equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		// Lists of other classes are never equal, even with the same items.
		if (o instanceof RadioListData) {
			ret = getCurPlayData().equals(((RadioListData) o).getCurPlayData());
		}
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
		return ret;
	}
}
