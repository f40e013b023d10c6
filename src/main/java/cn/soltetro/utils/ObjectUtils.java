package cn.soltetro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象的文件存取（Java 序列化）及对象锁的等待/唤醒
 */
public class ObjectUtils {

	/**
	 * 读取 path 中保存的对象；文件不存在或读取失败时返回 null
	 */
	public static Object loadObjectData(String path) {
		if (path == null)
			return null;
		File file = new File(path);
		// An empty file gives null without any attempt to read it.
		if (!file.exists() || file.length() == 0)
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 把对象写入 path（先写临时文件再改名）；obj 为 null 时删除文件。成功返回 true
	 */
	public static synchronized boolean saveObjectData(Object obj, String path) {
		// The method is synchronized on the class, so saves to different paths also run one at a
		// time.
		if (path == null)
			return false;
		File file = new File(path);
		if (obj == null) {
			return !file.exists() || file.delete();
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		// The data goes to a .tmp file beside the target, so a failed write leaves the old file as
		// it was.
		File tmp = new File(path + ".tmp");
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(tmp));
			out.writeObject(obj);
			// The stream is closed before the rename so all bytes are flushed. It is set to null
			// so finally does not close it a second time.
			out.close();
			out = null;
			// File.renameTo is platform dependent when the target exists, so the target is removed
			// first.
			if (file.exists())
				file.delete();
			return tmp.renameTo(file);
		} catch (Exception e) {
			LogUtils.PST(e);
			tmp.delete();
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	public static void NotifyAll(Object obj) {
		if (obj == null)
			return;
		synchronized (obj) {
			obj.notifyAll();
		}
	}

	// 在 obj 上等待，直到 NotifyAll
	public static void Wait(Object obj) {
		if (obj == null)
			return;
		synchronized (obj) {
			try {
				// This returns on the first notify after the wait begins. An interrupt also ends
				// the wait; it is logged and not rethrown.
				obj.wait();
			} catch (InterruptedException e) {
				LogUtils.PST(e);
			}
		}
	}
}
