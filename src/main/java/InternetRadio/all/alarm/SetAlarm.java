package InternetRadio.all.alarm;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/**
 * 添加或修改一个定时播放：时间、重复的星期、电台（到SelectRadio去选）、是否同时录音、
 * 播放多久后停止。extra Alarms.ALARM_ID 为要修改的闹钟，没有时为新建。
 */
public class SetAlarm extends BaseSecondFragmentActivity {

	private static final int REQUEST_RADIO = 1;
	/** AddedTimer.setData 把选中的电台存在这两项 */
	private static final String KEY_ITEM = "alarm_item";
	private static final String KEY_LABEL = "alarm_label";

	// 正在显示的设置页，SelectRadio选完电台后通过它刷新电台名
	private static SetAlarm sInstance = null;

	private int mId = -1;
	private TimePicker timePicker;
	private TextView channelText;
	private TextView daysText;
	private CheckBox recordCheck;
	private CheckBox stopCheck;
	private TextView stopText;
	private String mItem = "";
	private String mLabel = "";
	private int mDays = 0;
	/**
	 * The stop delay defaults to 1 hour 0 minutes and keeps that value while stopping is off.
	 */
	private int mStopHour = 1;
	private int mStopMinutes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm);
		initTitleBar();
		sInstance = this;

		timePicker = (TimePicker) findViewById(R.id.time_layout);
		channelText = (TextView) findViewById(R.id.text_channel);
		daysText = (TextView) findViewById(R.id.text_daysOfWeek);
		recordCheck = (CheckBox) findViewById(R.id.alarm_isrecord_switch);
		stopCheck = (CheckBox) findViewById(R.id.alarm_stoplay);
		stopText = (TextView) findViewById(R.id.text_h);
		Button save = (Button) findViewById(R.id.alarm_save);
		Button revert = (Button) findViewById(R.id.alarm_revert);
		Button delete = (Button) findViewById(R.id.alarm_delete);
		timePicker.setIs24HourView(true);

		// 清掉上次选的电台，只认这次在SelectRadio里选的
		getPrefs(this).edit().remove(KEY_ITEM).remove(KEY_LABEL).commit();

		mId = getIntent().getIntExtra(Alarms.ALARM_ID, -1);
		// An id whose alarm has been deleted is treated as a new alarm, and mId is reset.
		Alarm alarm = mId != -1 ? Alarms.getAlarm(getContentResolver(), mId) : null;
		if (alarm != null) {
			setTitle(getString(R.string.set_alarm));
			timePicker.setCurrentHour(alarm.hour);
			timePicker.setCurrentMinute(alarm.minutes);
			mDays = alarm.daysOfWeek.mDays;
			mItem = alarm.item;
			mLabel = alarm.label;
			recordCheck.setChecked(alarm.enabledrecord);
			stopCheck.setChecked(alarm.enabledinterval);
			if (alarm.enabledinterval) {
				mStopHour = alarm.ihour;
				mStopMinutes = alarm.iminutes;
			}
			delete.setVisibility(View.VISIBLE);
		} else {
			mId = -1;
			setTitle(getString(R.string.add_alarm));
			delete.setVisibility(View.GONE);
		}
		updateViews();

		channelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SetAlarm.this, SelectRadio.class), REQUEST_RADIO);
			}
		});
		daysText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDays();
			}
		});
		stopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateViews();
			}
		});
		stopText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStopTime();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		revert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.finishActivity(SetAlarm.this);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SetAlarm.this).setTitle("是否删除此预约").setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Alarms.deleteAlarm(SetAlarm.this, mId);
								ActivityUtils.finishActivity(SetAlarm.this);
							}
						}).show();
			}
		});
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(SolteTroClockPlay.PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * SelectRadio选定电台后调用：取出选中的电台，刷新显示
	 */
	public static void updateLabelItem() {
		SetAlarm act = sInstance;
		if (act == null) {
			return;
		}
		SharedPreferences sp = getPrefs(act);
		String item = sp.getString(KEY_ITEM, "");
		// An empty item means nothing was chosen, so the current radio is kept.
		if (!TextUtils.isEmpty(item)) {
			act.mItem = item;
			act.mLabel = sp.getString(KEY_LABEL, "");
			act.updateViews();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_RADIO) {
			// Runs whatever the resultCode is; the stored preferences decide whether a radio was
			// chosen.
			updateLabelItem();
		}
	}

	private void updateViews() {
		channelText.setText(TextUtils.isEmpty(mLabel) ? getString(R.string.please_set_timing_channels) : mLabel);
		daysText.setText(new DaysOfWeek(mDays).toString(this, true));
		stopText.setEnabled(stopCheck.isChecked());
		stopText.setText(mStopHour + "小时" + mStopMinutes + "分钟后停止");
	}

	// 周一..周日，对应 DaysOfWeek 的位 0..6
	private void selectDays() {
		final String[] names = getResources().getStringArray(R.array.alarm_week_days);
		final boolean[] checked = new boolean[7];
		for (int i = 0; i < 7; i++) {
			// Only bits 0..6 are shown. Pressing OK rebuilds mDays from them, which drops the
			// programDays bit of an edited booking.
			checked[i] = (mDays & (1 << i)) != 0;
		}
		new AlertDialog.Builder(this).setTitle(R.string.alarm_repeat)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Only the local array changes here; mDays is updated only on OK.
						checked[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDays = 0;
						for (int i = 0; i < 7; i++) {
							if (checked[i]) {
								mDays |= 1 << i;
							}
						}
						updateViews();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void selectStopTime() {
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The picked hour and minute are used as a duration; 0:00 is rejected in save.
				mStopHour = hourOfDay;
				mStopMinutes = minute;
				updateViews();
			}
		}, mStopHour, mStopMinutes, true).show();
	}

	private void save() {
		if (TextUtils.isEmpty(mItem)) {
			CommUtils.showToast(this, getString(R.string.please_set_timing_channels));
			return;
		}
		if (stopCheck.isChecked() && mStopHour == 0 && mStopMinutes == 0) {
			CommUtils.showToast(this, "停止时间不能为0");
			return;
		}
		// clearFocus commits a value still being typed into the picker, before it is read.
		timePicker.clearFocus();
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = timePicker.getCurrentHour();
		alarm.minutes = timePicker.getCurrentMinute();
		// time is left at 0: addAlarm computes it for a one-shot, and setNextAlert does so for
		// weekly alarms.
		alarm.daysOfWeek = new DaysOfWeek(mDays);
		alarm.item = mItem;
		alarm.label = mLabel;
		alarm.enabledrecord = recordCheck.isChecked();
		alarm.enabledinterval = stopCheck.isChecked();
		alarm.ihour = alarm.enabledinterval ? mStopHour : 0;
		alarm.iminutes = alarm.enabledinterval ? mStopMinutes : 0;
		// 修改即删掉原来的再加一个
		if (mId != -1) {
			// The edited alarm gets a new id and is always enabled again.
			Alarms.deleteAlarm(this, mId);
		}
		Alarms.addAlarm(this, alarm);
		popAlarmSetToast(this, alarm.hour, alarm.minutes, alarm.daysOfWeek);
		ActivityUtils.finishActivity(this);
	}

	/**
	 * 提示离闹钟响还有多久
	 */
	public static void popAlarmSetToast(Context context, int hour, int minutes, DaysOfWeek daysOfWeek) {
		// Recomputed from now rather than from the saved row. Example: 90,061,000 ms gives 25 h
		// and 1 min, shown as 1天1小时1分钟.
		long delta = Alarms.calculateAlarm(hour, minutes, daysOfWeek) - System.currentTimeMillis();
		long hours = delta / (1000 * 60 * 60);
		long mins = delta / (1000 * 60) % 60;
		long days = hours / 24;
		hours = hours % 24;
		StringBuilder sb = new StringBuilder("定时播放将在");
		if (days > 0) {
			sb.append(days).append("天");
		}
		// A zero hour count is left out, but minutes are always printed once days or hours are
		// shown.
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (days == 0 && hours == 0 && mins == 0) {
			sb.append("不到1分钟");
		} else {
			sb.append(mins).append("分钟");
		}
		sb.append("后开始");
		Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}
}
