package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 点击统计：位置、对象id、对象类型、来源。
 */
public class UploadgetCTR implements Serializable {

	private static final long serialVersionUID = 1L;

	public String loc = "";
	public String rid = "";
	public String rtp = "";
	public String tid = "";

	public String getUploadString() {
		// Keys go out in the order loc, rid, rtp, tid; none is skipped when empty.
		return "loc=" + CommUtils.ToEncoder(loc)
				+ "&rid=" + CommUtils.ToEncoder(rid)
				+ "&rtp=" + CommUtils.ToEncoder(rtp)
				+ "&tid=" + CommUtils.ToEncoder(tid);
	}
}
