/*
 * Result of one task submission: points earned, remaining attempts, total points and remaining
 * points, all read from a JSON object by parse. isFinish reports whether no attempts are left.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SubmitResultData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String task_points = "";
    public int left_times = 0;
    public int total_points = 0;
    public String left_points = "";

    public void parse(JSONObject jobj) {
        if(jobj != null) {
            this.task_points = JsonUtils.getString(jobj, "task_points");
            this.left_times = JsonUtils.getInt(jobj, "left_times");
            this.total_points = JsonUtils.getInt(jobj, "total_points");
            this.left_points = JsonUtils.getString(jobj, "left_points");
        }
        printMe();
    }

    public boolean isFinish() {
        // True for zero or negative left_times, which also covers the default 0 when parse
        // received null.
        return this.left_times <= 0;
    }

    private void printMe() {
        LogUtils.DebugLog("printMe " + this.getClass().getName());
    }
}
