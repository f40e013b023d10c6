// Stand-in for the old Weibo helper library: status list helpers; following Weibo users is not done here (no Weibo service).
package com.weibo.net;

import android.content.Context;
import android.os.Handler;

import com.weibo.android.model.Status;

import java.util.ArrayList;

public class WeiboUtils {

	public WeiboUtils(Context context) {
	}

	// no Weibo service to follow the users on; nothing is sent and nothing answers
	public void friendships_create(String uids, Handler handler) {
	}

	// true when the list already holds a status with the same id
	public static boolean isExist(ArrayList<Status> list, Status status) {
		if (list == null || status == null)
			return false;
		for (int i = 0; i < list.size(); i++) {
			Status s = list.get(i);
			if (s.getId() != null && s.getId().equals(status.getId()))
				return true;
		}
		return false;
	}
}
