package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一个任务的完成情况。
 */
public class TaskDetailData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int left_times = 0;

	public void parse(JSONObject jobj) {
		if (jobj != null) {
			// With null jobj, left_times stays 0, which reads as finished.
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
