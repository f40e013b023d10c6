/*
 * Stores the switch for a carrier-billed data proxy and decides whether traffic may use it.
 * updateLTConfig combines the stored feature flag, the SIM check and the LTKeeper state, then
 * saves the result. isAllow() rereads that result, but answers false on Wi-Fi or another
 * operator's SIM.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import com.liantong.LTKeeper;

/***
 * 自由电台 联通代理接口流量计费配置
 * 
 *
 */
public class SolteTroConfig {

	// 联通流量计费代理参数
	public final static String PROXY_HOST = "203.0.113.10";
	public final static int PROXY_PORT_HTTP = 8080;
	public final static int PROXY_PORT_TCP = 8143;

	public final static String user = "YOUR_USER_ID";
	public final static String password = "YOUR_PASSWORD";

	/**
	 * Holds the last updateLTConfig result; it is also the default isAllow() uses before any
	 * preference is stored.
	 */
	public static boolean isAllow = false;

	public static String headerString = "YOUR_USER_ID:YOUR_PASSWORD";

	// 只读 是否有联通流量计费功能
	public static boolean isHaveLiantong(){
		return PrefUtils.getPrefBoolean(SolteTroApplication.mContext, "isHaveLiantong", false);
	}

	public static void setHaveLiantong(boolean isHaveLiantong){
		PrefUtils.setPrefBoolean(SolteTroApplication.mContext, "isHaveLiantong", isHaveLiantong);
	}

	public static void updateLTConfig() {
		if (isHaveLiantong() && isLiantongSim()) {
			isAllow = LTKeeper.getState().isAllow; // 是否允许联通流量计费
		} else{
			isAllow = false;
		}
		// Saved whether true or false, so isAllow() sees the latest decision.
		PrefUtils.setPrefBoolean(SolteTroApplication.mContext, "isAllow", isAllow);
	}

	public static boolean isAllow(){
		// These checks run on every call, so the stored value applies only on mobile data with the
		// matching SIM.
		if(CommUtils.isWifi(SolteTroApplication.mContext)){
			LogUtils.d("isAllow() - wifi false");

			return false;
		}

		if(!isLiantongSim()){
			LogUtils.d("isAllow() - sim false");
			return false;
		}

		LogUtils.d("isAllow() - "+PrefUtils.getPrefBoolean(SolteTroApplication.mContext, "isAllow", isAllow));

		return PrefUtils.getPrefBoolean(SolteTroApplication.mContext, "isAllow", isAllow);
	}

	/**
	 * 是否联通卡
	 *
	 * @return true为联通卡
	 */
	private static boolean isLiantongSim() {
		// Exact, case-sensitive match of the reported operator name.
		return SolteTroApplication.getOperatorsType()
				.equals("China Unicom");
	}

}
