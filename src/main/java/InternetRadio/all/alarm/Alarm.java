package InternetRadio.all.alarm;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

/**
 * 一个定时播放(闹钟)。item 为要播放的电台(见 AddedTimer)，label 为显示的名称；
 * enabledrecord 同时录音，enabledinterval 播放 ihour:iminutes 后停止。
 * time 为下次响的时间(毫秒)。
 */
public final class Alarm {

	// 表 alarms 的列
	static final String _ID = "_id";
	static final String HOUR = "hour";
	static final String MINUTES = "minutes";
	static final String DAYS_OF_WEEK = "daysofweek";
	static final String ALARM_TIME = "alarmtime";
	static final String ENABLED = "enabled";
	static final String ITEM = "item";
	static final String LABEL = "label";
	static final String ENABLED_RECORD = "enabledrecord";
	static final String ENABLED_INTERVAL = "enabledinterval";
	static final String IHOUR = "ihour";
	static final String IMINUTES = "iminutes";

	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	public long time;
	public String item;
	public String label;
	public boolean enabledrecord;
	public boolean enabledinterval;
	public int ihour;
	public int iminutes;

	/**
	 * Columns are looked up by name, so their order in the table does not matter. Booleans are
	 * stored as 1 or 0.
	 */
	public Alarm(Cursor c) {
		id = c.getInt(c.getColumnIndex(_ID));
		enabled = c.getInt(c.getColumnIndex(ENABLED)) == 1;
		hour = c.getInt(c.getColumnIndex(HOUR));
		minutes = c.getInt(c.getColumnIndex(MINUTES));
		daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndex(DAYS_OF_WEEK)));
		time = c.getLong(c.getColumnIndex(ALARM_TIME));
		item = c.getString(c.getColumnIndex(ITEM));
		label = c.getString(c.getColumnIndex(LABEL));
		enabledrecord = c.getInt(c.getColumnIndex(ENABLED_RECORD)) == 1;
		enabledinterval = c.getInt(c.getColumnIndex(ENABLED_INTERVAL)) == 1;
		ihour = c.getInt(c.getColumnIndex(IHOUR));
		iminutes = c.getInt(c.getColumnIndex(IMINUTES));
	}

	/**
	 * 从闹钟广播带的数据读出
	 */
	public Alarm(Parcel p, Context context) {
		// The read order must mirror writeToParcel field by field, or every later field is
		// misread.
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		time = p.readLong();
		item = p.readString();
		label = p.readString();
		enabledrecord = p.readInt() == 1;
		enabledinterval = p.readInt() == 1;
		ihour = p.readInt();
		iminutes = p.readInt();
	}

	/**
	 * id stays -1 until addAlarm stores the row id. Days 0 means one-shot, and time 0 lets
	 * addAlarm compute the next occurrence.
	 */
	Alarm() {
		id = -1;
		daysOfWeek = new DaysOfWeek(0);
		item = "";
		label = "";
	}

	/**
	 * This field order is the byte layout carried in the alarm broadcast. Change it together with
	 * Alarm(Parcel, Context).
	 */
	void writeToParcel(Parcel p) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(daysOfWeek.mDays);
		p.writeLong(time);
		p.writeString(item);
		p.writeString(label);
		p.writeInt(enabledrecord ? 1 : 0);
		p.writeInt(enabledinterval ? 1 : 0);
		p.writeInt(ihour);
		p.writeInt(iminutes);
	}
}
