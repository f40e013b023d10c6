package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 节目单请求：电台id、日期(yyyyMMdd)、相对今天的天数(-1/0/1)。
 */
public class UpRadioProgramSchedulePageData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String chi = "";
	public String dte = "";
	public String date = "";

	public String getUploadString() {
		// All three keys are always sent; dte and date are separate parameters and both go out.
		return "chi=" + CommUtils.ToEncoder(chi)
				+ "&dte=" + CommUtils.ToEncoder(dte)
				+ "&date=" + CommUtils.ToEncoder(date);
	}
}
