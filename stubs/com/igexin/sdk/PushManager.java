// Stand-in for the Getui push SDK: no push server; it keeps the tags it is given and has a client id of its own.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
	private static PushManager gInstance = null;

	// 32 hex digits, like the ids the push server hands out
	private final String mClientId = UUID.randomUUID().toString().replace("-", "");
	private Tag[] mTags = new Tag[0];
	// turnOffPush/turnOnPush: whether messages would be delivered (kept, like the SDK does)
	private boolean mPushOn = true;

	public static synchronized PushManager getInstance() {
		if (gInstance == null) {
			gInstance = new PushManager();
		}
		return gInstance;
	}

	public void initialize(Context context) {
	}

	public void setTag(Context context, Tag[] tags) {
		mTags = tags == null ? new Tag[0] : tags.clone();
	}

	/**
	 * A new id on each process start; the SDK keeps one id per install.
	 */
	public String getClientid(Context context) {
		return mClientId;
	}

	public void turnOnPush(Context context) {
		mPushOn = true;
	}

	public void turnOffPush(Context context) {
		mPushOn = false;
	}

	// no push server to report the click to
	public void sendFeedbackMessage(Context context, String taskId, String msgId, int actionId) {
	}
}
