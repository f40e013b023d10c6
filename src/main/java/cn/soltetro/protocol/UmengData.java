package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Umeng screen sequence and the step now showing.
 */
public class UmengData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The step now showing, as a position in mActivityList.
	 */
	public int index = 0;
	public ArrayList<ActivityItem> mActivityList = new ArrayList<ActivityItem>();
}
