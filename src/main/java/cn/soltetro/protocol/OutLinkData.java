package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * 外链，用系统浏览器打开url（type 12）。
 */
public class OutLinkData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			// Set after super.parse, so this type wins over the JSON value.
			super.parse(jo);
			type = 12;
		}
	}

	@Override
	public String getKey() {
		return null;
	}
}
