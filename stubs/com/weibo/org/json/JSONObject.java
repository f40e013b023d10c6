// Stand-in for the old Weibo helper library's JSON package: hands on to org.json.JSONObject.
package com.weibo.org.json;

public class JSONObject {
	private org.json.JSONObject mObj;

	JSONObject(org.json.JSONObject obj) {
		mObj = obj;
	}

	public JSONObject(String source) throws JSONException {
		try {
			mObj = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public boolean has(String name) {
		return mObj.has(name);
	}

	public String getString(String name) throws JSONException {
		try {
			return mObj.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		try {
			return new JSONArray(mObj.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
