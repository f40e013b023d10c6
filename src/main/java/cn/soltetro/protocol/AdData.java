package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条页面广告：所在页面名、图片和链接。
 */
public class AdData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id = "";
	/**
	 * Compared exactly with a screen name by AdListData.getAdData.
	 */
	public String page = "";
	public String pic_url = "";
	public String url = "";

	public void parse(JSONObject jo) {
		// A null object leaves every field at its empty default.
		if (jo != null) {
			id = JsonUtils.getString(jo, "id");
			page = JsonUtils.getString(jo, "page");
			pic_url = JsonUtils.getString(jo, "pic_url");
			url = JsonUtils.getString(jo, "url");
		}
	}
}
