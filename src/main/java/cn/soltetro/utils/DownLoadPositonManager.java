package cn.soltetro.utils;

/**
 * 下载位置
 */
public class DownLoadPositonManager {

	/**
	 * 专辑/点播下载的目录
	 */
	public String getPath() {
		// This is the same directory as FileUtils.getDownloadPath and is created when missing.
		return FileUtils.getDownloadPath();
	}
}
