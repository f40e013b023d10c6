package cn.soltetro.protocol;

import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.utils.JsonUtils;

import com.liantong.LTKeeper;
import com.liantong.LTState;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 联通流量包的订购状态。
 */
public class doUnicomDataPackageData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String phone = "";
	public String free_current_month = "";

	public void parse(JSONObject jo) {
		if (jo != null) {
			phone = JsonUtils.getString(jo, "phone");
			free_current_month = JsonUtils.getString(jo, "free_current_month");
		}
	}

	/**
	 * 本月是否免流量
	 */
	public boolean isFreeCurrentMonth() {
		// Only "true", in any case, counts; empty or any other value means not free.
		return "true".equalsIgnoreCase(free_current_month);
	}

	/**
	 * 记下是否允许联通流量计费，SolteTroConfig.updateLTConfig再读取
	 */
	public void save(boolean isAllow) {
		// phone is whatever the last parse gave, and is empty before any parse.
		LTState state = new LTState();
		state.phoneNumber = phone;
		state.IMEI = SolteTroApplication.getImei();
		state.IMSI = SolteTroApplication.getImsi();
		state.isAllow = isAllow;
		LTKeeper.saveSate(state);
	}
}
