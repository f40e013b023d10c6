/*
 * Parses one chapter record from JSON. It copies its text fields, parses the owning album into a
 * nested AlbumData and appends one PlayUrlData per play_list entry. It also sets a download point
 * cost with a fallback and turns empty comment and praise counts into "0". After parsing,
 * addApraise and deleteApraise change the praise count locally. equals matches chapters by url and
 * id, and getKey joins the album id and the chapter id.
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

public class ChaptersData extends GeneralBaseData {
	
	private static final long serialVersionUID = 2L;
	
	public String duration = "";
	public String size = "";
	public String download_url = "";
	public String listened_count = "";
	public String sequence_time = "";	// 当前时间轴
	public String comment_list = "";
	public String played_time = "";
	public String uptime = "";
	/**
	 * parse resets this to 99999 whenever download_point is empty, so the default and the fallback
	 * match.
	 */
	public int download_point = 99999;	// >0表示需要积分才能下载
	public String comment_count = "0";
	public AlbumData album = new AlbumData();
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
	
	public int downloadState = -10;
	public boolean isChecked = false;
	public boolean isDownload = false; // 用于标识播放界面标识是否是下载数据
	
	public String praise_count = "";

	@Override
	public void parse(JSONObject jsonobj) {
		
		if (jsonobj != null) {
			super.parse(jsonobj);
			
			// Set after super.parse so this chapter type code wins over any value the base parse
			// sets.
			type = 7;
			
			duration = JsonUtils.getString(jsonobj, "duration");
			
			size = JsonUtils.getString(jsonobj, "size");
			
			// play_url goes into the inherited url field, which equals compares.
			url = JsonUtils.getString(jsonobj, "play_url");
			
			download_url = JsonUtils.getString(jsonobj, "download_url");
			
			listened_count = JsonUtils.getString(jsonobj, "listened_count");
			
			// 获取评论列表.
			comment_list = JsonUtils.getString(jsonobj, "comment_list");
			
			// 获取播放进度.
			played_time = JsonUtils.getString(jsonobj, "played_time");
			
			// 获取上传时间.
			uptime = JsonUtils.getString(jsonobj, "uptime");
			
			// 获取所属专辑
			album.parse(JsonUtils.getJSONObject(jsonobj, "album"));
			
			// 获取评论数
			comment_count = JsonUtils.getString(jsonobj, "comment_count");
			
			// 当前时间轴
			sequence_time = JsonUtils.getString(jsonobj, "sequence_time");
			
			praise_count = JsonUtils.getString(jsonobj, "praise_count");
			
			if (TextUtils.isEmpty(comment_count)) {
				comment_count = "0";
			}
			
			// The raw value first passes through CommUtils.getCount, and the empty check runs on
			// that result, so an empty result still becomes "0".
			praise_count  = CommUtils.getCount(praise_count);
			if (TextUtils.isEmpty(praise_count)) {
				praise_count = "0";
			}
			
			// 获取是否需要积分下载.
			String tmpStr = JsonUtils.getString(jsonobj, "download_point");
			// A non-empty value goes through convert2int. An empty one sets 99999 again instead of
			// keeping any earlier value.
			if (!TextUtils.isEmpty(tmpStr)) {
				download_point = CommUtils.convert2int(tmpStr);
			} else {
				download_point = 99999;	// 不下载。
			}
			
			// 获取播放列表。
			try {
				// Entries are appended to the existing playUrlList, so parsing twice adds them
				// again. If get throws a JSONException, the loop stops but entries already added
				// stay.
				JSONArray playListJson = JsonUtils.getJSONArray(jsonobj, "play_list");
				if (playListJson != null && playListJson.length() > 0) {
					for(int n = 0; n < playListJson.length(); n++) {
						PlayUrlData data = new PlayUrlData();
						data.parse((JSONObject)playListJson.get(n));
						playUrlList.add(data);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		
		// Called even when jsonobj is null.
		printMe();
	}

	/**
	 * 重写equals,按url和id比较
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof ChaptersData) {
			ChaptersData d = (ChaptersData) o;
			// Both url and id must match. The debug line is written only when the argument is not
			// a ChaptersData.
			ret = url.equals(d.url) && id.equals(d.id);
		} else {
			LogUtils.DebugLog(this.getClass().getName() + ".equals() " + ret);
		}
		return ret;
	}
	
	public void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe duration: " + duration);
		LogUtils.DebugLog("printMe size: " + size);
		LogUtils.DebugLog("printMe play_url: " + url);
		LogUtils.DebugLog("printMe download_url: " + download_url);
		LogUtils.DebugLog("printMe listened_count: " + listened_count);
		LogUtils.DebugLog("printMe comment_list: " + comment_list);
	}

	@Override
	public String getKey() {
		// Example: album id 5 and chapter id 12 give "album_5_chapter_12".
		return "album_" + album.id + "_" + "chapter_" + id;
	}
	
	/**
	 * Parses the current count and adds one, so "12" becomes 13 before StringObject stores it. An
	 * empty praise_count skips the increment and is stored as 0.
	 */
	public void addApraise() {
		int counter = 0;
		if (!TextUtils.isEmpty(praise_count)) {
			counter = CommUtils.IntegerObject(praise_count).intValue() + 1;
		}
		praise_count = CommUtils.StringObject(counter);
	}
	
	/**
	 * Subtracts one but clamps at zero, so "0" stays 0. An empty count also ends at 0.
	 */
	public void deleteApraise() {
		int counter = 0;
		if (!TextUtils.isEmpty(praise_count)) {
			counter = CommUtils.IntegerObject(praise_count).intValue() - 1;
		}
		if (counter < 0) {
			counter = 0;
		}
		praise_count = CommUtils.StringObject(counter);
	}
}
