// Stand-in for the old Weibo helper library: the address of the Weibo open API.
package com.weibo.net;

public class Weibo {
	public static final String SERVER = "https://api.weibo.com/2/";
}
