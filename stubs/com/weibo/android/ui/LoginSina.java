// Stand-in for the old Weibo helper library: the Sina app key.
package com.weibo.android.ui;

public class LoginSina {
	public static final String CONSUMER_KEY = Values.SINA_CONSUMER_KEY;
}
