package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 下载目录所属专辑(或电台)的信息，按目录路径保存在 albummsg.dat
 */
public class AlbumMessageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String logo = "";
	public String url = "";

	private static HashMap<String, AlbumMessageData> gMessages = null;

	private static String getSavePath() {
		return SolteTroApplication.gFileFolderHistoryPlay + File.separator + "albummsg.dat";
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, AlbumMessageData> getMessages() {
		// The file is read from disk only once. Unreadable or non-map content starts an empty map,
		// which the next save overwrites.
		if (gMessages == null) {
			Object data = ObjectUtils.loadObjectData(getSavePath());
			if (data instanceof HashMap) {
				gMessages = (HashMap<String, AlbumMessageData>) data;
			} else {
				gMessages = new HashMap<String, AlbumMessageData>();
			}
		}
		return gMessages;
	}

	// 目录路径统一以分隔符结尾
	private static String toKey(String path) {
		if (path == null) {
			return "";
		}
		// "/a/b" and "/a/b/" become the same key; null becomes "".
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * 记下该目录的专辑信息
	 */
	public void SetMessage(String folderPath) {
		if (id == null) id = "";
		if (logo == null) logo = "";
		if (url == null) url = "";
		synchronized (AlbumMessageData.class) {
			// This object itself is stored, and each call rewrites the whole map to the file.
			getMessages().put(toKey(folderPath), this);
			ObjectUtils.saveObjectData(gMessages, getSavePath());
		}
	}

	/**
	 * 该目录的专辑信息，没有时返回 null
	 */
	public static synchronized AlbumMessageData getMessage(String folderPath) {
		// Static synchronized takes the same class lock as the block in SetMessage.
		return getMessages().get(toKey(folderPath));
	}
}
