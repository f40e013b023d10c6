package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 下载完成但还没播放过的文件(新下载的标记)，保存在 downloadrecord.dat
 */
public class DownLoadRecordManager {

	private static DownLoadRecordManager gInstance = null;
	private ArrayList<String> mData;
	private String savePath;

	public static synchronized DownLoadRecordManager getInstance() {
		if (gInstance == null) {
			gInstance = new DownLoadRecordManager();
		}
		return gInstance;
	}

	@SuppressWarnings("unchecked")
	private DownLoadRecordManager() {
		savePath = SolteTroApplication.gFileFolderHistoryPlay + File.separator + "downloadrecord.dat";
		Object data = ObjectUtils.loadObjectData(savePath);
		// A missing or unreadable file, or any other saved type, starts an empty list.
		if (data instanceof ArrayList) {
			mData = (ArrayList<String>) data;
		} else {
			mData = new ArrayList<String>();
		}
	}

	/**
	 * 下载完成的文件
	 */
	public synchronized void add(String filePath) {
		if (filePath != null && !mData.contains(filePath)) {
			mData.add(filePath);
			// The whole list is saved again on every change.
			ObjectUtils.saveObjectData(mData, savePath);
		}
	}

	/**
	 * 播放或删除后去掉记录；目录则去掉目录下的全部记录
	 */
	public synchronized void deleteRecord(String path) {
		if (path == null) {
			return;
		}
		boolean changed = false;
		Iterator<String> it = mData.iterator();
		while (it.hasNext()) {
			String p = it.next();
			// An exact path match removes a file record. A folder match removes every record under
			// that folder.
			if (p.equals(path) || isInFolder(p, path)) {
				it.remove();
				changed = true;
			}
		}
		if (changed) {
			ObjectUtils.saveObjectData(mData, savePath);
		}
	}

	private static boolean isInFolder(String filePath, String folder) {
		// The separator is required so that folder "/a/b" does not match "/a/bc/x".
		String f = folder.endsWith(File.separator) ? folder : folder + File.separator;
		return filePath.startsWith(f);
	}

	/**
	 * 该文件是新下载、还没播放的
	 */
	public synchronized boolean isPlay(String filePath) {
		// True means the file is still in the list, that is, downloaded and not played yet.
		return filePath != null && mData.contains(filePath);
	}

	/**
	 * 该目录下有新下载的文件
	 */
	public synchronized boolean isAlbumShow(String folder) {
		return getAlbumCount(folder) > 0;
	}

	/**
	 * 该目录下新下载文件的个数
	 */
	public synchronized int getAlbumCount(String folder) {
		int count = 0;
		if (folder != null) {
			for (int i = 0; i < mData.size(); i++) {
				if (isInFolder(mData.get(i), folder)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 有新下载的文件时“我的”页显示提示
	 */
	public synchronized boolean isShowWarn() {
		return mData.size() > 0;
	}
}
