// Stand-in for the old Weibo helper library's JSON package: hands on to org.json.JSONArray.
package com.weibo.org.json;

public class JSONArray {
	private org.json.JSONArray mArray;

	JSONArray(org.json.JSONArray array) {
		mArray = array;
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(mArray.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
