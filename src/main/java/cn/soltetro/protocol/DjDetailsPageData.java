package cn.soltetro.protocol;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 主播详情。
 */
public class DjDetailsPageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * dj starts non-null, so readers need no null check even before parse runs.
	 */
	public DjData dj = new DjData();

	public void parse(JSONObject jo) {
		dj.parse(jo);
	}
}
