// Stand-in for the China Unicom data-package SDK: the saved subscription state.
package com.liantong;

public class LTState {
	public String phoneNumber = "";
	public String IMEI = "";
	public String IMSI = "";
	public boolean isAllow = false;
}
