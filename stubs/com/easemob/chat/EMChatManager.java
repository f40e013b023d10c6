// Stand-in for the Easemob chat SDK: no chat server; login succeeds through its callback and marks the client connected, logout disconnects.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;

public class EMChatManager {
	private static EMChatManager gInstance = null;

	private final EMChatOptions mOptions = new EMChatOptions();
	private final ArrayList<EMConnectionListener> mListeners = new ArrayList<EMConnectionListener>();
	private boolean mConnected = false;

	public static synchronized EMChatManager getInstance() {
		if (gInstance == null) {
			gInstance = new EMChatManager();
		}
		return gInstance;
	}

	public EMChatOptions getChatOptions() {
		return mOptions;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public String getIncomingVoiceCallBroadcastAction() {
		return "com.easemob.chat.incomingvoicecall";
	}

	public synchronized boolean isConnected() {
		return mConnected;
	}

	/**
	 * Any name and password succeed, unlike the SDK, which checks them with its server.
	 */
	public void login(String userName, String password, EMCallBack callback) {
		ArrayList<EMConnectionListener> listeners;
		synchronized (this) {
			mConnected = true;
			listeners = new ArrayList<EMConnectionListener>(mListeners);
		}
		for (EMConnectionListener l : listeners) {
			l.onConnected();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized void logout() {
		mConnected = false;
	}
}
