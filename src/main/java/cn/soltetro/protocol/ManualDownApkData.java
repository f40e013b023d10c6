package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * 确认后下载的安装包，url为下载地址（type 16）。
 */
public class ManualDownApkData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			// Set after super.parse, so this type wins over the JSON value.
			super.parse(jo);
			type = 16;
		}
	}

	@Override
	public String getKey() {
		return null;
	}
}
