package InternetRadio.all.alarm;

import InternetRadio.all.R;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 闹钟重复的星期：位 0..6 为周一..周日，0 为只响一次。
 * programDays 为节目预约：按 Alarm.time 的日期只响一次。
 */
public class DaysOfWeek {

	private static final int[] DAY_MAP = new int[] { Calendar.MONDAY, Calendar.TUESDAY,
			Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
			Calendar.SUNDAY, };

	private static final int WEEK_DAYS = 0x7f;

	/** 节目预约 */
	public static final int programDays = 0x80;

	public int mDays;

	public DaysOfWeek(int days) {
		mDays = days;
	}

	private boolean isSet(int day) {
		return (mDays & (1 << day)) != 0;
	}

	/**
	 * 是否每周重复
	 */
	public boolean isRepeatSet() {
		return (mDays & WEEK_DAYS) != 0;
	}

	public String toString(Context context, boolean showNever) {
		int days = mDays & WEEK_DAYS;
		if (days == 0) {
			return showNever ? context.getText(R.string.never).toString() : "";
		}
		if (days == WEEK_DAYS) {
			return context.getText(R.string.every_day).toString();
		}
		int dayCount = 0;
		for (int i = 0; i < 7; i++) {
			if (isSet(i)) {
				dayCount++;
			}
		}
		DateFormatSymbols dfs = new DateFormatSymbols();
		// With several days the short weekday names keep the text compact.
		String[] dayList = (dayCount > 1) ? dfs.getShortWeekdays() : dfs.getWeekdays();
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (isSet(i)) {
				ret.append(dayList[DAY_MAP[i]]);
				dayCount--;
				if (dayCount > 0) {
					ret.append(context.getText(R.string.day_concat));
				}
			}
		}
		return ret.toString();
	}

	/**
	 * 从 c 那天起到下一个重复日的天数，不重复时返回 -1
	 */
	public int getNextAlarm(Calendar c) {
		if (!isRepeatSet()) {
			return -1;
		}
		// 周一为 0
		int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int dayCount = 0;
		// Returns 0 when c's own day is set. The loop always finds a bit, since isRepeatSet() is
		// true here.
		for (; dayCount < 7; dayCount++) {
			if (isSet((today + dayCount) % 7)) {
				break;
			}
		}
		return dayCount;
	}
}
