// Stand-in for the old Weibo helper library's JSON package: the checked error of org.json, handed on.
package com.weibo.org.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
