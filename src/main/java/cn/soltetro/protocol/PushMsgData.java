package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条推送：推送id，个推的任务和消息id（反馈用），以及点击后执行的动作。
 */
public class PushMsgData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields stay 0 or "" until filled in.
	 */
	public int pushId = 0;
	public String gt_task_id = "";
	public String gt_msg_id = "";
	public int fb_click = 0; // 个推点击反馈的actionid
	public ArrayList<Action> actionList = new ArrayList<Action>();
}
