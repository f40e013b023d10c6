package InternetRadio.all.downloadmanager;

import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ObjectUtils;

import java.io.File;

/**
 * 下载项的原始数据(章节、点播、节目)，按保存路径存到 downloadcache 目录
 */
public class DownloadCacheManager {

	private static String getCachePath(String savePath) {
		// The file is named by the hex hash of the save path, so the same path always maps to the
		// same file.
		return SolteTroApplication.gFileFolderHistoryPlay + File.separator + "downloadcache"
				+ File.separator + Integer.toHexString(savePath.hashCode()) + ".dat";
	}

	public static void saveGData(GeneralBaseData data, String savePath) {
		ObjectUtils.saveObjectData(data, getCachePath(savePath));
	}
}
