package InternetRadio.all;

import cn.soltetro.utils.FileUtils;

/**
 * 下载管理的"回播"页：已下载回播节目按电台分的文件夹，点击进入该电台的回播文件列表。
 */
public class DownloadFragment_BackPlay extends DownLondFragment_Child1 {

	/**
	 * Same folder screen, pointed at the programme download folder and its own file list screen.
	 */
	@Override
	protected String emptyText() {
		return "还没有下载的回播节目";
	}

	@Override
	protected Class<?> moreActivity() {
		return MineProgramDownLoadMoreActivity.class;
	}

	@Override
	protected String folder() {
		return FileUtils.getProgramDownloadPath();
	}

	@Override
	protected int fileCount(String path) {
		return FileUtils.getProgramFileList(path, true).size();
	}
}
