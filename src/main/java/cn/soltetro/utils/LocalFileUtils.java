package cn.soltetro.utils;

/**
 * 本地文件条目（如录音）：路径、名称、删除选中状态与删除自身
 */
public interface LocalFileUtils {

	String getPath();

	String getName();

	/**
	 * Marks or clears this entry as chosen for deletion.
	 */
	void setIsDelete(boolean isDel);

	boolean getIsDelete();

	/**
	 * Removes this entry's own file.
	 */
	void delMySelf();
}
