package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 订阅专辑的自动下载标记，存在 collection 表的 autodownload 列("1" 自动下载)。
 * 订阅专辑时 CollectionManager 打开标记，取消订阅时在这里关掉。
 */
public class AutoLoadManager {

	private static AutoLoadManager gInstance = null;

	public static synchronized AutoLoadManager getInstance() {
		if (gInstance == null) {
			gInstance = new AutoLoadManager();
		}
		return gInstance;
	}

	private AutoLoadManager() {
	}

	private SQLiteDatabase getDb() {
		return DatabaseHelper.getInstance(SolteTroApplication.mContext).getWritableDatabase();
	}

	public synchronized boolean isAutoDownload(String albumID) {
		boolean auto = false;
		try {
			Cursor c = getDb().query("collection", new String[] { "autodownload" },
					"rid=? and rtp=?", new String[] { albumID, "album" }, null, null, null);
			// No row means not automatic; any error also reads as false.
			if (c.moveToFirst()) {
				// Only the exact string "1" turns it on.
				auto = "1".equals(c.getString(0));
			}
			c.close();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return auto;
	}

	public synchronized void deleteAlbum(String albumID) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("autodownload", "0");
			// This matches rid only, so every row with that id is switched off. The rows
			// themselves stay.
			getDb().update("collection", cv, "rid=?", new String[] { albumID });
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}
}
