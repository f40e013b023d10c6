// Stand-in for the Easemob chat SDK: groups are known by their id; an empty id is unknown and throws EaseMobException.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;

public class EMGroupManager {
	private static EMGroupManager gInstance = null;

	private final HashMap<String, EMGroup> mGroups = new HashMap<String, EMGroup>();

	public static synchronized EMGroupManager getInstance() {
		if (gInstance == null) {
			gInstance = new EMGroupManager();
		}
		return gInstance;
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupId.trim())) {
			throw new EaseMobException("group not found: " + groupId);
		}
		EMGroup group = mGroups.get(groupId);
		if (group == null) {
			group = new EMGroup(groupId);
			mGroups.put(groupId, group);
		}
		return group;
	}
}
