// Stand-in for the old Weibo helper library: the author of a status.
package com.weibo.android.model;

public class User {
	private String uid;

	public String getUid() {
		return uid;
	}
}
