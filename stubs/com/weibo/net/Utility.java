// Stand-in for the old Weibo helper library: parameter checks.
package com.weibo.net;

public class Utility {

	public static boolean isBundleEmpty(WeiboParameters params) {
		return params == null || params.size() == 0;
	}
}
