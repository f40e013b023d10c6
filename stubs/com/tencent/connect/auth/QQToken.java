// Stand-in for the Tencent QQ SDK: the sign-in token of an app id.
package com.tencent.connect.auth;

public class QQToken {
	String mOpenId = null;
	String mAccessToken = null;
	long mExpiresIn = 0;

	public String getOpenId() {
		return mOpenId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getExpireTimeInSecond() {
		return mExpiresIn;
	}
}
