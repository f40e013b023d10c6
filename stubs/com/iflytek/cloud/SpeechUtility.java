// Stand-in for the iFlytek speech SDK: there is no speech service, so setup does nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static void createUtility(Context context, String params) {
	}
}
