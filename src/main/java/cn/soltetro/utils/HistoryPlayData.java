package cn.soltetro.utils;

import java.io.Serializable;

/**
 * One row of the play history. filePath is where the item's play list is saved, so it can be
 * played again; time is where it stopped, in seconds.
 */
public class HistoryPlayData implements Serializable
{
	/**
	 * The fixed serialVersionUID keeps saved history readable across builds, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String key = "";
	public String id = "";
	public String name = "";
	public String subText = "";
	public int time = 0;
	// 对象类型，点击统计的rtp: radio(直播、回放), chapter, aod, record
	public String type = "";
	public String filePath = "";
	public boolean isDownLoad = false;
}
