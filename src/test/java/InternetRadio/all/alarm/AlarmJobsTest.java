package InternetRadio.all.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import InternetRadio.all.AppRun;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.bean.RadioItemBean;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;

/** Alarm clock and programme bookings. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String live(String id) {
		return "http://" + AppServerUtils.DebugServicesIP + "/live/" + id + ".m3u8";
	}

	/** A favourite radio, as the player's "collect" button stores it. */
	private static void favourite(String id, String name) {
		RadioItemBean b = new RadioItemBean();
		b.ChannelID = id;
		b.ChannelName = name;
		b.ChannelAddress = live(id);
		CommUtils.AddChanneltoFavorateFile(b);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static List<Alarm> stored() {
		List<Alarm> list = new ArrayList<Alarm>();
		Cursor c = Alarms.getAlarmsCursor(app().getContentResolver());
		while (c.moveToNext()) {
			list.add(new Alarm(c));
		}
		c.close();
		return list;
	}

	private static Alarm alarm(int hour, int minutes, int days, String radioId, String name) {
		Alarm a = new Alarm();
		a.enabled = true;
		a.hour = hour;
		a.minutes = minutes;
		a.daysOfWeek = new DaysOfWeek(days);
		a.label = name;
		a.item = "{\"ChannelID\":\"" + radioId + "\",\"ChannelName\":\"" + name + "\",\"ChannelAddress\":\""
				+ live(radioId) + "\"}";
		Alarms.addAlarm(app(), a);
		return a;
	}

	/** The next hh:mm after now on one of the given Calendar weekdays. */
	private static long next(int hour, int minutes, int... weekdays) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 8; i++, c.add(Calendar.DATE, 1)) {
			for (int d : weekdays) {
				if (c.get(Calendar.DAY_OF_WEEK) == d && c.getTimeInMillis() > System.currentTimeMillis()) {
					return c.getTimeInMillis();
				}
			}
		}
		return -1;
	}

	private static View shownWithText(Activity a, String text) {
		ArrayList<View> out = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : out) {
			if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
				return v;
			}
		}
		return null;
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.run(300);
	}

	/** Alarms keeps its database open across tests: each test starts and ends with no alarms. */
	@Before
	@After
	public void noAlarms() {
		for (Alarm a : stored()) {
			Alarms.deleteAlarm(app(), a.id);
		}
	}

	@Test
	public void addAnAlarmFromTheMineTabWithARadioFoundBySearch() throws Exception {
		AppRun.serve();
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		favourite("103", "音乐之声");
		favourite("101", "城市新闻广播");
		favourite("102", "CNR经济之声");
		main.findViewById(R.id.tab_bt_1 + 3).performClick();
		AppRun.run(1000);
		main.findViewById(R.id.mine_order).performClick();
		Activity clock = AppRun.follow(main);
		assertTrue(AppRun.texts(clock.getWindow().getDecorView()).contains("还没有预约"));
		clock.findViewById(R.id.add_alarm).performClick();
		Activity set = AppRun.follow(clock);
		set.findViewById(R.id.text_channel).performClick();
		Activity select = AppRun.follow(set);
		AppRun.run(1000);
		// a name in capitals is found by the same letters
		((EditText) select.findViewById(R.id.search_key_id)).setText("CNR");
		ListView radios = (ListView) select.findViewById(R.id.ListChannels);
		assertEquals(1, radios.getAdapter().getCount());
		((EditText) select.findViewById(R.id.search_key_id)).setText("新闻");
		AppRun.run(300);
		assertEquals(1, radios.getAdapter().getCount());
		radios.performItemClick(radios.getChildAt(0), 0, 0);
		assertTrue(select.isFinishing());
		assertEquals("城市新闻广播", ((android.widget.TextView) set.findViewById(R.id.text_channel)).getText().toString());

		TimePicker time = (TimePicker) set.findViewById(R.id.time_layout);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		set.findViewById(R.id.text_daysOfWeek).performClick();
		AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
		days.getListView().performItemClick(days.getListView().getChildAt(0), 0, 0); // 周一
		days.getListView().performItemClick(days.getListView().getChildAt(4), 4, 4); // 周五
		confirm();
		set.findViewById(R.id.alarm_isrecord_switch).performClick();
		set.findViewById(R.id.alarm_save).performClick();
		assertTrue(set.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定时播放将在"));
		AppRun.run(300);

		List<String> shown = AppRun.texts(clock.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("07:30") && shown.contains("城市新闻广播"));
		Alarm a = stored().get(0);
		assertEquals(1 | 1 << 4, a.daysOfWeek.mDays);
		assertTrue(a.enabledrecord);
		assertEquals(next(7, 30, Calendar.MONDAY, Calendar.FRIDAY), alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void switchOffAndOnThenDeleteOnTheBookingsList() throws Exception {
		AppRun.serve();
		alarm(6, 0, 0x7f, "101", "城市新闻广播");
		alarm(8, 0, 0x7f, "103", "音乐之声");
		Activity clock = AppRun.open(SolteTroClockPlay.class, new Intent());
		ListView list = (ListView) clock.findViewById(R.id.alarms_list);
		assertEquals(Math.min(next(6, 0, 1, 2, 3, 4, 5, 6, 7), next(8, 0, 1, 2, 3, 4, 5, 6, 7)),
				alarms().peekNextScheduledAlarm().triggerAtTime);

		list.getChildAt(0).findViewById(R.id.clock_onoff).performClick(); // 06:00 off
		AppRun.run(300);
		assertFalse(stored().get(0).enabled);
		assertEquals(next(8, 0, 1, 2, 3, 4, 5, 6, 7), alarms().peekNextScheduledAlarm().triggerAtTime);
		list.getChildAt(1).findViewById(R.id.clock_onoff).performClick(); // 08:00 off too
		AppRun.run(300);
		assertNull(alarms().peekNextScheduledAlarm());
		list.getChildAt(0).findViewById(R.id.clock_onoff).performClick(); // 06:00 on again
		AppRun.run(300);
		assertEquals(next(6, 0, 1, 2, 3, 4, 5, 6, 7), alarms().peekNextScheduledAlarm().triggerAtTime);

		// delete: edit mode, nothing chosen is refused, then choose the 06:00 row
		clock.findViewById(R.id.title_right_img_1).performClick();
		clock.findViewById(R.id.delete_btn).performClick();
		assertEquals(clock.getString(R.string.mypage_nodata_edit_order), ShadowToast.getTextOfLatestToast());
		list.getChildAt(0).findViewById(R.id.layout).performClick();
		AppRun.run(100);
		clock.findViewById(R.id.delete_btn).performClick();
		confirm();
		assertEquals(1, stored().size());
		assertEquals(8, stored().get(0).hour);
		assertTrue(AppRun.texts(clock.getWindow().getDecorView()).contains("08:00"));
		assertNull(alarms().peekNextScheduledAlarm()); // 08:00 is off
	}

	@Test
	public void editARepeatingAlarmButNotAOneTimeOne() throws Exception {
		AppRun.serve();
		alarm(6, 0, 0, "103", "音乐之声");
		alarm(7, 0, 1 << 5 | 1 << 6, "101", "城市新闻广播");
		Activity clock = AppRun.open(SolteTroClockPlay.class, new Intent());
		ListView list = (ListView) clock.findViewById(R.id.alarms_list);
		list.getChildAt(0).findViewById(R.id.layout).performClick();
		assertEquals("不可编辑", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(clock).getNextStartedActivity());

		list.getChildAt(1).findViewById(R.id.layout).performClick();
		Activity set = AppRun.follow(clock);
		assertTrue(AppRun.texts(set.getWindow().getDecorView()).contains("城市新闻广播"));
		assertEquals(7, (int) ((TimePicker) set.findViewById(R.id.time_layout)).getCurrentHour());
		((TimePicker) set.findViewById(R.id.time_layout)).setCurrentHour(9);
		set.findViewById(R.id.alarm_stoplay).performClick();
		set.findViewById(R.id.alarm_save).performClick();
		AppRun.run(300);
		List<Alarm> all = stored();
		assertEquals(2, all.size());
		Alarm edited = all.get(1);
		assertEquals(9, edited.hour);
		assertEquals(1 << 5 | 1 << 6, edited.daysOfWeek.mDays);
		assertTrue(edited.enabledinterval);
		assertEquals(1, edited.ihour); // the offered stop time: 1 hour
		assertTrue(AppRun.texts(clock.getWindow().getDecorView()).contains("09:00"));
	}

	@Test
	public void theAlarmPlaysItsRadioRecordsSetsTheStopTimerOpensTheMainScreenAndComesBackTomorrow() throws Exception {
		AppRun.serve();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -1);
		Alarm a = new Alarm();
		a.enabled = true;
		a.hour = c.get(Calendar.HOUR_OF_DAY);
		a.minutes = c.get(Calendar.MINUTE);
		a.daysOfWeek = new DaysOfWeek(0x7f);
		a.item = "{\"ChannelID\":\"105\",\"ChannelName\":\"交通广播\",\"ChannelAddress\":\"" + live("105") + "\"}";
		a.label = "交通广播";
		a.enabledrecord = true;
		a.enabledinterval = true;
		a.ihour = 1;
		a.iminutes = 30;
		Alarms.addAlarm(app(), a);

		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		AppRun.run(200);
		Intent main = shadowOf(app()).getNextStartedActivity();
		assertEquals(SolteTroMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("StartPlayActivity", false));
		AppRun.open(SolteTroMainActivity.class, main);
		AppRun.run(3000);
		PlayManager pm = PlayManager.getInstance();
		assertEquals(live("105"), pm.getPlayUrl());
		assertEquals(4, pm.getPlayState());
		assertTrue(pm.Recording());
		assertEquals("5400", PrefUtils.getPrefString(app(), "stopSeconds", ""));
		pm.StopToRecord();
		// still stored, and set again for the same minute tomorrow
		assertEquals(1, stored().size());
		assertEquals(next(a.hour, a.minutes, 1, 2, 3, 4, 5, 6, 7), alarms().peekNextScheduledAlarm().triggerAtTime);
		pm.stop();
	}

	@Test
	public void aProgrammeBookedFromTomorrowsScheduleShowsUpAndPlaysThenIsGone() throws Exception {
		AppRun.serve();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SolteTroMainActivity main = AppRun.launch(new ArrayList<String>());
		RadioData radio = new RadioData();
		radio.id = "102";
		radio.name = "经济之声";
		radio.url = live("102");
		ActivityUtils.startPlayActivity(main, RadioListData.createListData(radio), 0, null);
		Activity play = AppRun.follow(main);
		assertTrue(play instanceof NewPlayActivity);
		AppRun.run(1500);
		play.findViewById(R.id.iv_fist).performClick();
		AppRun.run(500);
		play.findViewById(R.id.tomorrow).performClick();
		AppRun.run(2000);
		View row = shownWithText(play, "财经早班车");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		AppRun.run(200);
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否添加预约"));
		confirm();
		assertNotNull(shownWithText(play, "已预约"));

		Activity clock = AppRun.open(SolteTroClockPlay.class, new Intent());
		List<String> shown = AppRun.texts(clock.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("00:00") && shown.contains("财经早班车") && shown.contains("经济之声"));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(next(0, 0, tomorrow.get(Calendar.DAY_OF_WEEK)), alarms().peekNextScheduledAlarm().triggerAtTime);

		PlayManager.getInstance().stop();
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		AppRun.run(1000);
		assertEquals(live("102"), PlayManager.getInstance().getPlayUrl());
		assertFalse(PlayManager.getInstance().isStop());
		assertTrue(stored().isEmpty()); // a booking rings once
		assertTrue(AppRun.texts(clock.getWindow().getDecorView()).contains("还没有预约"));
		PlayManager.getInstance().stop();
	}

	@Test
	public void savingNeedsARadioAndAStopTimeAboveZero() throws Exception {
		AppRun.serve();
		Activity set = AppRun.open(SetAlarm.class, new Intent());
		set.findViewById(R.id.alarm_save).performClick();
		assertEquals(set.getString(R.string.please_set_timing_channels), ShadowToast.getTextOfLatestToast());
		favourite("104", "经典老歌");
		set.findViewById(R.id.text_channel).performClick();
		Activity select = AppRun.follow(set);
		AppRun.run(500);
		// a word no radio has: every radio stays offered, the title says so
		((EditText) select.findViewById(R.id.search_key_id)).setText("体育");
		ListView radios = (ListView) select.findViewById(R.id.ListChannels);
		assertEquals(1, radios.getAdapter().getCount());
		assertTrue(AppRun.texts(select.getWindow().getDecorView()).contains(select.getString(R.string.no_found_input)));
		radios.performItemClick(radios.getChildAt(0), 0, 0);

		set.findViewById(R.id.alarm_stoplay).performClick();
		set.findViewById(R.id.text_h).performClick();
		android.app.TimePickerDialog stop = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		stop.updateTime(0, 0);
		stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		set.findViewById(R.id.alarm_save).performClick();
		assertEquals("停止时间不能为0", ShadowToast.getTextOfLatestToast());
		assertTrue(stored().isEmpty());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void aRingingAlarmThatWasDeletedOrUnreadablePlaysNothing() throws Exception {
		AppRun.serve();
		Alarm gone = alarm(5, 0, 0x7f, "101", "城市新闻广播");
		alarm(23, 0, 0, "103", "音乐之声");
		Alarms.deleteAlarm(app(), gone.id);
		Parcel p = Parcel.obtain();
		gone.writeToParcel(p);
		Intent ring = new Intent("internetRadio.all.alarm.ALARM_ALERT").setClass(app(), AlarmReceiver.class)
				.putExtra("intent.extra.alarm_raw", p.marshall());
		p.recycle();
		PlayManager.getInstance().stop();
		String before = PlayManager.getInstance().getPlayUrl();
		new AlarmReceiver().onReceive(app(), ring);
		new AlarmReceiver().onReceive(app(), new Intent("internetRadio.all.alarm.ALARM_ALERT"));
		AppRun.run(300);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(before, PlayManager.getInstance().getPlayUrl());
		assertEquals(1, stored().size()); // the other alarm stays, still scheduled
		assertEquals(next(23, 0, 1, 2, 3, 4, 5, 6, 7), alarms().peekNextScheduledAlarm().triggerAtTime);

		// a one-time alarm that is past is cleared at start-up and never rings
		Alarm past = new Alarm();
		past.time = System.currentTimeMillis() - 60000;
		past.item = gone.item;
		Alarms.addAlarm(app(), past);
		assertEquals(2, stored().size());
		Alarms.clearOutOfTime(app());
		assertEquals(1, stored().size());
	}
}
