/*
 * Handles the alarm broadcast: it prepares shared app state, rebuilds the alarm from marshalled
 * bytes, and reloads it from the content resolver by id. A one-shot alarm is then deleted;
 * otherwise the next alert is scheduled. If the alarm's item resolves to a station, playback
 * starts and recording is queued one second later through the handler. An optional stop timer is
 * set, a channel file is written if it is absent, and the main activity is launched.
 */
package InternetRadio.all.alarm;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.R;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.widget.Toast;

import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.io.File;

/**
 * Receives the alarm broadcast, starts playing the scheduled station and
 * opens the main activity.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Message code shared between the delayed send in onReceive and the handler that starts
	 * recording.
	 */
	private final int Start_Record = 1001;

	// 延时开始录音
	private Handler hanlder = new Handler() {
		// Only Start_Record messages are handled, so recording begins one second after play() was
		// called rather than at the same moment.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (Start_Record == msg.what) {
				PlayManager pm = PlayManager.getInstance();
				pm.StartToRecord();
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Set only when null, so a context that already exists is kept.
		if (SolteTroApplication.mContext == null) {
			SolteTroApplication.mContext = context;
		}
		CommUtils.initScreenSize(context);
		// 进程可能是闹钟启动的，还没有页面建立过程序的目录（播放记录、录音要用）
		CommUtils.InitSD();
		CommUtils.Init();
		String action = intent.getAction();
		// Any other action is logged and ignored before any alarm work is done.
		if ("internetRadio.all.alarm.ALARM_ALERT".equals(action)) {
			if (SolteTroApplication.mContext == null) {
				SolteTroApplication.mContext = context;
			}
		} else {
			LogUtils.DebugLog("Unknown intent: " + intent.getAction());
			return;
		}

		LogUtils.DebugLog("intent action: " + intent.getAction());

		// Grab the alarm from the intent; it is passed as raw marshalled bytes.
		final byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
		Alarm alarm = null;
		// A missing extra leaves alarm null, and the only work left is rescheduling the next
		// alert.
		if (data != null) {
			Parcel in = Parcel.obtain();
			in.unmarshall(data, 0, data.length);
			// Rewinds after unmarshall so the Alarm constructor reads from the start of the
			// parcel.
			in.setDataPosition(0);
			alarm = new Alarm(in, context);
			in.recycle();
			LogUtils.DebugLog("soltetro: alarm.time " + alarm.time);
		}

		if (alarm == null) {
			LogUtils.DebugLog("soltetro",
					"Failed to parse the alarm from the intent");
			// Make sure we set the next alert if needed.
			Alarms.setNextAlert(context);
		} else {
			// The stored row replaces the parsed copy. If the row is gone, alarm becomes null:
			// nothing plays, but the else branch still schedules the next alert.
			alarm = Alarms.getAlarm(context.getContentResolver(), alarm.id);
			
			// One-shot alarms are deleted once fired
			if (alarm != null && alarm.daysOfWeek != null
					&& !alarm.daysOfWeek.isRepeatSet()) {
				Alarms.deleteAlarm(SolteTroApplication.mContext, alarm.id);
			} else {
				// Schedule the next alert.
				Alarms.setNextAlert(context);
			}
			
			if (alarm != null) {
				// A null bean skips playback, recording, the stop timer, the channel file and the
				// activity launch.
				RadioItemBean ribData = CommUtils.GetTimerRadioBean(alarm.item);
				if (ribData != null) {
					LogUtils.DebugLog("定时播放电台：" + ribData.ChannelName);
					PlayManager pm = PlayManager.getInstance();
					// Plays a one-item list, starting at index 0.
					pm.play(
							RadioListData.createListData(ribData
									.convert2RadioData()), 0, context);
					if (CommUtils.HaveSdcard()) {
						// 开启录音
						if (alarm.enabledrecord) {
							LogUtils.DebugLog("定时播放录音标记："+alarm.enabledrecord);
							hanlder.sendEmptyMessageDelayed(Start_Record, 1000);

						}
					} else {
						LogUtils.ShowToast(context,
								R.string.no_sdcard_or_size,
								Toast.LENGTH_LONG);
					}

					// 关闭播放
					if (alarm.enabledinterval) {
						LogUtils.DebugLog("定时播放停止标记："+alarm.enabledinterval);
						LogUtils.DebugLog("定时播放停止时间："+alarm.ihour+":"	+alarm.iminutes);
						long seconds = 0;
						// Converts the stop interval to seconds. For example, ihour 1 and iminutes
						// 30 give 3600 + 1800 = 5400. The products are computed as int before they
						// are added to the long.
						seconds += alarm.ihour * 60 * 60;
						seconds += alarm.iminutes * 60;
						pm.setTimerStop(seconds);
					}

					// Written only when absent, as five stored values joined by "@".
					String p = SolteTroApplication.gFilePath + "channel"
							+ File.separator + "channel.txt";
					File file = new File(p);
					if (!file.exists()) {
						try {
							CommUtils.saveToSDCard("channel.txt", CommUtils
									.getInt(context,
											"MAIN_SYSTEM")
									+ "@"
									+ CommUtils.getInt(context,
											"MAIN_VERSION")
									+ "@"
									+ CommUtils.getInt(context,
											"MAIN_CHANNEL")
									+ "@"
									+ CommUtils.getInt(context,
											"SUB_CHANNEL")
									+ "@"
									+ CommUtils.getString(context,
											"BUILD_DATE"));
						} catch (Exception e) {
							// A failed write is only printed, and the activity still starts.
							e.printStackTrace();
						}
					}

					Intent main = new Intent(context, SolteTroMainActivity.class);
					main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// A receiver context has no activity task, so NEW_TASK is required to start an
					// activity from it.
					main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					main.putExtra("StartPlayActivity", true);
					context.startActivity(main);
				}
			}
		}
	}
}
