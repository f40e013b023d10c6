package InternetRadio.all.downloadmanager;

import InternetRadio.all.AlbumDownLoadControlAdapter;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载队列：同一时间只下载一项，其余“等待下载”的依次开始；用户暂停的项不再自动开始。
 * 列表保存在 download.dat，重启后各项为暂停状态，从已下载的位置继续。
 * 下载项的状态消息(DownloadData.MsgWhat*)转发给界面设置的 Handler。
 * 列表只在主线程修改。
 */
public class DownloadManager {

	/** 剩余空间低于此值时不下载 */
	private static final long MIN_STORAGE = 10L * 1024 * 1024;

	private static DownloadManager gInstance = null;

	private final ArrayList<DownloadData> mFileList = new ArrayList<DownloadData>();
	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();
	private Handler mUiHandler = null;
	private String savePath;

	/**
	 * Synchronized so two threads can't each build a manager; the first call also loads
	 * download.dat.
	 */
	public static synchronized DownloadManager getInstance() {
		if (gInstance == null) {
			gInstance = new DownloadManager();
		}
		return gInstance;
	}

	@SuppressWarnings("unchecked")
	private DownloadManager() {
		savePath = SolteTroApplication.gFileFolderHistoryPlay + File.separator + "download.dat";
		Object data = ObjectUtils.loadObjectData(savePath);
		if (data instanceof ArrayList) {
			for (DownloadData d : (ArrayList<DownloadData>) data) {
				// 上次退出时可能还在下载
				d.stop();
				// Items are also set to not waiting, so startNext never resumes a restored item
				// until the user starts it.
				d.setIsWaiting(false);
				mFileList.add(d);
			}
		}
		// Every change to the list is followed by reIndex, so index always equals list position.
		reIndex();
	}

	/**
	 * 下载线程发来的状态：完成的项移出列表，接着开始下一项；再转发给界面
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			DownloadData data = (DownloadData) msg.obj;
			switch (msg.what) {
			case DownloadData.MsgWhatCompleted:
				// The finished item is removed before startNext, so only items still in the list
				// can start next.
				mFileList.remove(data);
				reIndex();
				save();
				startNext();
				break;
			case DownloadData.MsgWhatStoped:
				save();
				startNext();
				break;
			}
			// Forwarded after the list is updated, so the UI reads the new state.
			dispatch(msg);
		}
	};

	private void dispatch(Message msg) {
		// A copy, so adding mUiHandler doesn't touch mHandlers; the contains check keeps it from
		// getting each message twice.
		ArrayList<Handler> targets = new ArrayList<Handler>(mHandlers);
		if (mUiHandler != null && !targets.contains(mUiHandler)) {
			targets.add(mUiHandler);
		}
		for (Handler h : targets) {
			// Each target gets a fresh message, because one Message object can be queued only
			// once.
			Message m = h.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
			h.sendMessage(m);
		}
	}

	/**
	 * Keeps list changes on the main thread, as the class requires.
	 */
	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	private void reIndex() {
		for (int i = 0; i < mFileList.size(); i++) {
			mFileList.get(i).index = i;
		}
	}

	private void save() {
		// Saved as a plain ArrayList, which the constructor checks for with instanceof on load.
		ObjectUtils.saveObjectData(new ArrayList<DownloadData>(mFileList), savePath);
	}

	private boolean isAnyRunning() {
		for (int i = 0; i < mFileList.size(); i++) {
			if (mFileList.get(i).running()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 没有正在下载的项时，开始第一个等待中的项
	 */
	private void startNext() {
		// Only one download runs at a time.
		if (isAnyRunning()) {
			return;
		}
		for (int i = 0; i < mFileList.size(); i++) {
			DownloadData d = mFileList.get(i);
			if (d.getIsWaiting()) {
				d.start(mHandler, d, SolteTroApplication.mPlaybackEngine);
				return;
			}
		}
	}

	/**
	 * This is the live list, not a copy; change it only on the main thread.
	 */
	public ArrayList<DownloadData> getFileList() {
		return mFileList;
	}

	/**
	 * 开始(或优先开始)一项，正在下载的其他项改为等待
	 */
	public void start(Handler handler, DownloadData data) {
		if (handler != null && !mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
		for (int i = 0; i < mFileList.size(); i++) {
			DownloadData d = mFileList.get(i);
			// Other running items are set waiting so they resume after this one.
			if (d != data && d.running()) {
				d.stop();
				d.setIsWaiting(true);
			}
		}
		// Started directly rather than through startNext, so this item runs even if it wasn't
		// waiting.
		data.start(mHandler, data, SolteTroApplication.mPlaybackEngine);
	}

	/**
	 * 暂停一项，接着下载下一个等待中的项
	 */
	public void stop(DownloadData data) {
		data.stop();
		// Not waiting, so startNext won't pick this item again.
		data.setIsWaiting(false);
		save();
		startNext();
	}

	/**
	 * 全部暂停
	 */
	public void stopAll() {
		for (int i = 0; i < mFileList.size(); i++) {
			DownloadData d = mFileList.get(i);
			d.stop();
			d.setIsWaiting(false);
		}
		// No startNext here, since nothing is left waiting.
		save();
	}

	/**
	 * 删除一项及其临时文件
	 */
	public void delete(int index, Context context) {
		if (index < 0 || index >= mFileList.size()) {
			return;
		}
		// Removed before it stops, so the startNext below cannot pick it.
		DownloadData d = mFileList.remove(index);
		d.stopAndDel();
		reIndex();
		save();
		startNext();
	}

	/**
	 * 去掉已下载完的项
	 */
	public void refreshList() {
		for (int i = mFileList.size() - 1; i >= 0; i--) {
			// Running items stay even when complete; the Completed message removes them.
			if (mFileList.get(i).isDownloadComplete() && !mFileList.get(i).running()) {
				mFileList.remove(i);
			}
		}
		reIndex();
		save();
	}

	public void setUiHandler(Handler handler) {
		mUiHandler = handler;
	}

	public void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	/**
	 * 下载列表不在前台时，下载完成发通知
	 */
	public boolean isShowNotify() {
		// A list page that set mUiHandler must set it back to null when it leaves, or no
		// notification is shown.
		return mUiHandler == null;
	}

	/**
	 * 下载目录所在存储的剩余空间是否够用
	 */
	@SuppressWarnings("deprecation")
	public static boolean isHaveAvailableStorage() {
		File dir = new File(FileUtils.getDownloadPath());
		// StatFs needs an existing path, so this walks up to the nearest existing parent; null
		// means none exists.
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		if (dir == null) {
			return false;
		}
		try {
			StatFs sf = new StatFs(dir.getPath());
			// The cast to long comes before the multiply: 5,000,000 blocks × 4096 bytes =
			// 20,480,000,000, past the int range.
			return (long) sf.getAvailableBlocks() * sf.getBlockSize() > MIN_STORAGE;
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		// A failed check counts as no space.
		return false;
	}

	/**
	 * 0 可以下载，-10 没有存储卡(下载目录建不了)，-11 空间不足
	 */
	private static int checkStorage() {
		File dir = new File(FileUtils.getDownloadPath());
		if (!dir.exists() && !dir.mkdirs()) {
			return -10;
		}
		if (!isHaveAvailableStorage()) {
			return -11;
		}
		return 0;
	}

	/**
	 * 加入下载列表并提示；已在列表中时返回原来的项，已下载或不能下载时返回 null
	 */
	public DownloadData add(GeneralBaseData data, Context context) {
		int ret = checkStorage();
		if (ret == -10) {
			Toast.makeText(context, "没有存储卡，无法下载", Toast.LENGTH_SHORT).show();
			return null;
		} else if (ret == -11) {
			Toast.makeText(context, "下载空间不足！", Toast.LENGTH_SHORT).show();
			return null;
		}
		// 与批量下载页相同：下载目录里已有同名文件即已下载
		if (AlbumDownLoadControlAdapter.hasDownloaded(data.name + ".mp3", FileUtils.getDownloadPath())) {
			Toast.makeText(context, "此章节已下载", Toast.LENGTH_SHORT).show();
			return null;
		}
		DownloadData d = new DownloadData(data);
		// Found by DownloadData equality, so an equal item already listed is returned instead of a
		// second copy.
		int i = mFileList.indexOf(d);
		if (i >= 0) {
			Toast.makeText(context, "已在下载列表中", Toast.LENGTH_SHORT).show();
			return mFileList.get(i);
		}
		mFileList.add(d);
		reIndex();
		save();
		startNext();
		Toast.makeText(context, "已加入下载列表", Toast.LENGTH_SHORT).show();
		return d;
	}

	/**
	 * 批量加入，不提示。1 已加入，-1 都已在列表中，-10 没有存储卡，-11 空间不足，0 列表为空
	 */
	public int addNoToast(ArrayList<GeneralBaseData> list, Context context) {
		return addNoToast(list, context, null);
	}

	/**
	 * radioData 不为空时按该电台的节目回听下载
	 */
	public int addNoToast(ArrayList<GeneralBaseData> list, Context context, RadioData radioData) {
		if (list == null || list.size() == 0) {
			return 0;
		}
		int ret = checkStorage();
		if (ret != 0) {
			return ret;
		}
		final ArrayList<DownloadData> newList = new ArrayList<DownloadData>();
		for (int i = 0; i < list.size(); i++) {
			DownloadData d = radioData == null ? new DownloadData(list.get(i))
					: new DownloadData(list.get(i), radioData);
			// Both lists are checked, so a duplicate within the same batch is added only once.
			if (!mFileList.contains(d) && !newList.contains(d)) {
				newList.add(d);
			}
		}
		if (newList.size() == 0) {
			return -1;
		}
		// The list is changed on the main thread; contains is checked again because the list may
		// change before this runs.
		runOnMain(new Runnable() {
			public void run() {
				for (int i = 0; i < newList.size(); i++) {
					if (!mFileList.contains(newList.get(i))) {
						mFileList.add(newList.get(i));
					}
				}
				reIndex();
				save();
				startNext();
			}
		});
		// Returns 1 even when called off the main thread and the items are not yet in the list.
		return 1;
	}
}
