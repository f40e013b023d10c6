package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 点赞：对象id、对象类型、赞(1)。
 */
public class UpApraiseData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ari = "";
	public String aro = "";
	public String arv = "";

	public String getUploadString() {
		// Each value passes through ToEncoder. Empty fields still appear, as "ari=" and so on.
		return "ari=" + CommUtils.ToEncoder(ari)
				+ "&aro=" + CommUtils.ToEncoder(aro)
				+ "&arv=" + CommUtils.ToEncoder(arv);
	}
}
