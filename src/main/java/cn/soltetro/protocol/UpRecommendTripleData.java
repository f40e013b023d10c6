package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 推荐页请求：推荐页类型(首页为"home")；name只作页面标题。
 */
public class UpRecommendTripleData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String rtp = "";
	public String name = "";

	public String getUploadString() {
		// name never reaches the server; only rtp is in the string.
		return "rtp=" + CommUtils.ToEncoder(rtp);
	}
}
