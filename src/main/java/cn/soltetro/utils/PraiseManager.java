package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * 记住点过赞的章节，保存在 praise.dat
 */
public class PraiseManager {

	private static PraiseManager gInstance = null;
	private ArrayList<PraiseData> mData;
	private String savePath;

	public static synchronized PraiseManager getInstance() {
		if (gInstance == null) {
			gInstance = new PraiseManager();
		}
		return gInstance;
	}

	@SuppressWarnings("unchecked")
	private PraiseManager() {
		// The list is loaded once, when the first getInstance call builds the singleton.
		savePath = SolteTroApplication.gFileFolderHistoryPlay + File.separator + "praise.dat";
		Object data = ObjectUtils.loadObjectData(savePath);
		// Anything in the file other than an ArrayList gives an empty list.
		if (data instanceof ArrayList) {
			mData = (ArrayList<PraiseData>) data;
		} else {
			mData = new ArrayList<PraiseData>();
		}
	}

	public synchronized boolean isHavePraise(PraiseData pd) {
		return mData.contains(pd);
	}

	public synchronized void addPraise(PraiseData pd) {
		// Duplicates are skipped, so the file is rewritten only when the list really grows.
		if (!mData.contains(pd)) {
			mData.add(pd);
			ObjectUtils.saveObjectData(mData, savePath);
		}
	}

	public synchronized void deletPeraise(PraiseData pd) {
		// The file is rewritten only if an equal item was found and removed.
		if (mData.remove(pd)) {
			ObjectUtils.saveObjectData(mData, savePath);
		}
	}
}
