package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 专辑列表入口：分类id、标签和排序，由AlbumListActivity请求列表。
 */
public class AlbumListData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	public String tag = "";
	public String order = "";

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// Set after super.parse, so 30 stands whatever super.parse left there.
			type = 30;
			tag = JsonUtils.getString(jo, "tag");
			order = JsonUtils.getString(jo, "order");
		}
	}

	@Override
	public String getKey() {
		return null;
	}
}
