package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.util.Log;

import cn.soltetro.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统异常捕获：记录错误日志到程序目录下的 exception.txt，再交给系统默认的处理
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ExceptionHandler";
	private static final String LOG_FILE = "exception.txt";

	private static ExceptionHandler gInstance = null;

	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	public static ExceptionHandler getInstance() {
		if (gInstance == null) {
			gInstance = new ExceptionHandler();
		}
		return gInstance;
	}

	private ExceptionHandler() {
	}

	public void init(Context context) {
		// 只接管一次，避免把自己当成默认处理
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// The previous handler is kept so the crash still reaches it after being logged.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The stack trace is rendered to text first so it can be written to the log file.
		ex.printStackTrace(pw);
		pw.close();
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		saveExceptionToFile("崩溃 " + thread.getName() + " 版本 "
				+ SolteTroApplication.gVersionInfo, sw.toString());

		// With no previous handler the crash is only logged here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 追加一条记录：时间、标题、内容
	 */
	public static synchronized void saveExceptionToFile(String title, String msg) {
		// Static and synchronized so concurrent callers append whole entries one at a time; errors
		// are logged, never thrown.
		FileWriter fw = null;
		try {
			File file = new File(FileUtils.getAppBasePath(), LOG_FILE);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// Append mode keeps earlier entries; each entry ends with a blank line.
			fw = new FileWriter(file, true);
			fw.write(time + " " + title + "\n" + msg + "\n\n");
		} catch (Exception e) {
			Log.e(TAG, "saveExceptionToFile failed", e);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
