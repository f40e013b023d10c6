package InternetRadio.all.alarm;

import InternetRadio.all.lib.SolteTroApplication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;

import cn.soltetro.utils.LogUtils;

import java.util.Calendar;

/**
 * 定时播放的存储(alarms.db)和调度：最近的一个启用的闹钟通过 AlarmManager 交给 AlarmReceiver，
 * 广播带着该闹钟的数据。每周重复的闹钟响过后排到下一个重复日，只响一次的响过后删除。
 * 数据变化时通知 CONTENT_URI，列表的 Cursor 随之刷新。
 */
public class Alarms {

	/** 编辑闹钟时传给 SetAlarm 的 id */
	public static final String ALARM_ID = "alarm_id";

	private static final String ALARM_ALERT_ACTION = "internetRadio.all.alarm.ALARM_ALERT";
	private static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
	private static final Uri CONTENT_URI = Uri.parse("content://InternetRadio.all.alarm/alarm");
	private static final String TABLE = "alarms";
	private static final String DEFAULT_SORT_ORDER = Alarm.HOUR + ", " + Alarm.MINUTES;

	private static AlarmDatabase gDatabase = null;

	private static class AlarmDatabase extends SQLiteOpenHelper {
		AlarmDatabase(Context context) {
			// Schema version 1 with an empty onUpgrade. A column change needs a higher version and
			// upgrade code, or existing installs keep the old table.
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE + " (" + Alarm._ID
					+ " integer primary key autoincrement, " + Alarm.HOUR + " integer, "
					+ Alarm.MINUTES + " integer, " + Alarm.DAYS_OF_WEEK + " integer, "
					+ Alarm.ALARM_TIME + " integer, " + Alarm.ENABLED + " integer, " + Alarm.ITEM
					+ " text, " + Alarm.LABEL + " text, " + Alarm.ENABLED_RECORD + " integer, "
					+ Alarm.ENABLED_INTERVAL + " integer, " + Alarm.IHOUR + " integer, "
					+ Alarm.IMINUTES + " integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static synchronized SQLiteDatabase getDb(Context context) {
		if (gDatabase == null) {
			// The application context is held, so no Activity is kept alive by this static helper.
			gDatabase = new AlarmDatabase(context.getApplicationContext());
		}
		return gDatabase.getWritableDatabase();
	}

	private static void notifyChange(Context context) {
		context.getContentResolver().notifyChange(CONTENT_URI, null);
	}

	/**
	 * 全部闹钟，按时间排序；第 0 列为 id。数据变化时 Cursor 会收到通知
	 */
	public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
		// The database comes from the application context. The resolver is used only for the
		// change notification, and the caller must close the cursor.
		Cursor c = getDb(SolteTroApplication.mContext).query(TABLE, null, null, null, null, null,
				DEFAULT_SORT_ORDER);
		c.setNotificationUri(contentResolver, CONTENT_URI);
		return c;
	}

	/**
	 * 按 id 取闹钟，已删除时返回 null
	 */
	public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
		Alarm alarm = null;
		Cursor c = getDb(SolteTroApplication.mContext).query(TABLE, null, Alarm._ID + "=?",
				new String[] { String.valueOf(alarmId) }, null, null, null);
		if (c.moveToFirst()) {
			alarm = new Alarm(c);
		}
		c.close();
		return alarm;
	}

	private static ContentValues createContentValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(Alarm.HOUR, alarm.hour);
		values.put(Alarm.MINUTES, alarm.minutes);
		values.put(Alarm.DAYS_OF_WEEK, alarm.daysOfWeek.mDays);
		values.put(Alarm.ALARM_TIME, alarm.time);
		values.put(Alarm.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.ITEM, alarm.item);
		values.put(Alarm.LABEL, alarm.label);
		values.put(Alarm.ENABLED_RECORD, alarm.enabledrecord ? 1 : 0);
		values.put(Alarm.ENABLED_INTERVAL, alarm.enabledinterval ? 1 : 0);
		values.put(Alarm.IHOUR, alarm.ihour);
		values.put(Alarm.IMINUTES, alarm.iminutes);
		return values;
	}

	/**
	 * 新建闹钟并重新调度，返回新 id。只响一次的闹钟 time 为 0 时取下一个 hour:minutes
	 */
	static int addAlarm(Context context, Alarm alarm) {
		// Program bookings carry no week bits but a set time, so they keep their date. One-shots
		// from SetAlarm arrive with time 0.
		if (!alarm.daysOfWeek.isRepeatSet() && alarm.time == 0) {
			alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
		}
		long id = getDb(context).insert(TABLE, null, createContentValues(alarm));
		alarm.id = (int) id;
		// Rescheduling runs before notifying, because setNextAlert also rewrites the times of
		// repeating alarms that refreshed lists will show.
		setNextAlert(context);
		notifyChange(context);
		return alarm.id;
	}

	public static void deleteAlarm(Context context, int alarmId) {
		getDb(context).delete(TABLE, Alarm._ID + "=?", new String[] { String.valueOf(alarmId) });
		setNextAlert(context);
		notifyChange(context);
	}

	public static void enableAlarm(Context context, int alarmId, boolean enabled) {
		Alarm alarm = getAlarm(context.getContentResolver(), alarmId);
		if (alarm == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Alarm.ENABLED, enabled ? 1 : 0);
		// 重新打开的“只响一次”闹钟取下一个 hour:minutes；节目预约保持原日期
		if (enabled && alarm.daysOfWeek.mDays == 0) {
			values.put(Alarm.ALARM_TIME, calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek));
		}
		getDb(context).update(TABLE, values, Alarm._ID + "=?", new String[] { String.valueOf(alarmId) });
		setNextAlert(context);
		notifyChange(context);
	}

	/**
	 * 删除已过时的只响一次的闹钟和节目预约
	 */
	public static void clearOutOfTime(Context context) {
		// & 127 ignores the programDays bit, so past program bookings are deleted too. time > 0
		// spares rows whose time was never set, and weekly alarms never match.
		int n = getDb(context).delete(TABLE,
				"(" + Alarm.DAYS_OF_WEEK + " & 127)=0 and " + Alarm.ALARM_TIME + ">0 and "
						+ Alarm.ALARM_TIME + "<?",
				new String[] { String.valueOf(System.currentTimeMillis()) });
		if (n > 0) {
			notifyChange(context);
		}
	}

	/**
	 * 启动时重新调度(进程被结束或重启后系统里的闹钟已不在)
	 */
	public static void resetAlarm(Context context) {
		setNextAlert(context);
	}

	/**
	 * 找出最近的启用的闹钟交给 AlarmManager；每周重复的闹钟先算出下一次的时间
	 */
	public static void setNextAlert(Context context) {
		long now = System.currentTimeMillis();
		Alarm next = null;
		SQLiteDatabase db = getDb(context);
		Cursor c = db.query(TABLE, null, Alarm.ENABLED + "=1", null, null, null, DEFAULT_SORT_ORDER);
		while (c.moveToNext()) {
			Alarm a = new Alarm(c);
			if (a.daysOfWeek.isRepeatSet()) {
				// The stored alarmtime of a repeating alarm is recomputed and written back on
				// every pass, so it is only a cached value.
				a.time = calculateAlarm(a.hour, a.minutes, a.daysOfWeek);
				ContentValues values = new ContentValues();
				values.put(Alarm.ALARM_TIME, a.time);
				db.update(TABLE, values, Alarm._ID + "=?", new String[] { String.valueOf(a.id) });
			} else if (a.time < now) {
				// 已过时，不再响
				continue;
			}
			// On equal times the first row in hour, minutes order wins.
			if (next == null || a.time < next.time) {
				next = a;
			}
		}
		c.close();

		// Only one system alarm exists at a time. Every PendingIntent uses the same action, class
		// and request code 0, so a new one replaces the old.
		if (next != null) {
			enableAlert(context, next);
		} else {
			disableAlert(context);
		}
	}

	/**
	 * FLAG_CANCEL_CURRENT discards the previous PendingIntent, so its old alarm extras are not
	 * reused. FLAG_IMMUTABLE is required from API 31.
	 */
	private static final int PENDING_FLAGS = PendingIntent.FLAG_CANCEL_CURRENT
			| PendingIntent.FLAG_IMMUTABLE;

	private static void enableAlert(Context context, Alarm alarm) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ALARM_ALERT_ACTION);
		intent.setClass(context, AlarmReceiver.class);
		// 闹钟数据以 Parcel 的原始字节放进广播
		Parcel out = Parcel.obtain();
		alarm.writeToParcel(out);
		out.setDataPosition(0);
		intent.putExtra(ALARM_RAW_DATA, out.marshall());
		out.recycle();
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PENDING_FLAGS);
		// Without exact-alarm permission on API 31+, setExact throws SecurityException, so an
		// inexact alarm is set instead.
		if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
			am.set(AlarmManager.RTC_WAKEUP, alarm.time, sender);
		} else if (Build.VERSION.SDK_INT >= 19) {
			am.setExact(AlarmManager.RTC_WAKEUP, alarm.time, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, alarm.time, sender);
		}
		LogUtils.DebugLog("Alarms.enableAlert id " + alarm.id + " at " + alarm.time);
	}

	private static void disableAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ALARM_ALERT_ACTION);
		intent.setClass(context, AlarmReceiver.class);
		// This intent matches enableAlert's in action, class and request code, which is what
		// cancel compares. Extras are not compared.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PENDING_FLAGS);
		am.cancel(sender);
	}

	/**
	 * hour:minutes 下一次出现的时间(晚于现在)；每周重复时落在下一个重复日
	 */
	static long calculateAlarm(int hour, int minute, DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		// 今天的时间已过则从明天算起
		if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Counted from the day already chosen. Example: Monday only, c on Saturday, gives 2. A
		// non-repeating alarm gives -1 and is not shifted.
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_WEEK, addDays);
		}
		return c.getTimeInMillis();
	}
}
