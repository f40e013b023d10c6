package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * 隐藏链接，后台访问一次url（type 14）。
 */
public class HideLinkData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// Set after super.parse, so this type wins over whatever the JSON said.
			type = 14;
		}
	}

	@Override
	public String getKey() {
		return null;
	}
}
