package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 环信来电广播（SolteTroApplication 动态注册）。
 * 程序没有语音通话界面，来电只记录日志，不接听。
 */
public class VoiceCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 环信广播带 from（呼叫方）和 type（通话类型）
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		// Either extra may be null. String concatenation prints it as "null" rather than failing.
		LogUtils.DebugLog("VoiceCallReceiver incoming call from: " + from + " type: " + type);
	}
}
