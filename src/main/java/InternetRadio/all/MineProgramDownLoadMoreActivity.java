/*
 * Lists the downloaded program files of one folder, plays a tapped file, and offers an edit mode
 * for marking and deleting several files. onCreate binds the views, reads the title and folder
 * path from the intent extras and builds the adapter, then loads the files on a background thread;
 * mHandler passes the loaded list to the adapter on the main thread. The per-item mIsDelete flags
 * in mFileList are the shared selection state read by the row clicks, the select-all checkbox, the
 * counter and delete. The activity registers for PlayManager callbacks in onCreate and unregisters
 * in onDestroy, redrawing rows when playback changes.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.FileUtils.FileData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

/**
 * 下载专辑节目更多界面
 */
public class MineProgramDownLoadMoreActivity extends BaseSecondFragmentActivity implements PlayManager.IPlayInfoChangeCallback{

	/**
	 * Keys of the intent extras read by initIntent; the starting intent must carry both in its
	 * Bundle.
	 */
	public static final String Title = "Title";
	public static final String FoldPaht = "FoldPaht";
	/**
	 * Replaced wholesale by each initData call, so the adapter must be handed the new list through
	 * setDownloadFileList after every load.
	 */
	public ArrayList<FileData> mFileList = new ArrayList<FileData>(); 
	/**
	 * Record form of mFileList, rebuilt together with it so getAodListIndex positions match the
	 * files.
	 */
	private RecordListData mRecordListData = new RecordListData();
    
	private ListView listView; // 下载的节目专辑更多listView
	public DownLond_Adapter1 mDownload_adapter1 = null; // 下载的节目专辑更多listview的适配器
	
	private RelativeLayout playbar_layout; // 底部播放布局
	private RelativeLayout edit_bar; // 批量删除布局
	private CheckBox select_check; // 全选checkbox
	private TextView select_count; //已选择列表的总数
	private Button delete_btn; // 删除按钮
	
	/**
	 * Changed only through edite, which also updates the adapter and resets selection on entry.
	 */
	private boolean isEditState = false; // 是否为编辑状态
	private String foldPath = "";
	private String titleText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadmore_program);
		mCurActivityResId = R.id.menu_download_manager;

		// Paired with removePlayInfoChangeCallback in onDestroy.
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
		
		initTitleBar();
		initWaitGIF();
		initPlayState();
		// initView must come first because initIntent writes to select_check, and initlistAdapter
		// needs foldPath from initIntent for the album logo; loading runs last so the handler
		// finds an adapter.
		initView();
		initIntent();
		initlistAdapter();
		initDataByThread(true);
	}

	private void initlistAdapter() {
		mDownload_adapter1 = new DownLond_Adapter1(MineProgramDownLoadMoreActivity.this, mFileList);
		// The album logo is looked up by folder path and only applied when one exists and is
		// non-empty.
		AlbumMessageData data = AlbumMessageData.getMessage(foldPath);
		if(data != null && !data.logo.equals("")) {
			mDownload_adapter1.setLogo(data.logo);
		}
		listView.setAdapter(mDownload_adapter1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				ImageView imageView = (ImageView) arg1
						.findViewById(R.id.select_button);
				FileData data = mFileList.get(arg2);
				if (isEditState) {
					// Back-path rows cannot be marked; other rows flip mIsDelete and swap the
					// marker drawable.
					if (!data.isBackPath) {
						if(data.mIsDelete){
							imageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_12);
							data.mIsDelete = false;
						}else{
							imageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_11);
							data.mIsDelete = true;
						}
						// Syncs the select-all box; unchecking it here does not clear other marks,
						// because the checkbox listener only clears when every row is still
						// marked.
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
				    
				    // Position guard before reading the matching record for playback.
				    if(arg2 < mFileList.size()) {
				        //跳转到下载节目界面
	                    DownLoadRecordManager.getInstance().deleteRecord(data.filePath);
	                    // The index comes from getAodListIndex, which falls back to 0 when no
	                    // record matches.
	                    ActivityUtils.startPlayActivity(MineProgramDownLoadMoreActivity.this, mRecordListData, getAodListIndex(data), arg1, true);
				       
				    } else {
				        LogUtils.DebugLog("Magina data is empty!");    
				    }
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press enters edit mode like the title button, but leaves its content
				// description unchanged.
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
	
	private final int InitDataOK = 101;
	/**
	 * order is passed to FileUtils.getProgramFileList; the list is built off the main thread and
	 * only handed to the adapter in mHandler.
	 */
	private void initDataByThread(final boolean order) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				initData(order);
				mHandler.sendEmptyMessage(InitDataOK);
			}
		}.start();
	}
	
	/**
	 * Created during activity construction, so it runs on the main thread; the isFinishing check
	 * skips view updates after the activity is closing.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isFinishing())
			{
				hideWaitGIF();
				if (mDownload_adapter1 != null) {
					mDownload_adapter1.setDownloadFileList(mFileList);
					mDownload_adapter1.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Same as initData(true).
	 */
	private void initData() {
		mFileList = FileUtils.getProgramFileList(foldPath, true);
		mRecordListData = AodListData.convertRecordListData(mFileList);
	}
	
	private void initData(Boolean order) {
		mFileList = FileUtils.getProgramFileList(foldPath, order);
		mRecordListData = AodListData.convertRecordListData(mFileList);
	}

	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		// A missing title leaves the default title and descriptions in place.
		titleText = bundle.getString(Title);
		foldPath = bundle.getString(FoldPaht);

		if (titleText != null) {
			select_check.setContentDescription("点击选择所有专辑"+titleText+"列表");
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

		setEditBtnImage(R.drawable.title_delete_btn);
		setContentDescription("点击进行批量删除");

		setEditBtnClickListenser(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles edit mode; leaving it also clears the select-all box and the counter
				// shown in the edit bar.
				if (!isEditState) {
					edite(true);
					setContentDescription("点击退出编辑状态");
					playbar_layout.setVisibility(View.GONE);
					edit_bar.setVisibility(View.VISIBLE);
					setEditBtnImage(R.drawable.title_delete_btn_ok);
				} else {
					edite(false);
					setContentDescription("点击进行批量删除");
					playbar_layout.setVisibility(View.VISIBLE);
					edit_bar.setVisibility(View.GONE);
					setEditBtnImage(R.drawable.title_delete_btn);

					updateSelectCheck(false);
					updateSelectCount(0);
				}
			}
		});

		delete_btn.setContentDescription("删除所选回播列表");
		
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delete();
			}
		});

		select_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// An uncheck only clears all marks when every row was marked, so
						// programmatic unchecks from updateSelectCheck(false) after a single row
						// change keep the other marks.
						if (isChecked) {
							select_check.setContentDescription("点击取消全选");
							select(true);
						} else {
							if (isAllSelect()) {
								select_check.setContentDescription("点击选择所有电台"+titleText+"回播列表");
								select(false);
							}
						}
					}
				});
	}

	/**
	 * Entering edit mode first clears all marks with select(false); leaving it keeps the flags,
	 * which are cleared on the next entry.
	 */
	public void edite(boolean isOperate) {
		if (isEditState != isOperate) {
			if (!isEditState) {
				select(false);
			}
			isEditState = isOperate;
			mDownload_adapter1.setIsEdite(isOperate);
			mDownload_adapter1.notifyDataSetChanged();
		}
	}

	/**
	 * Marks or unmarks every row, back-path rows included, then refreshes the checkbox and count,
	 * which both ignore back-path rows.
	 */
	public void select(boolean isAll) {
		if (isAll) {
			for (FileData fileData : mFileList) {
				fileData.mIsDelete = true;
			}
		} else {
			for (FileData fileData : mFileList) {
				fileData.mIsDelete = false;
			}
		}

		if (isAllSelect()) {
			updateSelectCheck(true);
		} else {
			updateSelectCheck(false);
		}

		updateSelectCount(getSelectCount());

		mDownload_adapter1.notifyDataSetChanged();
	}

	/**
	 * Rows with isBackPath are skipped, so an empty list counts as all selected; e.g. two marked
	 * files plus one unmarked back-path row gives true.
	 */
	public boolean isAllSelect() {
		if (mFileList == null) {

			return false;

		} else {
			boolean isAllSelected = true;
			for (int i = 0; i < mFileList.size(); i++) {
				if (mFileList.get(i).mIsDelete == false
						&& mFileList.get(i).isBackPath == false) {

					isAllSelected = false;

				}
			}

			return isAllSelected;
		}
	}

	public void updateSelectCheck(boolean isSelect) {
		select_check.setChecked(isSelect);
	}

	public void updateSelectCount(int count) {
		select_count.setText("已选" + count);
	}

	/**
	 * Counts marked rows that are not back-path rows; e.g. three marked rows, one of them a back
	 * path, gives 2.
	 */
	public int getSelectCount() {
		int selectCount = 0;
		if (mFileList != null) {
			for (int i = 0; i < mFileList.size(); i++) {
				if (mFileList.get(i).mIsDelete == true) {
					if (mFileList.get(i).isBackPath == false) {
						selectCount++;
					}
				}
			}

			return selectCount;
		} else {
			return selectCount;
		}
	}

	/**
	 * Linear search matching each record url against the file path; with no match the first record
	 * is used.
	 */
	private int getAodListIndex(FileData fileData) {
	    for(int i = 0; i < mRecordListData.mList.size(); i++) {
	        if(((GeneralBaseData) mRecordListData.mList.get(i)).url.equals(fileData.filePath)) {
	            return i;
	        }
	    }
	    return 0;
	}
	
	public void delete() {
		
		// The final local keeps the current list for the dialog callback; initData later replaces
		// mFileList but the delete loop runs first.
		final ArrayList<FileData> fileList = mFileList;
		if(isHaveDelete(fileList) == false)
			return;
		if (fileList.size() > 0) {
			boolean isContentPlay = false;
			String url = PlayManager.getInstance().getPlayUrl();
			String fileName = "";
			for (int i = 0; i < fileList.size(); i++) {
				String currentUrl = fileList.get(i).filePath;
				// Only the first marked row matching the current play URL is needed for the
				// warning.
				if (fileList.get(i).mIsDelete && currentUrl.equals(url)) {
					isContentPlay = true;
					fileName = (fileList.get(i).fileName);
					break;
				}
			}
			// 4: playing
			if (isContentPlay && PlayManager.getInstance().getPlayState() == 4) {
				Toast.makeText(MineProgramDownLoadMoreActivity.this, "《"+getDeleteExtraName(fileName)+"》正在播放,请先停止播放再删除", Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MineProgramDownLoadMoreActivity.this);
			builder.setTitle("提示");
			builder.setMessage("确定要删除吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					for (int i = 0; i < fileList.size(); i++) {
						if (fileList.get(i).mIsDelete) {
							FileUtils.deleteFileOrPath(fileList.get(i).filePath);
							//下载的列表中都点删除，那么所选TingListenRecordMessage也需要同时删除掉
							DownLoadRecordManager.getInstance().deleteRecord(fileList.get(i).filePath);
						}
					}	
					if(fileList.size() != 0)
					{
						LogUtils.ShowToast(MineProgramDownLoadMoreActivity.this, getString(R.string.Select_Del_Success), Toast.LENGTH_LONG);
					}
					// Reloads synchronously on the main thread, unlike initDataByThread, then
					// rebinds the adapter before leaving edit mode.
					initData(true);
					mDownload_adapter1.setDownloadFileList(mFileList);
					mDownload_adapter1.notifyDataSetChanged();
					exitEditState();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} else {
			return;
		}
	}

	/**
	 * Returns true at the first marked row, back-path rows included.
	 */
	private boolean isHaveDelete(ArrayList<FileData> datalist) {
		for(int i = 0 ; i< datalist.size();i++){
			if(datalist.get(i).mIsDelete){
				return true;
			}
		}
		return false;
	}

	/**
	 * Restores the play bar, hides the edit bar and resets the checkbox and counter after
	 * edite(false).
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
	 * Strips the extension for the warning: "news.mp3" becomes "news"; a name without a dot makes
	 * substring throw, and the name is returned unchanged.
	 */
	private String getDeleteExtraName(String fileName){
		String resultName =fileName;
		try{
			resultName = resultName.substring(0, resultName.lastIndexOf("."));
		}catch(Exception e){
			e.printStackTrace();
		}
		return resultName;
	}
}
