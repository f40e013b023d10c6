package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 推送点击上报：推送id。
 */
public class UpClickPushData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String hid = "";

	/**
	 * The result always starts with "hid=", even while hid is still empty.
	 */
	public String getUploadString() {
		return "hid=" + CommUtils.ToEncoder(hid);
	}
}
