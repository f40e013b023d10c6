package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.File;
import java.util.HashMap;

/**
 * Where each item stopped (seconds, by item key), kept in a file. With SEEK_LOG on, playing
 * an item again starts there.
 */
public class PlayPosLog
{
	// 播放自动定位
	public static boolean SEEK_LOG = true;
	private static PlayPosLog gInstance = null;
	private HashMap<String, Integer> positions = null;

	public static synchronized PlayPosLog getInstance()
	{
		if (gInstance == null)
			gInstance = new PlayPosLog();
		return gInstance;
	}

	@SuppressWarnings("unchecked")
	private PlayPosLog()
	{
		Object data = ObjectUtils.loadObjectData(getPath());
		if (data instanceof HashMap)
			positions = (HashMap<String, Integer>) data;
		else
			positions = new HashMap<String, Integer>();
	}

	private static String getPath()
	{
		return SolteTroApplication.gFileFolderHistoryPlay + File.separator + "playpos.dat";
	}

	/**
	 * A position of 0 or less (the start, or the end reached) removes the entry.
	 */
	public synchronized void setPos(String key, int sec)
	{
		if (sec > 0)
			positions.put(key, sec);
		else
			positions.remove(key);
		ObjectUtils.saveObjectData(positions, getPath());
	}

	public synchronized int getPos(String key)
	{
		Integer sec = positions.get(key);
		return sec == null ? 0 : sec;
	}
}
