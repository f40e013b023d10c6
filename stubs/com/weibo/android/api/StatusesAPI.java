// Stand-in for the old Weibo helper library: posts the app's own praise and token requests to the app server, checks links; no Weibo timelines.
package com.weibo.android.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.NetUtils;

import com.weibo.net.Weibo;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusesAPI {

	public StatusesAPI(Weibo weibo) {
	}

	/**
	 * Posts para ("action=appraiseRadio&...&format=json") to the app server. Answers what 9:
	 * arg1 0 with the reply text under "praise", or arg1 -1 when there is no reply.
	 */
	public void appRaiseRadio(final String para, final Handler handler) {
		new Thread() {
			public void run() {
				String ret = post(para);
				Message msg = handler.obtainMessage(9);
				if (ret != null) {
					msg.arg1 = 0;
					Bundle b = new Bundle();
					b.putString("praise", ret);
					msg.setData(b);
				} else {
					msg.arg1 = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Posts para ("action=upUserWeiboAccessToken&...&format=json") to the app server. Answers
	 * what 4: arg1 0 when errcode is 100000, with first_qqzone and sina_friend_ids of the first
	 * result in the data; arg1 -1 otherwise.
	 */
	public void userWeiboAccessToken(final String para, final Handler handler) {
		new Thread() {
			public void run() {
				String ret = post(para);
				Message msg = handler.obtainMessage(4);
				msg.arg1 = -1;
				if (ret != null) {
					try {
						JSONObject json = new JSONObject(ret);
						if ("100000".equals(json.optString("errcode"))) {
							msg.arg1 = 0;
							Bundle b = new Bundle();
							JSONArray array = json.optJSONArray("result");
							if (array != null && array.length() > 0) {
								JSONObject first = array.getJSONObject(0);
								b.putString("first_qqzone", first.optString("first_qqzone"));
								b.putString("sina_friend_ids", first.optString("sina_friend_ids"));
							}
							msg.setData(b);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Asks for the link. Answers what 0 when it answers 200, 1 when it answers anything else or is
	 * no link, 2 when it cannot be reached.
	 */
	public void isUrlValid(final String url, final Handler handler) {
		new Thread() {
			public void run() {
				int what;
				HttpURLConnection conn = null;
				try {
					if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
						what = 1;
					} else {
						conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						what = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 0 : 1;
					}
				} catch (Exception e) {
					what = 2;
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	// no Weibo timelines here: nothing is fetched
	public void userTimeline_withoutaccesstoken(String appKey, String uid, String sinceId, String maxId,
			int count, int page, int baseApp, int feature, int trimUser, Handler handler) {
	}

	public void getTopicsData_withoutaccesstoken(String appKey, String topic, int count, int page,
			Handler handler) {
	}

	// the reply text, or null when there is none
	private static String post(String para) {
		try {
			byte[] data = NetUtils.getHttpDataUsePost(AppServerUtils.getInstance().getServerIpFromServer(),
					"api/ServiceCenter.do", para, 10000, 1);
			if (data != null && data.length > 0)
				return new String(data, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
