package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 主播列表请求：标签、页码。
 */
public class UpDJListData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String tag = "";
	public String pno = "";

	public String getUploadString() {
		// Both keys always appear, tag before pno, even when a value is empty.
		return "tag=" + CommUtils.ToEncoder(tag) + "&pno=" + CommUtils.ToEncoder(pno);
	}
}
