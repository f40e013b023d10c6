// Stand-in for the Easemob chat SDK: a chat group, named by its id (there is no server to hold its name).
package com.easemob.chat;

public class EMGroup {
	private final String mGroupId;

	EMGroup(String groupId) {
		mGroupId = groupId;
	}

	public String getGroupName() {
		return mGroupId;
	}
}
