/*
 * Keeps a persisted list of content updates and answers questions about it against the user's
 * favourites. refresh hands mHandler to an UpDataMessagePage; its success message makes saveData
 * merge the fetched entries into mData, write the list to subscribe.dat and post REFRESH_OK to the
 * outer handler, while failure posts REFRESH_OK alone. The check methods compare each entry's
 * parent_id with saved program or album ids on worker threads and reply with a HAVE or NOT_HAVE
 * code. The count, remove, autoDownload and clearData methods filter the same list by parent_id
 * and record_type, and each of them that changes mData locks on it first.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RefreshData;
import cn.soltetro.protocol.UpDataMessagePage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class SubscribeManager {

	/**
	 * Created on first use by getInstance; setInstance can replace it.
	 */
	private static SubscribeManager gInstance = null;
	public String savePath = null;
	public String folderPath = SolteTroApplication.gFileFolderHistoryPlay
			+ File.separator;
	/**
	 * Reply codes: 1 and 0 for checkHaveRefresh, 3 and 2 for the program check, 5 and 4 for the
	 * album check; REFRESH_OK goes to the handler given to refresh.
	 */
	public static final int HAVE_REFRESH = 1;
	public static final int NOT_HAVE_REFRESH = 0;
	public static final int HAVE_REFRESH_Pro = 3;
	public static final int NOT_HAVE_REFRESH_Pro = 2;
	public static final int HAVE_REFRESH_Album = 5;
	public static final int NOT_HAVE_REFRESH_Album = 4;
	public static final int REFRESH_OK = 100;

	/**
	 * Update entries; record_type "aod" marks program items and "chapter" marks album chapters in
	 * the count and remove methods.
	 */
	public ArrayList<RefreshData> mData = new ArrayList<RefreshData>();
	public UpDataMessagePage mPage = null;
	public Handler outHandler = null;

	public static SubscribeManager getInstance() {
		if (gInstance == null)
			gInstance = new SubscribeManager();
		return gInstance;
	}

	private SubscribeManager() {
		CollectionManager cManager = CollectionManager.getInstance();
		savePath = SolteTroApplication.gFileFolderHistoryPlay + File.separator
				+ "subscribe.dat";
		// Loads the list saved by earlier runs and casts it to a RefreshData list; nothing found
		// starts an empty one.
		Object data = ObjectUtils.loadObjectData(savePath);
		if (data != null) {
			mData = (ArrayList<RefreshData>) data;
		} else {
			mData = new ArrayList<RefreshData>();
		}
	}

	public static void setInstance(SubscribeManager Instance) {
		gInstance = Instance;
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// 310 and 311 come from the page built in refresh; both end in REFRESH_OK to
			// outHandler, but only success saves.
			switch (msg.what) {
			case 310: // 获取成功
				Log.d("*", "获取更新数据成功");
				saveData();
				break;
			case 311: // 获取失败
				Log.d("*", "获取更新数据失败");				
				if (outHandler != null){
					outHandler.sendEmptyMessage(REFRESH_OK);		
				}	
				break;
			}
		};
	};

	protected void saveData() {

		new Thread() {
			public void run() {

				synchronized (mData) {
				// mPage is null before the first refresh, in which case the current list is saved
				// unchanged; the file write runs on this worker thread, not the handler's.
				if (mPage != null) {
					ArrayList<RefreshData> data = mPage.mData;
					for (int i = 0; i < data.size(); i++) {
						RefreshData d = (RefreshData) data.get(i);
						// contains relies on RefreshData.equals, so an entry equal to one already
						// held is skipped rather than stored twice.
						if (!mData.contains(d)) {
							mData.add(d);
						}
					}
				}
				ObjectUtils.saveObjectData(mData, savePath);
				}
				if (outHandler != null){
					outHandler.sendEmptyMessage(REFRESH_OK);
				}
			}
		}.start();
	}

	public void refresh(Handler outHandler) {
		// outHandler is replaced on each call, so only the latest caller receives REFRESH_OK.
		this.outHandler = outHandler;
		mPage = new UpDataMessagePage(mHandler, null);
		mPage.refresh("");// 开启加载子线程
	}
	/**
	 * 判断该原创节目和专辑是否有数据更新
	 * @param handler
	 */
	public void checkHaveRefresh(final Handler handler) {
		// 看mData里面是否含有原创自己相关的数据。
		new Thread() {
			public void run() {
				if (mData != null) {
					boolean have = false;
					// Program favourites are checked first; a match sends HAVE_REFRESH without
					// reading album favourites.
					Vector<RadioItemBean> collectionLists = CommUtils
							.ReadFavorates_Program();
					// If either favourites list is null, no message is sent and the handler gets
					// no reply.
					if(collectionLists != null){						
						for (int i = 0; i < mData.size(); i++) {	
							String id = mData.get(i).parent_id;
							for (int j = 0; j < collectionLists.size(); j++) {
								String proID = collectionLists.get(j).ChannelID;
								if (id.equals(proID)) {		
									have = true;
									// break leaves only the inner loop; the outer loop keeps
									// scanning, which cannot change the result once have is true.
									break;
								}
							}
						}
						if (have) {
							handler.sendEmptyMessage(HAVE_REFRESH);
						} else {
							Vector<RadioItemBean> albumLists = CommUtils
									.ReadFavorates_Album();
							if (albumLists != null) {
								for (int i = 0; i < mData.size(); i++) {										
									String id = mData.get(i).parent_id;		
									for (int j = 0; j < albumLists.size(); j++) {
										String albumID = albumLists.get(j).ChannelID;
										if (id.equals(albumID)) {								
											have = true;
											break;
										}
									}
								}
								if (have) {
									handler.sendEmptyMessage(HAVE_REFRESH);
								} else {
									handler.sendEmptyMessage(NOT_HAVE_REFRESH);
								}
							}
						}
					}
									
				} else {
					handler.sendEmptyMessage(NOT_HAVE_REFRESH);
				}

			}
		}.start();
	}

	public void checkProgramHaveRefresh(final Handler handler) {
		// 看mData里面是否含有自己相关的数据。
		new Thread() {
			public void run() {
				if (mData != null) {
					boolean have = false;
					Vector<RadioItemBean> collectionLists = CommUtils
							.ReadFavorates_Program();
					if(collectionLists != null){						
						for (int i = 0; i < mData.size(); i++) {	
							String id = mData.get(i).parent_id;
							for (int j = 0; j < collectionLists.size(); j++) {
								String proID = collectionLists.get(j).ChannelID;
								if (id.equals(proID)) {		
									have = true;
									break;
								}
							}
						}
						if (have) {
							handler.sendEmptyMessage(HAVE_REFRESH_Pro);
						} else {
							handler.sendEmptyMessage(NOT_HAVE_REFRESH_Pro);
						}
					}
									
				} else {
					handler.sendEmptyMessage(NOT_HAVE_REFRESH_Pro);
				}

			}
		}.start();
	}

	public void checkAlubmHaveRefresh(final Handler handler, final Context context) {
		// 看mData里面是否含有自己相关的数据。
		new Thread() {
			public void run() {
				if (mData != null) {
					boolean have = false;
					DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);			
					// Album favourites here come from the database collection and are matched by
					// rid, unlike checkHaveRefresh, which reads them from CommUtils and matches
					// ChannelID.
					ArrayList<CollectionBean> collectionLists = CollectionManager
							.getInstance().getCollList(dbHelper, "album");					
					if (collectionLists != null) {
						for (int i = 0; i < mData.size(); i++) {
							String id = mData.get(i).parent_id;
							for (int j = 0; j < collectionLists.size(); j++) {
								String albumID = collectionLists.get(j).rid;
								if (id.equals(albumID)) {
									Log.d("", "更新专辑：" + collectionLists.get(j).ChannelName);
									have = true;
									break;
								}
							}
						}
						if (have) {
							handler.sendEmptyMessage(HAVE_REFRESH_Album);
						} else {
							handler.sendEmptyMessage(NOT_HAVE_REFRESH_Album);
						}
					}
				} else {
					handler.sendEmptyMessage(NOT_HAVE_REFRESH_Album);
				}

			}
		}.start();
	}

	/**
	 * Counts entries under this album typed "chapter"; e.g. two chapter entries and one aod entry
	 * with the same parent_id give 2 here and 1 from checkProgramRefreshCount.
	 */
	public int checkAlubmRefreshCount(String albumID) {
		int count = 0;
		if (mData != null) {
			for (int i = 0; i < mData.size(); i++) {
				String id = mData.get(i).parent_id;
				String type = mData.get(i).record_type;
				if (id.equals(albumID) && type.equals("chapter")) {
					count++;
				}
			}
		}
		return count;
	}
	
	public int checkProgramRefreshCount(String ProgramID) {
		int count = 0;
		if (mData != null) {
			for (int i = 0; i < mData.size(); i++) {
				String id = mData.get(i).parent_id;
				String type = mData.get(i).record_type;
				if (id.equals(ProgramID) && type.equals("aod")) {
					count++;
				}
			}
		}
		return count;
	}
	public void removeProgramRefresh(final String ProgramID) {
		new Thread() {
			public void run() {
				// The removal happens under the lock on a worker thread but is not written to
				// subscribe.dat here; the file picks it up at the next save of mData.
				if (mData != null) {
					synchronized (mData) {
					Iterator<RefreshData> sListIterator = mData.iterator();
					while (sListIterator.hasNext()) {
						RefreshData data = sListIterator.next();
						String id = data.parent_id;
						String type = data.record_type;
						if (id.equals(ProgramID) && type.equals("aod")) {
							sListIterator.remove();
						}

					}
					}
				}
			}
		}.start();
	}
	public void removeAlubmRefresh(final String albumID) {
		new Thread() {
			public void run() {

				if (mData != null) {
					int count = 0;
					synchronized (mData) {
					Iterator<RefreshData> sListIterator = mData.iterator();
					while (sListIterator.hasNext()) {
						RefreshData data = sListIterator.next();
						String id = data.parent_id;
						String type = data.record_type;					
						if (id.equals(albumID) && type.equals("chapter")) {
							count++;
							sListIterator.remove();
						}
						
					}											
					// Unlike program removals, album removals are saved right away.
					ObjectUtils.saveObjectData(mData, savePath);
					}
				}
			}
		}.start();
	}

	// 自动缓存
	public void autoDownload(final Context context) {
		SettingManager setManager = SettingManager.getInstance();	
		// Caching starts only when the setting is on and Wi-Fi reports CONNECTED; otherwise no
		// thread is started.
		if (setManager.isAutoLoad()) {
			ConnectivityManager mConnectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = mConnectivity.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (wifi == NetworkInfo.State.CONNECTED) {
				final DownloadManager mDownloadManager = DownloadManager
						.getInstance();
				new Thread() {
					public void run() {
						if (mData != null) {
							// 需要自动下载的专辑ID
							DatabaseHelper dbHelper = DatabaseHelper
									.getInstance(context);
							CollectionManager cManager = CollectionManager
									.getInstance();
							AutoLoadManager autoManager = AutoLoadManager
									.getInstance();
							ArrayList<CollectionBean> collectionLists = cManager
									.getCollList(dbHelper,
											"album");
							if (collectionLists != null) {
								ArrayList<GeneralBaseData> downloadList = new ArrayList<GeneralBaseData>();
								synchronized (mData) {
								for (int i = 0; i < mData.size(); i++) {
									RefreshData refreshData = mData.get(i);
									String id = refreshData.parent_id;										
									for (int j = 0; j < collectionLists.size(); j++) {
										CollectionBean album = collectionLists
												.get(j);
										String albumID = album.rid;
										// An entry is queued only when its parent is a collected
										// album with auto download enabled and it has not been
										// queued before.
										if (id.equals(albumID) && autoManager.isAutoDownload(albumID) && !refreshData.isHaveDownLoad) {
											// The flag is set before the list is saved, so the
											// saved list remembers queued entries and later calls
											// skip them.
											refreshData.isHaveDownLoad = true;
											
											ToDownloadData data = new ToDownloadData();
											data.id = refreshData.record_id;
											data.name = refreshData.record_name;
											data.url = refreshData.record_playurl;
											
											data.albumId = albumID;
											data.albumName = album.ChannelName;
											data.albumUrl = album.ChannelAddress;
											data.albumLogo = album.RadioLogo;
											
											downloadList.add(data);
										}
									}
								}
								ObjectUtils.saveObjectData(mData, savePath);
								}
								// The download manager is called after the lock is released,
								// possibly with an empty list.
								mDownloadManager.addNoToast(downloadList,
										context);
							}
						}
					}
				}.start();
			}
		}
	}

	public void clearData() {
		if (mData != null) {
			synchronized (mData) {
			// Clearing and saving run on the caller's thread, unlike the other writers.
			mData.clear();
			ObjectUtils.saveObjectData(mData, savePath);
			}
		}
	}

}
