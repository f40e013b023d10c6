package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 带图标的分类项（show_type非0），点击列出分类下的内容。
 */
public class NewCategoryData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// Type 1 is fixed whatever the JSON holds. show_type arrives as a string and is
			// converted to an int.
			type = 1;
			show_type = CommUtils.convert2int(JsonUtils.getString(jo, "show_type"));
		}
	}

	@Override
	public String getKey() {
		return null;
	}
}
