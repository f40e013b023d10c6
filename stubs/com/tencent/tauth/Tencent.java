// Stand-in for the Tencent QQ SDK: sign-in goes to QQAuth; there is no QQ client, so shares answer onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;

public class Tencent {
	private QQAuth mAuth;

	private Tencent(QQAuth auth) {
		mAuth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		mAuth.login(activity, scope, listener);
	}

	// the sign-in answers by itself, not through the activity result
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return mAuth.isSessionValid();
	}

	public String getOpenId() {
		return mAuth.getQQToken().getOpenId();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		noClient(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		noClient(listener);
	}

	private void noClient(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onError(new UiError(-1, "QQ client not installed", null));
			}
		});
	}
}
