package cn.soltetro.protocol;

import java.io.Serializable;

/**
 * One step of the Umeng screen sequence: the screen's name and how many seconds it stays.
 */
public class ActivityItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String activityName = "";
	/**
	 * Seconds the screen stays; 0 until it is set.
	 */
	public int showTime = 0;
}
