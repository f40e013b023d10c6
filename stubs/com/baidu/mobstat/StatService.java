// Stand-in for the Baidu statistics SDK: events and page times are not sent anywhere.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
