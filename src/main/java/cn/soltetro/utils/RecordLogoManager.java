package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Logos of the recordings, read from their file when created.
 */
public class RecordLogoManager
{
	public ArrayList<RecordLogoData> mData = new ArrayList<RecordLogoData>();

	@SuppressWarnings("unchecked")
	public RecordLogoManager()
	{
		// Each new instance reads the file anew. Without a saved list, mData stays empty.
		Object data = ObjectUtils.loadObjectData(getPath());
		if (data instanceof ArrayList)
			mData = (ArrayList<RecordLogoData>) data;
	}

	private static String getPath()
	{
		return SolteTroApplication.gFileFolderHistoryPlay + File.separator + "recordlogo.dat";
	}

	public void add(String fileName, String logoUrl)
	{
		RecordLogoData data = new RecordLogoData();
		data.fileName = fileName;
		data.logoUrl = logoUrl == null ? "" : logoUrl;
		// Entries with the same fileName are all kept, and the whole list is rewritten on every
		// add.
		mData.add(data);
		ObjectUtils.saveObjectData(mData, getPath());
	}
}
