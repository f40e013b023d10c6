// Stand-in for the old Weibo helper library: Base64 on one line (for a Basic auth header).
package com.weibo.android.ui;

import android.util.Base64;

public class BASE64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
