package cn.soltetro.utils;

import InternetRadio.all.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级：下载服务器给出的新安装包（GetConf.getApkFilePath）到程序目录，
 * 通知栏显示进度，下载完成后点击通知安装。
 */
public class UpdateService extends Service {

	/**
	 * Progress, failure and finished notices share this id, so each replaces the last. It is also
	 * the PendingIntent request code.
	 */
	private static final int NOTIFY_ID = 0x5570;
	private static final String CHANNEL_ID = "update";
	/** 与清单中 FileProvider 的 authorities 一致 */
	private static final String AUTHORITY_SUFFIX = ".fileprovider";

	/**
	 * volatile: it is set on the main thread and cleared on the download thread.
	 */
	private volatile boolean mDownloading = false;
	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "版本升级",
					NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 正在下载时忽略重复的请求
		if (!mDownloading) {
			final String url = GetConf.getInstance().getApkFilePath();
			if (TextUtils.isEmpty(url)) {
				stopSelf();
			} else {
				// Set before the thread starts, so a start command arriving meanwhile is ignored.
				mDownloading = true;
				new Thread() {
					public void run() {
						download(url);
						mDownloading = false;
						// stopSelf() without an id ends the service even if other start commands
						// came in during the download.
						stopSelf();
					}
				}.start();
			}
		}
		// Not sticky: if the process is killed mid-download, the service is not restarted and the
		// download is not resumed.
		return START_NOT_STICKY;
	}

	private void download(String url) {
		File dir = new File(FileUtils.getAppBasePath());
		dir.mkdirs();
		File apk = new File(dir, getApkName(url));
		// Bytes go to a .tmp file that is renamed only when complete, so a partial apk never sits
		// under the final name.
		File tmp = new File(dir, apk.getName() + ".tmp");
		showProgress(0);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// This is -1 when the server sends no length. Then only the initial 0% is shown until
			// the end.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int len;
			int done = 0;
			int lastPercent = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				done += len;
				if (total > 0) {
					// The long math avoids int overflow of done * 100 past about 21 MB. For
					// example, 10,000,000 of 40,000,000 bytes gives 25.
					int percent = (int) (done * 100L / total);
					// 每5%刷新一次通知
					if (percent - lastPercent >= 5) {
						lastPercent = percent;
						showProgress(percent);
					}
				}
			}
			// Closed before the rename so every byte is written. out is nulled so finally does not
			// close it twice.
			out.close();
			out = null;
			// Deleted first because File.renameTo may not overwrite an existing file.
			if (apk.exists()) {
				apk.delete();
			}
			if (!tmp.renameTo(apk)) {
				throw new Exception("rename failed: " + tmp);
			}
			showFinished(apk);
		} catch (Exception e) {
			LogUtils.PST(e);
			// Any failure, an HTTP error status included, removes the partial file and posts the
			// failure notice.
			tmp.delete();
			showFailed();
		} finally {
			// Close errors are ignored. The result notice has already been posted.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 地址最后一段作文件名，如 http://host/app/SolteTro_2.9.apk?x=1 得到 SolteTro_2.9.apk
	private String getApkName(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		// A name not ending in .apk (case-insensitive), including an empty last segment, falls
		// back to a fixed name.
		if (!name.toLowerCase().endsWith(".apk")) {
			name = "SolteTro_update.apk";
		}
		return name;
	}

	/**
	 * From API 26, a notification must name a channel; onCreate creates it.
	 */
	private Notification.Builder newBuilder() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher_notification);
		builder.setContentTitle(getString(R.string.app_name));
		return builder;
	}

	private void showProgress(int percent) {
		Notification.Builder builder = newBuilder();
		builder.setContentText("正在下载新版本 " + percent + "%");
		builder.setProgress(100, percent, false);
		// Ongoing, so the progress notice cannot be swiped away during the download.
		builder.setOngoing(true);
		mNotificationManager.notify(NOTIFY_ID, builder.build());
	}

	private void showFailed() {
		Notification.Builder builder = newBuilder();
		builder.setContentText("新版本下载失败");
		builder.setAutoCancel(true);
		mNotificationManager.notify(NOTIFY_ID, builder.build());
	}

	private void showFinished(File apk) {
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + AUTHORITY_SUFFIX, apk);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from a service. READ_URI_PERMISSION lets the
		// installer open the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Immutable, as newer Android releases require. UPDATE_CURRENT refreshes an earlier
		// PendingIntent with the same request code.
		PendingIntent pi = PendingIntent.getActivity(this, NOTIFY_ID, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = newBuilder();
		builder.setContentText("新版本下载完成，点击安装");
		builder.setContentIntent(pi);
		builder.setAutoCancel(true);
		mNotificationManager.notify(NOTIFY_ID, builder.build());
	}
}
