// Stand-in for the old Weibo SDK: the checked error of a Weibo request, with the server's error code.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = -1;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public WeiboException(Exception cause) {
		super(cause);
	}
}
