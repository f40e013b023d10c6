package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 专辑批量下载：逐页取出专辑的全部章节，勾选后加入下载队列。
 * extras："id" 专辑id，"url" 专辑详情地址。
 */
public class AlbumDownLoadControlActivity extends BaseSecondFragmentActivity {

	private static final int MSG_ADDED = 1;

	private String id = "";
	private String url = "";
	private ListView listView;
	private CheckBox select_check;
	private TextView select_count;
	private Button downBtn;
	private LinearLayout failLayout;
	private TextView failText;
	private AlbumDownLoadControlAdapter mAdapter;
	private AlbumChaptersListData mChaptersListData = new AlbumChaptersListData();
	private AlbumDetailsPage mPage;
	private UploadAlbumData curUpload;

	/**
	 * Page results and the add-to-queue thread's result both arrive here on the main thread.
	 * Messages that come after finishing are dropped, since the views may already be gone.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case AlbumDetailsPage.MSG_WHAT_OK:
			// An unchanged page is handled like a fresh one, so paging goes on or ends the same
			// way.
			case AlbumDetailsPage.MSG_WHAT_DATA_NOT_CHANGE:
				onPageLoaded();
				break;
			case AlbumDetailsPage.MSG_WHAT_FAIL:
				hideWaitGIF();
				// A failed later page keeps the chapters already shown. The failure view appears
				// only when nothing was loaded.
				if (mChaptersListData.mList.size() == 0) {
					failText.setText("数据加载失败");
					failLayout.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_ADDED:
				hideWaitDialog();
				downBtn.setEnabled(true);
				// arg1 is the return of addNoToast: 1 added, -1 already queued, -11 no space, -10
				// no SD card. Any other value shows no toast.
				if (msg.arg1 == 1) {
					CommUtils.showToast(AlbumDownLoadControlActivity.this, "已加入下载队列");
				} else if (msg.arg1 == -1) {
					CommUtils.showToast(AlbumDownLoadControlActivity.this, "所选章节已在下载列表中");
				} else if (msg.arg1 == -11) {
					CommUtils.showToast(AlbumDownLoadControlActivity.this, "下载空间不足！");
				} else if (msg.arg1 == -10) {
					CommUtils.showToast(AlbumDownLoadControlActivity.this, "请插入SD卡");
				}
				// 加入队列的章节重新取下载状态
				for (int i = 0; i < mChaptersListData.mList.size(); i++) {
					((ChaptersData) mChaptersListData.mList.get(i)).downloadState = -10;
				}
				// Selections are cleared and the button re-enabled whatever arg1 was, so a failed
				// add needs a fresh selection.
				mAdapter.clearDeleteState();
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_download_control);
		initTitleBar();
		initWaitGIF();
		setTitle(getString(R.string.activty_title_batchload));

		if (getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id");
		}
		if (getIntent().getStringExtra("url") != null) {
			url = getIntent().getStringExtra("url");
		}

		listView = (ListView) findViewById(R.id.listView);
		select_check = (CheckBox) findViewById(R.id.select_check);
		select_count = (TextView) findViewById(R.id.select_count);
		downBtn = (Button) findViewById(R.id.download);
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		failText = (TextView) findViewById(R.id.failText1);

		// The adapter holds this same mChaptersListData, so pages are appended to its mList rather
		// than replacing the object.
		mAdapter = new AlbumDownLoadControlAdapter(this, mChaptersListData, select_check, select_count, listView);
		listView.setAdapter(mAdapter);
		mAdapter.upDateSelectCount();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 快速滑动时暂停查下载状态
				mAdapter.pauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		select_check.setContentDescription("点击选择全部章节");
		select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mAdapter.selectAll(true);
				} else if (mAdapter.isSelectAll()) {
					// 单个取消导致的不勾选不清掉其余的选择
					mAdapter.selectAll(false);
				}
				mAdapter.upDateSelectCount();
				mAdapter.notifyDataSetChanged();
			}
		});
		downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});

		showWaitGIF();
		curUpload = new UploadAlbumData();
		curUpload.amd = id;
		// Paging starts at "1". onPageLoaded compares the next page number against curUpload.pno.
		curUpload.pno = "1";
		mPage = new AlbumDetailsPage(url, curUpload, mHandler, this, false);
		// The wait GIF is shown instead of the page's own dialog.
		mPage.setShowWaitDialogState(false);
		mPage.refresh(curUpload);
	}

	// 一页回来：章节接到列表后面，有下一页就接着取
	private void onPageLoaded() {
		if (mPage.mData.size() > 0) {
			AlbumChaptersListData list = mPage.mData.get(0).mData;
			// The album is taken from the first page that brings chapters.
			if (mChaptersListData.mList.size() == 0 && list.album != null) {
				mChaptersListData.album = list.album;
			}
			mChaptersListData.mList.addAll(list.mList);
			mAdapter.notifyDataSetChanged();
			// The next page is fetched only when this page had chapters and the MoreData id is
			// above the current pno. For example, pno "1" and id "2" fetches page 2, while a
			// repeated id "1" stops paging.
			if (list.mList.size() > 0 && list.moreData != null
					&& CommUtils.convert2int(((MoreData) list.moreData).id) > CommUtils.convert2int(curUpload.pno)) {
				UploadAlbumData next = new UploadAlbumData();
				next.amd = id;
				next.pno = ((MoreData) list.moreData).id;
				// csb is carried over from the previous request.
				next.csb = curUpload.csb;
				curUpload = next;
				mPage.refresh(curUpload);
				// Returning here keeps the wait GIF up until the last page arrives.
				return;
			}
		}
		hideWaitGIF();
		if (mChaptersListData.mList.size() == 0) {
			failText.setText("此专辑暂无可下载的章节");
			failLayout.setVisibility(View.VISIBLE);
		}
	}

	private void download() {
		if (!CommUtils.HaveSdcard()) {
			CommUtils.showToast(this, "请插入SD卡");
			return;
		}
		final ArrayList<GeneralBaseData> downList = new ArrayList<GeneralBaseData>();
		// The flags are index-aligned with mChaptersListData.mList.
		ArrayList<Boolean> checked = mAdapter.getIsDelete();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(i)) {
				downList.add(mChaptersListData.mList.get(i));
			}
		}
		if (downList.size() == 0) {
			CommUtils.showToast(this, "请选择要下载的章节");
			return;
		}
		showWaitDialog();
		// The button stays disabled until MSG_ADDED, so one selection can't be queued twice at
		// once.
		downBtn.setEnabled(false);
		// 加入队列要写文件，放到线程里
		new Thread() {
			public void run() {
				int ret = DownloadManager.getInstance().addNoToast(downList, AlbumDownLoadControlActivity.this);
				// The result goes back through the handler because toasts and views must be
				// touched on the main thread.
				Message msg = mHandler.obtainMessage(MSG_ADDED);
				msg.arg1 = ret;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
