package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播节目。url is the play address; a local file path makes it a local item.
 */
public class AodData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	public String djname = "";
	public String download_url = "";
	public String size = "";
	public int download_point = 99999; // >0表示需要积分才能下载
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			type = 5;
			// url comes from play_url; isLocalFile reads it.
			url = JsonUtils.getString(jo, "play_url");
			download_url = JsonUtils.getString(jo, "download_url");
			size = JsonUtils.getString(jo, "size");
			String point = JsonUtils.getString(jo, "download_point");
			// A missing download_point keeps 99999, so a missing value still requires points.
			download_point = TextUtils.isEmpty(point) ? 99999 : CommUtils.convert2int(point);
			try {
				JSONArray array = JsonUtils.getJSONArray(jo, "play_list");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						PlayUrlData data = new PlayUrlData();
						// A non-object entry throws and stops the loop; entries parsed before it
						// stay.
						data.parse((JSONObject) array.get(i));
						playUrlList.add(data);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
	}

	/**
	 * 本地文件（非http地址）
	 */
	public boolean isLocalFile() {
		return !CommUtils.isHttpAddress(url);
	}

	@Override
	public String getKey() {
		return "aod_" + id;
	}
}
