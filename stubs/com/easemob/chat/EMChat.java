// Stand-in for the Easemob chat SDK: there is no chat server, so setup does nothing.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static EMChat gInstance = null;

	public static synchronized EMChat getInstance() {
		if (gInstance == null) {
			gInstance = new EMChat();
		}
		return gInstance;
	}

	public void init(Context context) {
	}

	public void setDebugMode(boolean debugMode) {
	}
}
