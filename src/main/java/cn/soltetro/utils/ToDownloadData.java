package cn.soltetro.utils;

import cn.soltetro.protocol.GeneralBaseData;

/**
 * 订阅专辑自动下载的一集(id, name, url 为章节)，交给 DownloadManager
 */
public class ToDownloadData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;
	public String size = "";

	/**
	 * The album fields describe the album the episode belongs to; id, name and url are the
	 * episode's own.
	 */
	public String albumId = "";
	public String albumName = "";
	public String albumUrl = "";
	public String albumLogo = "";

	@Override
	public String getKey() {
		// Every episode returns the same null key.
		return null;
	}
}
