/*
 * Shows the downloaded files of one folder as a list, with playback, a reversible sort order and a
 * multi-select batch delete. onCreate finds the views, reads the folder path and title from the
 * intent extras, builds the adapter, then loads the files on a worker thread. mHandler posts the
 * loaded list to the adapter on the main thread. Edit mode is entered with the title edit button
 * or a long press. In edit mode each FileData's mIsDelete flag holds the selection, which
 * isAllSelect, getSelectCount, select and delete all read. The activity also registers with
 * PlayManager so the list is redrawn when playback changes.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.FileUtils.FileData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlayManager.IPlayInfoChangeCallback;

import java.util.ArrayList;

/**
 * 启动Activity时需要传参数过来，必须的参数有： FoldPaht,Title
 * 
 */
public class MineDownLoadMoreActivity extends BaseSecondFragmentActivity implements IPlayInfoChangeCallback {
	/**
	 * Shared with the adapter and replaced, not mutated, on each reload, so the adapter must be
	 * handed the new list after every load.
	 */
	public ArrayList<FileData> mFileList = new ArrayList<FileData>();
	/**
	 * Playback queue built from mFileList on each load; getAodListIndex maps a FileData to its
	 * position here.
	 */
	private AodListData mAodListData = new AodListData();;
	public DownLond_Adapter1 mDownload_adapter1 = null;
	private ListView listView;
	private RelativeLayout playbar_layout, edit_bar;
	private CheckBox select_check;
	private TextView select_count;
	private Button delete_btn;
	private boolean isEditState = false;

	/**
	 * Intent extra keys; both must be present, because initIntent reads the extras Bundle without
	 * a null check.
	 */
	public static final String Title = "Title";
	public static final String FoldPaht = "FoldPaht";
	private String foldPath = "";
	private LinearLayout orderLayout;
	private ImageView order_image;
	private LinearLayout down_more;
	private LinearLayout into_album;
	private TextView list_order;
	private String titleText;
	/**
	 * True when the last load used order true; the order button flips it and delete reloads with
	 * it.
	 */
	private boolean order = true;

	private final int InitDataOK = 101;
	/**
	 * Runs on the main thread after a worker load finishes, whatever the message code. It hides
	 * the spinner, re-enables the order button the click handler disabled, and gives the adapter
	 * the list the worker just built. If the activity is finishing, the message is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				hideWaitGIF();
				orderLayout.setClickable(true);
				if (mDownload_adapter1 != null) {
					mDownload_adapter1.setDownloadFileList(mFileList);
					mDownload_adapter1.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadmore);

		// The callback is registered here and removed in onDestroy, so the two must stay paired.
		mCurActivityResId = R.id.menu_download_manager;
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
		initTitleBar();
		initWaitGIF();
		initPlayState();
		// initView must run before initIntent, which sets descriptions on views it finds.
		// initIntent must run before initlistAdapter, which needs foldPath to look up the logo.
		initView();
		initIntent();
		initlistAdapter();
		initDataByThread(true);
	}

	private void initlistAdapter() {
		mDownload_adapter1 = new DownLond_Adapter1(this, mFileList);
		AlbumMessageData message = AlbumMessageData.getMessage(foldPath);
		// The logo is set only when album info exists for this folder and its logo is non-empty.
		if(message != null && !message.logo.equals("")){
			mDownload_adapter1.setLogo(message.logo);
		}
		listView.setAdapter(mDownload_adapter1);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView select_button = (ImageView) view.findViewById(R.id.select_button);
				FileData fileData = (FileData) mFileList.get(position);
				if (isEditState) {
					// Back-path entries cannot be selected, matching the rule in isAllSelect and
					// getSelectCount.
					if (!fileData.isBackPath) {
						if (fileData.mIsDelete) {
							select_button.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(select_button, R.drawable.page_6_12);
							fileData.mIsDelete = false;
						} else {
							select_button.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(select_button, R.drawable.page_6_11);
							fileData.mIsDelete = true;
						}
						// 如果处于编辑状态,则要实时判断是否是全都选中了,然后通知界面显示
						if (isAllSelect()) {
							updateSelectCheck(true);
						} else {
							updateSelectCheck(false);
						}
						updateSelectCount(getSelectCount());
						mDownload_adapter1.setDownloadFileList(mFileList);
						mDownload_adapter1.notifyDataSetChanged();
					}
				} else {
					// Outside edit mode a tap clears the file's download record and opens playback
					// at that file's index in mAodListData.
					if (position < mFileList.size()) {
						DownLoadRecordManager.getInstance().deleteRecord(fileData.filePath);
						ActivityUtils.startPlayActivity(MineDownLoadMoreActivity.this, mAodListData, getAodListIndex(fileData), view,true);
					} else {
						LogUtils.DebugLog("Magina data is empty!");
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press enters edit mode like the title button, but does nothing if edit
				// mode is already on; returning true keeps a normal click from firing as well.
				if (!isEditState) {
					edite(true);
					playbar_layout.setVisibility(View.GONE);
					edit_bar.setVisibility(View.VISIBLE);
					setEditBtnImage(R.drawable.title_delete_btn_ok);
				}
				return true;
			}
		});
	}

	private void initDataByThread(final boolean order) {
		// The worker replaces mFileList and mAodListData, then signals mHandler, which pushes them
		// to the adapter.
		new Thread() {
			public void run() {
				super.run();
				initData(order);
				mHandler.sendEmptyMessage(InitDataOK);
			}
		}.start();
	};

	/**
	 * Same as initData(true).
	 */
	private void initData() {
		mFileList = FileUtils.getFileList(foldPath, true);
		mAodListData = AodListData.convertListData(mFileList);
	};

	private void initData(Boolean order) {
		mFileList = FileUtils.getFileList(foldPath, order);
		mAodListData = AodListData.convertListData(mFileList);
	};

	/**
	 * If the title extra is missing, the title and the album-specific descriptions are left at
	 * their defaults.
	 */
	private void initIntent() {
		Bundle b = getIntent().getExtras();
		titleText = b.getString(Title);
		foldPath = b.getString(FoldPaht);
		if (titleText != null) {
			down_more.setContentDescription("点击进入专辑" + titleText + "批量下载页面");
			into_album.setContentDescription("点击进入专辑" + titleText + "详情页面");
			select_check.setContentDescription("点击选择所有专辑" + titleText + "列表");
			setTitle(titleText);
		}
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		playbar_layout = (RelativeLayout) findViewById(R.id.playbar_layout);
		edit_bar = (RelativeLayout) findViewById(R.id.edit_bar);
		select_check = (CheckBox) findViewById(R.id.select_check);
		select_count = (TextView) findViewById(R.id.select_count);
		delete_btn = (Button) findViewById(R.id.delete_btn);
		down_more = (LinearLayout) findViewById(R.id.down_more);
		down_more.setContentDescription("点击进入批量下载,添加更多节目");
		into_album = (LinearLayout) findViewById(R.id.into_album);
		into_album.setContentDescription("点击进入专辑详情");
		list_order = (TextView) findViewById(R.id.order_text);
		order_image = (ImageView) findViewById(R.id.order_image);
		orderLayout = (LinearLayout) findViewById(R.id.orderLayout);
		setEditBtnImage(R.drawable.title_delete_btn);
		setContentDescription("点击进行批量删除");
		// 设置点击事件
		setEditBtnClickListenser(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEditState) {
					setContentDescription("点击退出编辑状态");
					edite(true);
					playbar_layout.setVisibility(View.GONE);
					edit_bar.setVisibility(View.VISIBLE);
					setEditBtnImage(R.drawable.title_delete_btn_ok);
				} else {
					setContentDescription("点击进行批量删除");
					edite(false);
					playbar_layout.setVisibility(View.VISIBLE);
					edit_bar.setVisibility(View.GONE);
					setEditBtnImage(R.drawable.title_delete_btn);
					updateSelectCheck(false);
					updateSelectCount(0);
				}
			}
		});
		delete_btn.setContentDescription("删除所选专辑内容");
		delete_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		select_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					select_check.setContentDescription("点击取消全选");
					select(true);
				} else {
					// 只有全部选中时取消勾选才清空选择
					if (isAllSelect()) {
						select_check.setContentDescription("点击选择所有专辑" + titleText + "列表");
						select(false);
					}
				}
			}
		});
		down_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumMessageData message = AlbumMessageData.getMessage(foldPath);
				if (message != null){
					ActivityUtils.startAlbumDownLoadControlActivity(MineDownLoadMoreActivity.this,message.id, message.url);
				} else {
				    // 0 is the value of Toast.LENGTH_SHORT.
				    Toast.makeText(MineDownLoadMoreActivity.this, "此专辑不支持该功能", 0).show();						    
				}
			}
		});

		orderLayout.setContentDescription("点击列表反序排列");
		orderLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the shared list first makes the adapter show an empty list while
				// loading. The button stays disabled until mHandler re-enables it, so a second tap
				// cannot start another load.
				if (order) {
					order_image.setImageResource(R.drawable.order_true);
					orderLayout.setClickable(false);
					if (mDownload_adapter1 != null) {
						mFileList.clear();
						mDownload_adapter1.setDownloadFileList(mFileList);
						mDownload_adapter1.notifyDataSetChanged();
					}
					showWaitGIF();
					initDataByThread(false);
					order = false;
				} else {
					order_image.setImageResource(R.drawable.order_false);
					orderLayout.setClickable(false);
					if (mDownload_adapter1 != null) {
						mFileList.clear();
						mDownload_adapter1.setDownloadFileList(mFileList);
						mDownload_adapter1.notifyDataSetChanged();
					}
					showWaitGIF();
					initDataByThread(true);
					order = true;
				}
			}
		});
		into_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumMessageData message = AlbumMessageData.getMessage(foldPath);
				if(message != null){
					ActivityUtils.startAlbumDetailsActivity(MineDownLoadMoreActivity.this, message.url, message.id);
				}else{	
			        Toast.makeText(MineDownLoadMoreActivity.this, "此专辑不支持该功能", 0).show();					
				}
			}
		});
	}

	/**
	 * The check reads isEditState before it is updated. So selections are cleared only on entering
	 * edit mode, and each session starts with nothing selected.
	 */
	public void edite(boolean isEdite) {
		if (isEditState != isEdite) {
			if (!isEditState) {
				select(false);
			}
			isEditState = isEdite;
			mDownload_adapter1.setIsEdite(isEdite);
			mDownload_adapter1.notifyDataSetChanged();
		}
	}

	/**
	 * Sets or clears every row's flag, including back-path rows, then syncs the select-all box,
	 * the count label and the list.
	 */
	public void select(boolean isSelect) {
		if (isSelect) {
			for (FileData fd : mFileList) {
				fd.mIsDelete = true;
			}
		} else {
			for (FileData fd : mFileList) {
				fd.mIsDelete = false;
			}
		}
		// 判断是否是全都选中了,然后通知界面显示
		if (isAllSelect()) {
			updateSelectCheck(true);
		} else {
			updateSelectCheck(false);
		}
		updateSelectCount(getSelectCount());
		mDownload_adapter1.notifyDataSetChanged();
	}

	// 判断是否都选中了.
	public boolean isAllSelect() {
		boolean isAll = false;
		if (mFileList == null) {
			isAll = false;
		} else {
			isAll = true;
			for (int i = 0; i < mFileList.size(); i++) {
				if (!mFileList.get(i).mIsDelete && !mFileList.get(i).isBackPath) {
					isAll = false;
				}
			}
		}
		return isAll;
	}

	// 更新是否全选的Check状态
	public void updateSelectCheck(boolean isAll) {
		select_check.setChecked(isAll);
	}

	// 更新已选个数
	public void updateSelectCount(int count) {
		select_count.setText("已选" + count);
	}

	// 得到已选的个数
	public int getSelectCount() {
		int count = 0;
		if (mFileList != null) {
			for (int i = 0; i < mFileList.size(); i++) {
				if (mFileList.get(i).mIsDelete && !mFileList.get(i).isBackPath) {
					count += 1;
				}
			}
		} else {
			count = 0;
		}
		return count;
	}

	/**
	 * Falls back to index 0 when no queue entry's url equals the file path. For example, a file
	 * missing from the queue starts playback at the first item.
	 */
	private int getAodListIndex(FileData fd) {
		for (int i = 0; i < mAodListData.mList.size(); i++) {
			if (((GeneralBaseData) mAodListData.mList.get(i)).url.equals(fd.filePath)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * fileList keeps the list object current when delete is called, for the dialog callback. The
	 * guard stops when nothing is selected. isHaveDelete counts back-path rows as well.
	 */
	public void delete() {
		final ArrayList<FileData> fileList = mFileList;
		if (isHaveDelete(fileList) && fileList.size() > 0) {
			boolean isContentPlay = false;
			String url = PlayManager.getInstance().getPlayUrl();
			String fileName = "";
			// Finds the first selected file that is the current PlayManager URL, so deletion can
			// be refused while that file is playing.
			for (int i = 0; i < fileList.size(); i++) {
				String file = fileList.get(i).filePath;
				if (fileList.get(i).mIsDelete && file.equals(url)) {
					isContentPlay = true;
					fileName = fileList.get(i).fileName;
					break;
				}
			}
			// 播放状态 4 表示正在播放
			if (isContentPlay && PlayManager.getInstance().getPlayState() == 4){
				Toast.makeText(
						this,
						"《"+getDeleteExtraName(fileName)
						+ "》" + "正在播放,请先停止播放再删除",
						0).show();
				return;
			}
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要删除吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 点击"确认"后的操作
							for (int i = 0; i < fileList.size(); i++) {
								if (fileList.get(i).mIsDelete) {
									FileUtils.deleteFileOrPath(fileList.get(i).filePath);
									DownLoadRecordManager.getInstance().deleteRecord(fileList.get(i).filePath);
								}
							}
							if (fileList.size() != 0) {
								LogUtils.ShowToast(MineDownLoadMoreActivity.this,
										getString(R.string.Select_Del_Success), Toast.LENGTH_LONG);
							}
							if (order) {
								initData(true);
							}else{
								initData(false);
							}
							mDownload_adapter1.setDownloadFileList(mFileList);
							mDownload_adapter1.notifyDataSetChanged();
							exitEditState();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		}
	}

	/**
	 * Returns on the first selected row; an empty list yields false.
	 */
	private boolean isHaveDelete(ArrayList<FileData> fileList) {
		for (int i = 0; i < fileList.size(); i++) {
			if (fileList.get(i).mIsDelete) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Restores the normal bars and leaves edit mode; the mIsDelete flags stay as they are until
	 * the next entry clears them.
	 */
	public void exitEditState() {
		playbar_layout.setVisibility(View.VISIBLE);
		edit_bar.setVisibility(View.GONE);
		setEditBtnImage(R.drawable.title_delete_btn);
		edite(false);
		updateSelectCheck(false);
		updateSelectCount(0);
	}

	@Override
	public void playInfoChanged() {
		if (mDownload_adapter1 != null) {
			mDownload_adapter1.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PlayManager.getInstance().removePlayInfoChangeCallback(this);
	}

	@Override
	public void playIndexChanged() {
		if (mDownload_adapter1 != null) {
			mDownload_adapter1.notifyDataSetChanged();
		}
	}
	/**
	 * 获取要删除的文件名
	 */
	private String getDeleteExtraName(String fileName){
		try {
			// Drops the extension, so "ep1.mp3" becomes "ep1". With no dot, lastIndexOf gives -1
			// and substring throws; the catch then returns the name unchanged.
			fileName = fileName.substring(0,fileName.lastIndexOf("."));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}
}
