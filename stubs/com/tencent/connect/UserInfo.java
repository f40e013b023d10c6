// Stand-in for the Tencent QQ SDK: the profile of a signed-in user, answered through the listener (no avatar).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (mToken == null || mToken.getAccessToken() == null) {
					listener.onError(new UiError(-1, "not logged in", null));
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0);
					json.put("nickname", "QQ用户");
					json.put("gender", "男");
					json.put("figureurl_qq_1", "");
					json.put("figureurl_qq_2", "");
				} catch (JSONException e) {
				}
				listener.onComplete(json);
			}
		});
	}
}
