package InternetRadio.all.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import InternetRadio.all.AppRun;

import cn.soltetro.utils.PlayManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The alarm store (Alarms) and what it hands AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class AlarmStoreTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Alarm add(Calendar at, int days) {
		Alarm a = new Alarm();
		a.enabled = true;
		a.hour = at.get(Calendar.HOUR_OF_DAY);
		a.minutes = at.get(Calendar.MINUTE);
		a.daysOfWeek = new DaysOfWeek(days);
		a.label = "交通广播";
		a.item = "{\"ChannelID\":\"105\",\"ChannelName\":\"交通广播\",\"ChannelAddress\":\"http://"
				+ cn.soltetro.utils.AppServerUtils.DebugServicesIP + "/live/105.m3u8\"}";
		Alarms.addAlarm(app(), a);
		return a;
	}

	@Test
	public void theNearestAlarmIsSetWeeklyOnesRollOnAndAOneTimeOneGoesOnceItRang() throws Exception {
		AppRun.serve();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Cursor c = Alarms.getAlarmsCursor(app().getContentResolver());
		while (c.moveToNext()) {
			Alarms.deleteAlarm(app(), new Alarm(c).id);
		}
		c.close();
		ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		assertNull(am.peekNextScheduledAlarm());

		// a minute ago: a weekly alarm on this weekday only comes back in a week, a one-time one tomorrow
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -1);
		past.set(Calendar.SECOND, 0);
		past.set(Calendar.MILLISECOND, 0);
		Alarm weekly = add(past, 1 << (past.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		Alarm once = add(past, 0);
		long day = 24L * 3600 * 1000;
		ShadowAlarmManager.ScheduledAlarm next = am.peekNextScheduledAlarm();
		assertEquals(past.getTimeInMillis() + day, next.triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, next.type);

		// AlarmReceiver gets the action and the alarm it reads
		Intent ring = shadowOf(next.operation).getSavedIntent();
		assertEquals("internetRadio.all.alarm.ALARM_ALERT", ring.getAction());
		assertEquals(AlarmReceiver.class.getName(), ring.getComponent().getClassName());
		byte[] raw = ring.getByteArrayExtra("intent.extra.alarm_raw");
		Parcel p = Parcel.obtain();
		p.unmarshall(raw, 0, raw.length);
		p.setDataPosition(0);
		assertEquals(once.id, new Alarm(p, app()).id);
		p.recycle();

		am.fireAlarm(next);
		AppRun.run(500);
		assertNull(Alarms.getAlarm(app().getContentResolver(), once.id));
		assertEquals(weekly.id, Alarms.getAlarm(app().getContentResolver(), weekly.id).id);
		assertEquals(past.getTimeInMillis() + 7 * day, am.peekNextScheduledAlarm().triggerAtTime);
		PlayManager.getInstance().stop();
	}
}
