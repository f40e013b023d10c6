package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 专辑详情请求：专辑id、页码、章节排序；count记下该页章节数，不上传。
 */
public class UploadAlbumData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String amd = "";
	public String pno = "";
	public String csb = "";
	/**
	 * Travels with the request object but is left out of getUploadString.
	 */
	public int count = 0;

	public String getUploadString() {
		return "amd=" + CommUtils.ToEncoder(amd)
				+ "&pno=" + CommUtils.ToEncoder(pno)
				+ "&csb=" + CommUtils.ToEncoder(csb);
	}
}
