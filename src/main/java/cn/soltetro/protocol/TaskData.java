package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一个任务及其剩余次数。
 */
public class TaskData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String task_name = "";
	public String task_points = "";
	/**
	 * Stays 0 when jo is null.
	 */
	public int left_times = 0;

	public void parse(JSONObject jobj) {
		if (jobj != null) {
			task_name = JsonUtils.getString(jobj, "task_name");
			task_points = JsonUtils.getString(jobj, "task_points");
			// A count of 0 or below counts as finished, so a negative value is finished too.
			left_times = JsonUtils.getInt(jobj, "left_times");
		}
	}

	/**
	 * Finished when no attempts remain.
	 */
	public boolean isFinish() {
		return left_times <= 0;
	}
}
