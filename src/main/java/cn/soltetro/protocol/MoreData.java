package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * The "more" entry ending a paged list; id is the next page number.
 */
public class MoreData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo) {
		// There is no type override, so the type stays as super.parse left it.
		if (jo != null) {
			super.parse(jo);
		}
	}

	@Override
	public String getKey() {
		return null;
	}
}
