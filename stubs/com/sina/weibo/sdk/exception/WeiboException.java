// Stand-in for the Sina Weibo SDK: the error a sign-in callback gets.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
