// Stand-in for the Tencent QQ SDK: no QQ server; sign-in answers through the listener with a made-up openid and token, one session per app id.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class QQAuth {
	// 90 days, as the sign-in grants
	private static final long EXPIRES_IN = 7776000;
	private static final HashMap<String, QQAuth> sAuths = new HashMap<String, QQAuth>();

	private QQToken mToken = new QQToken();

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQAuth auth = sAuths.get(appId);
		if (auth == null) {
			auth = new QQAuth();
			sAuths.put(appId, auth);
		}
		return auth;
	}

	public boolean isSessionValid() {
		return mToken.mAccessToken != null && mToken.mOpenId != null;
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void logout(Context context) {
		mToken = new QQToken();
	}

	// Tencent.login comes here; the answer is posted, as the real one comes back later
	public void login(Activity activity, String scope, final IUiListener listener) {
		QQToken token = new QQToken();
		token.mOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		token.mAccessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		token.mExpiresIn = EXPIRES_IN;
		mToken = token;
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", token.mOpenId);
			json.put("access_token", token.mAccessToken);
			json.put("expires_in", token.mExpiresIn);
		} catch (JSONException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onComplete(json);
			}
		});
	}
}
