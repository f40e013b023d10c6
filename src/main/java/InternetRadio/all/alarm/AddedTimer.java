package InternetRadio.all.alarm;

import InternetRadio.all.bean.RadioItemBean;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 节目预约和定时播放要放的电台。
 * Alarm.item 为电台的 JSON：ChannelID、ChannelName、ChannelAddress、RadioLogo、author。
 */
public class AddedTimer {

	/** SelectRadio 选中的电台存在 SharedPreferences "AlarmClock" 的这两项，SetAlarm 读取 */
	private static final String KEY_ITEM = "alarm_item";
	private static final String KEY_LABEL = "alarm_label";

	/**
	 * Builds the JSON stored in Alarm.item. The keys must match what getItemRadioId and the player
	 * read, "ChannelID" in particular.
	 */
	private static String toItem(String id, String name, String url, String logo, String author) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("ChannelID", id);
			jo.put("ChannelName", name);
			jo.put("ChannelAddress", url);
			jo.put("RadioLogo", logo);
			jo.put("author", author);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return jo.toString();
	}

	/**
	 * An item that does not parse gives "", so that alarm never matches any radio id.
	 */
	private static String getItemRadioId(String item) {
		try {
			return new JSONObject(item).optString("ChannelID");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 选定定时播放的电台
	 */
	public static void setData(Context context, RadioItemBean bean) {
		SharedPreferences sp = context.getSharedPreferences(SolteTroClockPlay.PREFERENCES,
				Context.MODE_PRIVATE);
		sp.edit()
				.putString(KEY_ITEM, toItem(bean.ChannelID, bean.ChannelName, bean.ChannelAddress,
						bean.RadioLogo, bean.author))
				.putString(KEY_LABEL, bean.ChannelName).commit();
	}

	// "yyyy-MM-dd" 与 "HH:mm" 的时间，出错时返回 -1
	private static long getProgramTime(String date, String startTime) {
		try {
			// Parsed in the default time zone. The result is the epoch millis of that local
			// minute, with seconds at zero.
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d = f.parse(date + " " + startTime);
			return d.getTime();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return -1;
	}

	// 该电台的闹钟，以及其中该时间的节目预约
	private static ArrayList<Alarm> getRadioAlarms(Context context, String radioId) {
		ArrayList<Alarm> list = new ArrayList<Alarm>();
		Cursor c = Alarms.getAlarmsCursor(context.getContentResolver());
		while (c.moveToNext()) {
			Alarm a = new Alarm(c);
			// A null radioId matches nothing, so checkAlarm then returns -1.
			if (radioId != null && radioId.equals(getItemRadioId(a.item))) {
				list.add(a);
			}
		}
		c.close();
		return list;
	}

	private static Alarm findProgram(ArrayList<Alarm> list, long time) {
		for (int i = 0; i < list.size(); i++) {
			Alarm a = list.get(i);
			// Only program bookings count here: mDays must equal programDays exactly. A weekly or
			// one-shot alarm with the same time is not a booking.
			if (a.daysOfWeek.mDays == DaysOfWeek.programDays && a.time == time) {
				return a;
			}
		}
		return null;
	}

	/**
	 * 2 已预约该节目；1 该电台有别的闹钟；-1 该电台没有闹钟
	 */
	public static int checkAlarm(Context context, String radioId, String startTime, String date) {
		ArrayList<Alarm> list = getRadioAlarms(context, radioId);
		if (list.size() == 0) {
			return -1;
		}
		long time = getProgramTime(date, startTime);
		// time > 0 filters out the -1 of a parse error. That case falls through to 1, although the
		// radio has alarms.
		if (time > 0 && findProgram(list, time) != null) {
			return 2;
		}
		return 1;
	}

	/**
	 * 预约节目；已预约时取消预约
	 */
	public static void Add(Context context, String radioName, String programName,
			String startTime, String radioId, String radioUrl, String date) {
		long time = getProgramTime(date, startTime);
		// A date or time that fails to parse neither books nor cancels anything.
		if (time <= 0) {
			return;
		}
		Alarm booked = findProgram(getRadioAlarms(context, radioId), time);
		// Add is a toggle: calling it again for the same radio and minute cancels the booking.
		if (booked != null) {
			Alarms.deleteAlarm(context, booked.id);
			return;
		}
		String[] hm = startTime.split(":");
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = Integer.parseInt(hm[0].trim());
		alarm.minutes = Integer.parseInt(hm[1].trim());
		alarm.daysOfWeek = new DaysOfWeek(DaysOfWeek.programDays);
		// A non-zero time makes addAlarm keep this exact date instead of computing the next
		// hour:minutes.
		alarm.time = time;
		alarm.label = programName;
		alarm.item = toItem(radioId, radioName, radioUrl, "", radioName);
		Alarms.addAlarm(context, alarm);
	}
}
