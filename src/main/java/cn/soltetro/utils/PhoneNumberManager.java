package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;

/**
 * 读取本机号码（SIM卡上有记录时），结果留在 SolteTroApplication 中，只在本地使用
 */
public class PhoneNumberManager {

	public String getPhoneNumber(Context context) {
		String number = "";
		try {
			// Without the phone-state permission the number stays "". A null result also becomes
			// "", so the caller never gets null.
			number = SolteTroApplication.getPhoneNumber();
		} catch (SecurityException e) {
			// 没有读取电话状态的权限
			LogUtils.DebugLog("PhoneNumberManager no permission: " + e);
		}
		if (number == null) {
			number = "";
		}
		return number;
	}
}
