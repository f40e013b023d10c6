package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * The local play history, newest first, read from its file when created. Each row's play
 * list is saved in a file of its own beside it.
 */
public class NewHistoryPlayPage
{
	private static final int MAX_COUNT = 100;
	public ArrayList<HistoryPlayData> mData = new ArrayList<HistoryPlayData>();

	@SuppressWarnings("unchecked")
	public NewHistoryPlayPage()
	{
		// A missing, empty or unreadable file leaves the list empty, and so does a stored value
		// that is not a list.
		Object data = ObjectUtils.loadObjectData(getPath());
		if (data instanceof ArrayList)
			mData = (ArrayList<HistoryPlayData>) data;
	}

	private static String getPath()
	{
		return SolteTroApplication.gFileFolderHistoryPlay + File.separator + "newhistory.dat";
	}

	/**
	 * Puts data at the top; an older row of the same item is replaced, and rows past MAX_COUNT
	 * are dropped with their play list files.
	 */
	public synchronized void addRecord(HistoryPlayData data)
	{
		// The walk goes backwards so that removing a row does not skip the next one.
		for (int i = mData.size() - 1; i >= 0; i--)
		{
			HistoryPlayData d = mData.get(i);
			if (d.key.equals(data.key))
			{
				mData.remove(i);
				// The file is deleted only when the paths differ. A shared path is the file the
				// new row uses.
				if (!d.filePath.equals(data.filePath))
					FileUtils.deleteFileOrPath(d.filePath);
			}
		}
		mData.add(0, data);
		// Trimming is from the oldest end, so 101 rows lose the last one.
		while (mData.size() > MAX_COUNT)
		{
			HistoryPlayData d = mData.remove(mData.size() - 1);
			FileUtils.deleteFileOrPath(d.filePath);
		}
		ObjectUtils.saveObjectData(mData, getPath());
	}

	/**
	 * Sets where the item stopped.
	 */
	public synchronized void updateTime(String key, int sec)
	{
		// Only the first matching row changes. Nothing is saved when no row matches.
		for (int i = 0; i < mData.size(); i++)
		{
			if (mData.get(i).key.equals(key))
			{
				mData.get(i).time = sec;
				ObjectUtils.saveObjectData(mData, getPath());
				return;
			}
		}
	}

	/**
	 * Removes the rows whose flag (same index) is true, with their play list files.
	 */
	public synchronized void removeRecord(ArrayList<Boolean> isDelete)
	{
		// Only indexes present in both lists are read. Going backwards keeps the lower indexes
		// valid after each removal.
		for (int i = Math.min(isDelete.size(), mData.size()) - 1; i >= 0; i--)
		{
			if (isDelete.get(i))
			{
				HistoryPlayData d = mData.remove(i);
				FileUtils.deleteFileOrPath(d.filePath);
			}
		}
		ObjectUtils.saveObjectData(mData, getPath());
	}
}
