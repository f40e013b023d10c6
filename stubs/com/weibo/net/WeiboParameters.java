// Stand-in for the old Weibo helper library: request parameters, in the order they were added.
package com.weibo.net;

import java.util.ArrayList;

public class WeiboParameters {
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();

	// a key added again keeps its place and takes the new value
	public void add(String key, String value) {
		int i = mKeys.indexOf(key);
		if (i >= 0) {
			mValues.set(i, value);
		} else {
			mKeys.add(key);
			mValues.add(value);
		}
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(String key) {
		int i = mKeys.indexOf(key);
		return i >= 0 ? mValues.get(i) : null;
	}

	public int size() {
		return mKeys.size();
	}
}
