package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * 内链，用内置网页打开url（type 13）。
 */
public class InLinkData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// Set after super.parse, so this type wins over the JSON value.
			type = 13;
		}
	}

	@Override
	public String getKey() {
		return null;
	}
}
