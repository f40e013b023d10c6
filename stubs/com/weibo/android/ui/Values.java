// Stand-in for the old Weibo helper library: the app's share keys, share links and the Weibo ids to follow (none here).
package com.weibo.android.ui;

import java.util.ArrayList;

public class Values {
	public static final String SINA_CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	public static final String SINA_CONSUMER_SECRET = "YOUR_SINA_APP_SECRET";
	public static final String WECHAT_CONSUMER_APPID = "YOUR_WECHAT_APP_ID";
	// platform name for the share-to-platform screen
	public static final String TencentName = "TencentWeibo";
	// default link and picture of a share
	public static final String COMM_SHARE_URL = "http://download.example/website/wap/zdown.html";
	public static final String COMM_SHARE_LOGO = "http://pics.example/webView/weibo/logo.png";

	// Weibo accounts and topics whose posts the player shows; null when there are none
	public static WeiboIds ids = null;

	public static class WeiboIds {
		public ArrayList<WeiboId> currentIDS = new ArrayList<WeiboId>();
	}

	public static class WeiboId {
		// the Weibo user or topic id
		public String ID;
		// its kind: sina_dj, sina_program, sina_radio or sina_topic
		public String Name;
	}
}
