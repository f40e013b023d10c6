package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 主播列表入口：标签，由DJListActivity请求列表。
 */
public class DJListData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	public String tag = "";

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// Set after super.parse so onClick takes the DJ-list branch; a null jo leaves type 0,
			// which opens nothing.
			type = 24;
			tag = JsonUtils.getString(jo, "tag");
		}
	}

	@Override
	public String getKey() {
		return null;
	}
}
