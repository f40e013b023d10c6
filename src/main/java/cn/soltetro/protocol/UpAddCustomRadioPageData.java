package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 用户自建电台上传：cri为电台列表的JSON。
 */
public class UpAddCustomRadioPageData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String cri = "";

	public String getUploadString() {
		// An empty cri is still sent, as "cri=".
		return "cri=" + CommUtils.ToEncoder(cri);
	}
}
