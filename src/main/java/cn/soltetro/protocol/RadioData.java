/*
 * Turns one radio-station JSON object into a playable item. The base fields come from
 * GeneralBaseData.parse, then type is forced to 2 and the stream address is taken from "play_url".
 * The listener count is reformatted through CommUtils.getCount, and the "play_list" and "program"
 * arrays fill playUrlList and programList. equals matches two stations by url and id, and printMe
 * logs the result after every parse call, even when the input was null.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioData extends GeneralBaseData {

	private static final long serialVersionUID = 3L;

	public String code_rate = "";
	public String fm_frequency = "";

	public String listened_count = "0";//收听人数

	public boolean is_getgame_info = false;

	public boolean enable = true;

	public String chat_room_enable = "";
	public String chat_room_id = "";

	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();//音频列表
	public ArrayList<ProgramData> programList = new ArrayList<ProgramData>();//节目列表



	@Override
	public void parse(JSONObject jobj) {
		if (jobj != null) {
			super.parse(jobj);
			// Set after super.parse so the fixed value 2 replaces whatever type the base parse
			// read.
			this.type = 2;
			this.url = JsonUtils.getString(jobj, "play_url");
			this.code_rate = JsonUtils.getString(jobj, "code_rate");

			// The raw count string is read first, then replaced by the CommUtils.getCount form of
			// the same value.
			this.listened_count = JsonUtils.getString(jobj, "listened_count");
			this.listened_count = CommUtils.getCount(this.listened_count);

			String chat_room = JsonUtils.getString(jobj, "chat_room");
			// Only the value "open", in any letter case, turns the flag on; parse never sets it
			// back to false, so a repeated parse keeps an earlier true.
			if (!TextUtils.isEmpty(chat_room) && chat_room.equalsIgnoreCase("open")) {
				is_getgame_info = true;
			}

			this.fm_frequency = JsonUtils.getString(jobj, "fm_frequency");

			this.chat_room_enable = JsonUtils.getString(jobj, "chat_room_enable");
			this.chat_room_id = JsonUtils.getString(jobj, "chat_room_id");

			// The station stays enabled unless the field is "false" in any letter case; a missing
			// or other value leaves the default true.
			String enable = JsonUtils.getString(jobj, "enable");
			if (!TextUtils.isEmpty(enable) && enable.equalsIgnoreCase("false")) {
				this.enable = false;
			}

			// Each list has its own try block, so a bad entry in play_list stops only that list;
			// entries added before the failure stay, and program is still read. Neither list is
			// cleared first, so parsing the same object twice appends every entry again.
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jobj, "play_list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); ++i) {
						PlayUrlData data = new PlayUrlData();
						data.parse((JSONObject) jsonArray.get(i));
						playUrlList.add(data);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}

			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jobj, "program");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); ++i) {
						ProgramData data = new ProgramData();
						data.parse((JSONObject) jsonArray.get(i));
						programList.add(data);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		printMe();
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof RadioData) {
			RadioData o_ = (RadioData) o;
			// An empty url or id on this object makes every comparison false, even a comparison of
			// the object with itself.
			if (TextUtils.isEmpty(this.url) || TextUtils.isEmpty(this.id)) {
				return false;
			} else {
				ret = this.url.equals(o_.url) && this.id.equals(o_.id);
			}
		}
		LogUtils.DebugLog(this.getClass().getName() + ".equals() " + ret);
		return ret;
	}

	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe play_url: " + this.url);
		LogUtils.DebugLog("printMe code_rate: " + this.code_rate);
		LogUtils.DebugLog("printMe fm_frequency: " + this.fm_frequency);
		LogUtils.DebugLog("printMe enable: " + this.enable);
	}

	@Override
	public String getKey() {
		return null;
	}
}
