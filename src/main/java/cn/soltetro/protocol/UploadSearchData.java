package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 搜索请求：kwd关键词，stp类型(radio/album/dj/chapter)，sta起始位置(0、10、20…)，
 * 由CommUtils.setUploadSearchData(类型, 关键词, 起始位置)填写。
 */
public class UploadSearchData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String kwd = "";
	public String stp = "";
	public String sta = "";

	public String getUploadString() {
		// All three keys always go out in this order; an empty stp or sta still appears as its
		// key.
		return "kwd=" + CommUtils.ToEncoder(kwd)
				+ "&stp=" + CommUtils.ToEncoder(stp)
				+ "&sta=" + CommUtils.ToEncoder(sta);
	}
}
