package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 修改用户信息：昵称、性别、生日、兴趣、行业、职业。
 */
public class UploadUserInfoData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String unk = "";
	public String usx = "";
	public String ubd = "";
	public String uir = "";
	public String uit = "";
	public String uop = "";

	public String getUploadString() {
		// All six keys are always sent, so a field left empty still appears as its key rather than
		// being omitted.
		return "unk=" + CommUtils.ToEncoder(unk)
				+ "&usx=" + CommUtils.ToEncoder(usx)
				+ "&ubd=" + CommUtils.ToEncoder(ubd)
				+ "&uir=" + CommUtils.ToEncoder(uir)
				+ "&uit=" + CommUtils.ToEncoder(uit)
				+ "&uop=" + CommUtils.ToEncoder(uop);
	}
}
