package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 专辑列表请求：分类id、标签、排序。
 */
public class UpAlbumListData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String tid = "";
	public String tag = "";
	public String ord = "";

	public String getUploadString() {
		// Each value passes through ToEncoder. Empty fields are still sent, for example
		// "tid=5&tag=&ord=1".
		return "tid=" + CommUtils.ToEncoder(tid)
				+ "&tag=" + CommUtils.ToEncoder(tag)
				+ "&ord=" + CommUtils.ToEncoder(ord);
	}
}
