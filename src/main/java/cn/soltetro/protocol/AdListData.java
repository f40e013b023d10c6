package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 各页面的广告。Once closed by the user no page gets an ad until the list is loaded again.
 */
public class AdListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<AdData> mList = new ArrayList<AdData>();
	private boolean mClosed = false;

	public void parse(JSONObject jo) {
		if (jo != null) {
			JSONArray array = JsonUtils.getJSONArray(jo, "ads");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					AdData data = new AdData();
					data.parse(JsonUtils.getJsonArray(array, i));
					// Parsing adds to the list, so a second parse appends rather than replaces.
					mList.add(data);
				}
			}
		}
	}

	/**
	 * The ad of the named page, or null.
	 */
	public AdData getAdData(String pageName) {
		if (!mClosed && pageName != null) {
			for (int i = 0; i < mList.size(); i++) {
				// The first ad for a page wins; later ads for the same page are never returned.
				if (pageName.equals(mList.get(i).page)) {
					return mList.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 上报广告点击
	 */
	public void clickAdData(AdData data) {
		if (data != null) {
			UploadgetCTR up = new UploadgetCTR();
			up.rid = data.id;
			up.rtp = "ad";
			up.loc = "AD_" + data.page;
			up.tid = "AD";
			new GetCtr(up, null).refresh(up);
		}
	}

	public void closeAdData() {
		mClosed = true;
	}
}
