package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 评论请求：对象id、对象类型、从哪条评论之后取(-1从头)。
 */
public class UploadCommentData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String rid = "";
	public String rtp = "";
	/**
	 * A string like the others, so "from the start" is passed as "-1".
	 */
	public String mcd = "";

	public String getUploadString() {
		return "rid=" + CommUtils.ToEncoder(rid)
				+ "&rtp=" + CommUtils.ToEncoder(rtp)
				+ "&mcd=" + CommUtils.ToEncoder(mcd);
	}
}
