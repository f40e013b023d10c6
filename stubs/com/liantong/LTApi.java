// Stand-in for the China Unicom data-package SDK: a billing service that answers unpaid (no subscribed product, no SMS code, every order refused).
package com.liantong;

import android.content.Context;
import android.os.Handler;

import java.util.UUID;

public class LTApi {
	private static final int MSG_WHAT_UNIKEY = 991;
	private static final int MSG_WHAT_GETNET = 992;
	private static final int MSG_WHAT_GETTOKEN = 993;
	private static final int MSG_WHAT_ORDER = 994;
	private static final int MSG_WHAT_GETSMS = 996;
	private static final int MSG_WHAT_OREDERWITHCODE = 997;
	private static final int MSG_WHAT_QUERY = 999;

	// what every refused call answers
	private static final String REFUSED = "{\"returnCode\":\"999999\",\"description\":\"订购服务不可用\"}";

	private Handler mHandler;

	public LTApi(Context context, Handler handler) {
		mHandler = handler;
	}

	public void getUnikey() {
		answer(MSG_WHAT_UNIKEY, "{\"returnCode\":\"000000\",\"unikey\":\"" + newId() + "\"}");
	}

	public void getNet(String unikey) {
		answer(MSG_WHAT_GETNET, "{\"returnCode\":\"000000\",\"apn\":\"\"}");
	}

	// the number of the card is not known here
	public void getToken(String unikey) {
		answer(MSG_WHAT_GETTOKEN, "{\"returnCode\":\"000000\",\"token\":{\"access_token\":\"" + newId()
				+ "\",\"callNumber\":\"\"}}");
	}

	public void tryOrder(String token) {
		answer(MSG_WHAT_ORDER, REFUSED);
	}

	public void getSMS(String phoneNumber, boolean isOrder) {
		answer(MSG_WHAT_GETSMS, REFUSED);
	}

	public void tryOrederBySMS(String phoneNumber, String code) {
		answer(MSG_WHAT_OREDERWITHCODE, REFUSED);
	}

	// no product is subscribed
	public void query(String token) {
		answer(MSG_WHAT_QUERY, "{\"returnCode\":\"000000\",\"subedProducts\":[]}");
	}

	private void answer(int what, String json) {
		if (mHandler != null) {
			mHandler.obtainMessage(what, json).sendToTarget();
		}
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
