// Stand-in for the old Weibo helper library: a Weibo status (post).
package com.weibo.android.model;

public class Status {
	private String id;
	private User user;

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}
}
