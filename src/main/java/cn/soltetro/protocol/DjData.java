/*
 * Parses a profile record from JSON: sex, rank, intro, two weibo ids, a next_page value and three
 * counts. It then builds a list of ProgramData from the program array. Missing counts default to
 * "0", and the follower count is read from the key friending. getKey returns null, so these
 * records provide no key.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DjData extends GeneralBaseData {
	
	private static final long serialVersionUID = 1L;
	
	public String sex = "";
	public String rank = "";
	
	public String sina_weibo_id = "";
	public String tencent_weibo_id = "";
	public String comment_count = "";
	public String listened_count = "0";
	public String followers_count = "0"; // 粉丝数
	/**
	 * Declaring intro here hides the inherited intro field. parse writes this one, so code that
	 * reads intro through a GeneralBaseData reference sees the base field instead.
	 */
	public String intro = "";	// 个人简介
	public String next_page = "";
	
	public ArrayList<ProgramData> ProgramList = new ArrayList<ProgramData>();

	@Override
	public void parse(JSONObject jsonobj) {
		
		if (jsonobj != null) {
			super.parse(jsonobj);
			// Set after the base parse so this type code is the one kept.
			type = 4;
			
			sex = JsonUtils.getString(jsonobj, "sex");
			
			rank = JsonUtils.getString(jsonobj, "rank");
			
			intro = JsonUtils.getString(jsonobj, "intro");
			
			comment_count = JsonUtils.getString(jsonobj, "comment_count");
			
			next_page = JsonUtils.getString(jsonobj, "next_page");
			
			// comment_count, followers_count and listened_count each fall back to "0" when the
			// JSON value is empty.
			if(TextUtils.isEmpty(comment_count)){
				comment_count = "0";
			}
			
			// 粉丝数
			followers_count = JsonUtils.getString(jsonobj, "friending");
			if(TextUtils.isEmpty(followers_count)){
				followers_count = "0";
			}
			
			listened_count = JsonUtils.getString(jsonobj, "listened_count");
			if(TextUtils.isEmpty(listened_count)){
				listened_count = "0";
			}
			
			sina_weibo_id = JsonUtils.getString(jsonobj, "sina_weibo_id");
			tencent_weibo_id = JsonUtils.getString(jsonobj, "tencent_weibo_id");
			
			// 获取主持人节目
			try {
				// Each ProgramData is added before it is parsed. A JSONException from get ends the
				// loop with earlier programs kept, and a repeated parse appends to the same list.
				JSONArray programArray = JsonUtils.getJSONArray(jsonobj, "program");
				if (programArray != null && programArray.length() > 0) {
					for(int n = 0; n < programArray.length(); n++) {
						ProgramData data = new ProgramData();
						ProgramList.add(data);
						data.parse((JSONObject)programArray.get(n));
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		
		// Runs for null input as well and logs the defaults.
		printMe();
	}
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe sex: " + sex);
		LogUtils.DebugLog("printMe rank: " + rank);
		LogUtils.DebugLog("printMe sina_weibo_id: " + sina_weibo_id);
		LogUtils.DebugLog("printMe tencent_weibo_id: " + tencent_weibo_id);
	}

	@Override
	public String getKey() {
		return null;
	}

}
