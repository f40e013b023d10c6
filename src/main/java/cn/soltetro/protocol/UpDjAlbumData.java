package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 主播的专辑列表请求：主播id。
 */
public class UpDjAlbumData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String djd = "";

	public String getUploadString() {
		// The result always starts with "djd=", even while djd is still empty.
		return "djd=" + CommUtils.ToEncoder(djd);
	}
}
