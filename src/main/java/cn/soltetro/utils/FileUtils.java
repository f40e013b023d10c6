package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 程序在存储上的目录与下载文件列表
 */
public class FileUtils {

	/**
	 * 下载目录中的一项（文件或文件夹）
	 */
	public static class FileData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String fileName = "";// 文件名
		public String filePath = "";// 完整路径
		public long length = 0;// 文件大小（字节）
		public int fileCount = 0;// 文件夹内的文件数
		public boolean isPath = false;// 是文件夹
		public boolean isBackPath = false;// 返回上一级的条目
		public boolean isBackPlay = false;// 下载的回听节目（名称_时长）
		public boolean mIsDelete = false;// 编辑时选中删除
	}

	/**
	 * 程序目录，以分隔符结尾：外部存储上的程序专用目录（没有时用内部 files 目录）下的
	 * SolteTro（平板为 SolteTroPad）。
	 */
	public static String getAppBasePath() {
		File dir = null;
		Context context = SolteTroApplication.mContext;
		if (context != null) {
			// This is null when external storage is unavailable, so the internal files directory
			// is used instead.
			dir = context.getExternalFilesDir(null);
			if (dir == null)
				dir = context.getFilesDir();
		}
		// This happens only when no Context is set yet.
		if (dir == null)
			dir = new File(Environment.getExternalStorageDirectory(), "Android/data/InternetRadio.all/files");
		File base = new File(dir, SolteTroApplication.getAppBaseFolder());
		if (!base.exists())
			base.mkdirs();
		// The path always ends with a separator, so callers append names directly.
		return base.getAbsolutePath() + File.separator;
	}

	// 专辑/节目下载目录
	public static String getDownloadPath() {
		return makeDir(getAppBasePath() + "Download" + File.separator);
	}

	// 电台回听节目下载目录
	public static String getProgramDownloadPath() {
		return makeDir(getAppBasePath() + "ProgramDownload" + File.separator);
	}

	private static String makeDir(String path) {
		File f = new File(path);
		if (!f.exists())
			f.mkdirs();
		return path;
	}

	// 删除文件或整个目录
	public static boolean deleteFileOrPath(String path) {
		if (path == null)
			return false;
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		// Children are removed first because File.delete fails on a non-empty directory. Only the
		// top-level result is returned.
		if (f.isDirectory()) {
			File[] list = f.listFiles();
			if (list != null) {
				for (File c : list)
					delete(c);
			}
		}
		return f.delete();
	}

	/**
	 * 下载目录 foldPath 中已下载完的文件，按文件名排序（order 为 true 升序，否则降序）
	 */
	public static ArrayList<FileData> getFileList(String foldPath, boolean order) {
		return listFiles(foldPath, order, false);
	}

	/**
	 * 回听节目目录 foldPath 中已下载完的文件（isBackPlay 为 true），排序同 getFileList
	 */
	public static ArrayList<FileData> getProgramFileList(String foldPath, boolean order) {
		return listFiles(foldPath, order, true);
	}

	private static ArrayList<FileData> listFiles(String foldPath, final boolean order, boolean backPlay) {
		ArrayList<FileData> result = new ArrayList<FileData>();
		if (foldPath == null)
			return result;
		File[] files = new File(foldPath).listFiles();
		if (files == null)
			return result;
		for (File f : files) {
			String name = f.getName();
			// 跳过隐藏文件、下载中的临时文件和节目信息文件
			if (!f.isFile() || name.startsWith(".") || name.endsWith(".tmp") || name.endsWith(".info")
					|| name.endsWith(".dat"))
				continue;
			FileData data = new FileData();
			data.fileName = name;
			data.filePath = f.getAbsolutePath();
			data.length = f.length();
			data.isBackPlay = backPlay;
			result.add(data);
		}
		Collections.sort(result, new Comparator<FileData>() {
			public int compare(FileData a, FileData b) {
				// The comparison is case-sensitive on UTF-16 units, so "B" sorts before "a".
				int c = a.fileName.compareTo(b.fileName);
				return order ? c : -c;
			}
		});
		return result;
	}
}
