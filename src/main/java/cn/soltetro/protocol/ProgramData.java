package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目单中的一个节目。start_time/end_time are "HH:mm"; backDate is the day of the schedule it came
 * from ("-1" yesterday, "0" today, "1" tomorrow); radio is the station airing it.
 */
public class ProgramData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	public String start_time = "";
	public String end_time = "";
	public String playback_url = ""; // 回播地址
	public String backDate = "0";
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	public RadioData radio = null;

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// Type 3 is fixed after super.parse.
			type = 3;
			start_time = JsonUtils.getString(jo, "start_time");
			end_time = JsonUtils.getString(jo, "end_time");
			playback_url = JsonUtils.getString(jo, "playback_url");
			// Playing a schedule entry uses its playback address.
			url = playback_url;
			try {
				JSONArray array = JsonUtils.getJSONArray(jo, "dj");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						DjData data = new DjData();
						// If an entry fails, the error is logged. The DJs added before it stay in
						// dj and the rest are dropped.
						data.parse((JSONObject) array.get(i));
						dj.add(data);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
	}

	/**
	 * 是否正在直播：今天的节目且当前时间在起止时间之间
	 */
	public boolean isCurProgram() {
		// Yesterday's and tomorrow's entries are never live, even when the clock falls inside
		// their hours.
		if (!"0".equals(backDate)) {
			return false;
		}
		try {
			// A time that cannot be compared counts as not live rather than failing the caller.
			return CommUtils.isCurrentTimeBetween(start_time, end_time);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The air time a booking takes: a schedule entry airs at its own start_time.
	 */
	public ProgramData getNextProgramPlayTimeData() {
		return this;
	}

	/**
	 * 下载文件名 "节目名_播出时间"，如 "早新闻_2024-01-05 08&00"：下载列表按第一个 "_" 分出名称和时间，
	 * 时间里的 "&" 显示为 ":"（文件名里不用 ":"）
	 */
	public String getDownLoadName() {
		Calendar c = Calendar.getInstance();
		// backDate shifts the date, so "-1" stamps the file with yesterday's day.
		c.add(Calendar.DATE, CommUtils.convert2int(backDate));
		String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		return name + "_" + day + " " + start_time.replace(":", "&");
	}

	@Override
	public String getKey() {
		// Station and day are part of the key, so one program id on another station or day stays
		// separate. For example, "program_12_345_-1". With no radio set the station part is empty.
		return "program_" + (radio != null ? radio.id : "") + "_" + id + "_" + backDate;
	}
}
