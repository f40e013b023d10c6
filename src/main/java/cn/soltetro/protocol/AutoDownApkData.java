package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * 自动下载的安装包，url为下载地址（type 15）。
 */
public class AutoDownApkData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// Set after super.parse, so the type is always 15.
			type = 15;
		}
	}

	@Override
	public String getKey() {
		return null;
	}
}
