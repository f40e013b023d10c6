package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 第三方登录：平台、access token、用户id。
 */
public class UpLoginByThirdPartyData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String tpf = "";
	public String ats = "";
	public String uid = "";

	public String getUploadString() {
		// Keys go out in the fixed order tpf, ats, uid; all three appear even when empty.
		return "tpf=" + CommUtils.ToEncoder(tpf)
				+ "&ats=" + CommUtils.ToEncoder(ats)
				+ "&uid=" + CommUtils.ToEncoder(uid);
	}
}
