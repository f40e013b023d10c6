/*
 * Shows the download manager's task list in a ListView and lets the user start, pause, select and
 * delete downloads. Each action reads the list from the DownloadManager singleton, then re-syncs
 * the adapter, the empty-state layout and the start-all/pause-all control from it. mHandler is
 * handed to the manager to receive progress messages (what 1002) and other state messages. A Wi-Fi
 * receiver pauses everything on disconnect. An edit mode, tracked by mIsOperate, turns item clicks
 * into selection toggles on each entry's mIsDelete flag and reports the selection back to
 * MineDownLoadActivity.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class DownLondFragment_Child2 extends BaseFragment
{
	private ListView mListView = null;

	private LinearLayout failLayout;
	private LinearLayout control_layout;

	private ImageView control_image;// 切换下载状态的图标（有文字提示）
	private TextView control_text;// 切换下载状态的文字提示

	// 是否可操作
	private boolean mIsOperate;

	/**
	 * Built in onActivityCreated and rebuilt by refreshListData. Several methods use it without a
	 * null check, so they assume onActivityCreated has run.
	 */
	public DownLond_Adapter2 mDownload_adapter2 = null;

	int[] flag;

	public DownLondFragment_Child2()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mView = inflater.inflate(R.layout.download_fragment_child2, null);

		mListView = (ListView) mView.findViewById(R.id.download_list1);
		failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);

		control_layout = (LinearLayout) mView.findViewById(R.id.control_layout);
		control_image = (ImageView) mView.findViewById(R.id.control_image);
		control_text = (TextView) mView.findViewById(R.id.control_text);
		control_layout.setContentDescription("点击开始全部下载任务");

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Registers the Wi-Fi receiver before anything else; unregister in onDestroyView is its
		// counterpart.
		register();

		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();
		// An empty list shows failLayout and hides the start/pause control. The same check repeats
		// in refreshList, update and refreshListData.
		if (list.size() > 0)
		{
			failLayout.setVisibility(View.GONE);
			control_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			failLayout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
		}

		mDownload_adapter2 = new DownLond_Adapter2(getActivity(), this, list, mListView);
		mListView.setAdapter(mDownload_adapter2);

		control_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// With no task running this is start-all. After a storage check, only the first
				// entry is started, and every entry, the first included, is flagged as waiting.
				// For three entries: start(entry 0), then setIsWaiting(true) on entries 0, 1 and
				// 2. The control then offers pause-all.
				if (isPause())
				{
					if (!DownloadManager.isHaveAvailableStorage())
					{
						Toast.makeText(SolteTroApplication.mContext, "下载空间不足！",
								Toast.LENGTH_SHORT).show();
						return;
					}

					DownloadManager dm = DownloadManager.getInstance();
					ArrayList<DownloadData> list = dm.getFileList();
					if (list != null && list.size() > 0)
					{
						for (int i = 0; i < list.size(); i++)
						{
							DownloadData data = list.get(i);
							if (i == 0)
							{
								dm.start(mHandler, data);
							}
							data.setIsWaiting(true);
						}
					}
					control_image.setImageResource(R.drawable.down_start);
					control_text.setText("全部暂停");
					control_layout.setContentDescription("点击暂停全部下载任务");
				}
				else
				{
					// Otherwise this is pause-all: stopAll stops every task and the control offers
					// start-all.
					pause();
					control_image.setImageResource(R.drawable.down_pause);
					control_text.setText("全部开始");
					control_layout.setContentDescription("点击开始全部下载任务");
				}
				mDownload_adapter2.notifyDataSetChanged();
			}
		});

		// Gives the manager this fragment's handler for UI messages; onDestroy sets it back to
		// null.
		dm.setUiHandler(mHandler);
		initLoadingState();
	}
	/**
	 * Sets the control's icon, label and accessibility text from isPause: no running task shows
	 * start-all, otherwise pause-all. An empty list makes isPause true, so start-all is shown.
	 */
	private void initLoadingState() {
		if(isPause())
			{
				
				control_image.setImageResource(R.drawable.down_pause);
				control_text.setText("全部开始");
				control_layout.setContentDescription("点击开始全部下载任务");
			}
			else
			{
				control_image.setImageResource(R.drawable.down_start);
				control_text.setText("全部暂停");
				control_layout.setContentDescription("点击暂停全部下载任务");
				
			}
	}
	/**
	 * 编辑列表项，是否允许编辑
	 * 
	 * @param isOpetate
	 */
	public void edite(boolean isOpetate)
	{
		// Acts only on a real change. Entering edit mode first clears every selection, so a new
		// session starts with none selected. Leaving edit mode keeps the mIsDelete flags as they
		// are.
		if (mIsOperate != isOpetate)
		{
			if (!mIsOperate)
			{
				select(false);
			}
			mIsOperate = isOpetate;
			if (mDownload_adapter2 != null)
			{
				mDownload_adapter2.setIsEdite(isOpetate);
				// The adapter is given the manager's current list again before the redraw.
				mDownload_adapter2.setDownloadFileList(DownloadManager.getInstance()
						.getFileList());
				mDownload_adapter2.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 选择全部或取消选中
	 * 
	 * @param isSelect
	 */
	public void select(boolean isSelect)
	{
		// Sets or clears mIsDelete on every entry, then tells the activity whether all are
		// selected and how many are.
		if (isSelect)
		{
			for (DownloadData fileData : DownloadManager.getInstance().getFileList())
			{
				fileData.mIsDelete = true;
			}
		}
		else
		{
			for (DownloadData fileData : DownloadManager.getInstance().getFileList())
			{
				fileData.mIsDelete = false;
			}
		}

		// 选中列表中文件是否全部选中
		boolean isAllSelect = isAllSelect();
		// After select(true) this is true. After select(false) it is true only for an empty list,
		// because isAllSelect reports true when there are no entries.
		if (isAllSelect)
		{
			updateSelectCheck(true);
		}
		else
		{
			updateSelectCheck(false);
		}

		// 更新选中文件的数量信息
		updateSelectCount(getSelectCount());

		if (mDownload_adapter2 != null)
		{
			mDownload_adapter2.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike update and refreshListData, only re-syncs visibility and redraws; it neither reloads
	 * the manager nor hands the list to the adapter.
	 */
	public void refreshList()
	{
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();
		if (list.size() > 0)
		{
			failLayout.setVisibility(View.GONE);
			control_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			failLayout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
		}

		if (mDownload_adapter2 != null)
		{
			mDownload_adapter2.notifyDataSetChanged();
		}
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onResume()
	{
		super.onResume();
		// Re-syncs the screen each time the fragment returns to the foreground.
		update();
	}

	public void update()
	{
		DownloadManager dm = DownloadManager.getInstance();

		ArrayList<DownloadData> list = dm.getFileList();
		if (list.size() > 0)
		{
			failLayout.setVisibility(View.GONE);
			control_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			failLayout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
		}

		// Only the paused case is set here; when a task runs, the control keeps its current look.
		if (isPause())
		{
			control_image.setImageResource(R.drawable.down_pause);
			control_text.setText("全部开始");
			control_layout.setContentDescription("点击开始全部下载任务");
		}

		mDownload_adapter2.setDownloadFileList(list);
		mDownload_adapter2.notifyDataSetChanged();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Detaches this fragment from the manager by clearing the UI handler and removing mHandler
		// from the manager's handlers.
		DownloadManager.getInstance().setUiHandler(null);
		if (mListView != null)
		{
			mListView.setAdapter(null);
		}

		if (mHandler != null)
		{
			DownloadManager.getInstance().removeHandler(mHandler);
		}
	}

	public void delete()
	{
		// The confirmation dialog appears only when at least one entry is marked for deletion;
		// otherwise a toast from a string resource is shown.
		if (isHaveDelete(DownloadManager.getInstance().getFileList()))
		{
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("是否要删除该下载")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							DownloadManager dm = DownloadManager.getInstance();
							ArrayList<DownloadData> list = dm.getFileList();

							// The index advances only past kept entries, so the loop relies on
							// dm.delete removing entry i from this same list, which shifts the
							// next entry into slot i. For [A*, B, C*]: A is deleted at 0, B moves
							// to 0 and is kept so i becomes 1, then C is deleted at 1 and the loop
							// ends. Each marked entry is stopped before it is deleted.
							for (int i = 0; i < list.size();)
							{
								if (list.get(i).mIsDelete)
								{
									list.get(i).stop();
									dm.delete(i, getActivity());
								}
								else
								{
									i++;
								}
							}
							// Afterwards the list and control are re-synced, a success toast is
							// shown and the activity is told to leave edit mode.
							update();
							LogUtils.ShowToast(getActivity(),getString(R.string.Select_Del_Success), Toast.LENGTH_LONG);
							exitEditState();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

						}
					}).show();
		}
		else
		{
			CommUtils.showToast(getActivity(), getActivity().getResources().getString(
					R.string.mypage_nodata_edit_album));
		}
	}

	private boolean isHaveDelete(ArrayList<DownloadData> fileList)
	{
		// True as soon as one entry has mIsDelete set; an empty list gives false.
		for (int i = 0; i < fileList.size(); i++)
		{
			if (fileList.get(i).mIsDelete)
				return true;
		}
		return false;
	}

	public boolean isCanEdit()
	{
		ArrayList<DownloadData> fileList = DownloadManager.getInstance().getFileList();
		return fileList != null && fileList.size() > 0;
	}

	public Boolean setEdit()
	{
		// Toggles edit mode and returns the new state. Leaving returns false. Entering returns
		// true only when the list has entries; otherwise a toast is shown and edit mode stays off.
		Boolean isShowEdite = mIsOperate;

		if (mIsOperate)
		{
			edite(false);
			isShowEdite = false;
		}
		else
		{
			if (!isCanEdit())
			{
				Toast.makeText(getActivity(), "没有可编辑文件", Toast.LENGTH_SHORT).show();
				isShowEdite = false;
			}
			else
			{
				edite(true);
				isShowEdite = true;
			}
		}

		return isShowEdite;
	}

	public boolean isEdit()
	{
		return mIsOperate;
	}

	// 是否全部选择
	public boolean isAllSelect()
	{
		// Starts true and drops to false at the first unselected entry. A null list gives false,
		// an empty one true.
		boolean isAll = true;
		ArrayList<DownloadData> fileList = DownloadManager.getInstance().getFileList();
		if (fileList == null)
		{
			isAll = false;
			return isAll;
		}

		for (int i = 0; i < fileList.size(); i++)
		{
			if (!fileList.get(i).mIsDelete)
			{
				isAll = false;
				break;
			}
		}

		return isAll;
	}

	public int getSelectCount()
	{
		// Counts the entries with mIsDelete set; a null list counts as zero.
		int selectCount = 0;
		ArrayList<DownloadData> fileList = DownloadManager.getInstance().getFileList();
		if (fileList == null)
		{
			return selectCount;
		}

		for (int i = 0; i < fileList.size(); i++)
		{
			if (fileList.get(i).mIsDelete)
			{
				selectCount++;
			}
		}
		return selectCount;
	}

	public void updateSelectCheck(boolean isClick)
	{
		// This forwarder and the next two act only when hosted by MineDownLoadActivity. They do
		// nothing otherwise, including after detach when getActivity is null.
		if (getActivity() != null && getActivity() instanceof MineDownLoadActivity)
		{
			((MineDownLoadActivity) getActivity()).updateSelectCheck(isClick);
		}
	}

	public void updateSelectCount(int selectSize)
	{
		if (getActivity() != null && getActivity() instanceof MineDownLoadActivity)
		{
			((MineDownLoadActivity) getActivity()).updateSelectCount(selectSize);
		}
	}

	public void exitEditState()
	{
		if (getActivity() != null && getActivity() instanceof MineDownLoadActivity)
		{
			((MineDownLoadActivity) getActivity()).exitEditState();
		}
	}

	public void pause()
	{
		// Stops every task through the manager and redraws. It does not change the control's look,
		// so callers update that themselves.
		DownloadManager dm = DownloadManager.getInstance();
		dm.stopAll();

		mDownload_adapter2.notifyDataSetChanged();
	}

	public void onItemLongClick()
	{
		// Long press asks the host to enter edit mode. The cast is unchecked, so the host must be
		// MineDownLoadActivity.
		if (getActivity() != null)
		{
			((MineDownLoadActivity) getActivity()).inToEdit();
		}
	}

	public void onItemClick(int arg2)
	{
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();

		// In edit mode a click toggles the entry's selection, and selecting a running download
		// also stops it.
		if (mIsOperate)
		{
			if (list.get(arg2).mIsDelete)
			{
				list.get(arg2).mIsDelete = false;
			}
			else
			{
				list.get(arg2).mIsDelete = true;

				if (list.get(arg2).running())
				{
					list.get(arg2).stop();
				}
			}
			// 选中列表中文件是否全部选中
			boolean isAllSelect = isAllSelect();
			if (isAllSelect)
			{
				updateSelectCheck(true);
			}
			else
			{
				updateSelectCheck(false);
			}
			// 更新选中文件的数量信息
			updateSelectCount(getSelectCount());
		}
		else
		{
			// Outside edit mode a click toggles the download: a stopped entry starts after a
			// storage check, and a running one stops.
			if (!list.get(arg2).running())
			{
				if (!DownloadManager.isHaveAvailableStorage())
				{
					Toast.makeText(SolteTroApplication.mContext, "下载空间不足！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				dm.start(mHandler, list.get(arg2));
			}
			else
			{
				dm.stop(list.get(arg2));
			}
		}
		// Both paths end by re-syncing the control from isPause and redrawing with the current
		// list.
		initLoadingState();
		mDownload_adapter2.setDownloadFileList(list);
		mDownload_adapter2.notifyDataSetChanged();
	}

	public boolean isPause()
	{
		// True unless some entry reports running; an empty list gives true.
		boolean isPause = true;
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).running())
			{
				isPause = false;
				break;
			}
		}
		return isPause;
	}

	public void refreshListData()
	{
		DownloadManager dm = DownloadManager.getInstance();
		// Asks the manager to reload its list, then replaces the adapter with a new one built over
		// the reloaded list instead of redrawing the old one.
		dm.refreshList();
		ArrayList<DownloadData> list = dm.getFileList();
		if (list.size() > 0)
		{
			failLayout.setVisibility(View.GONE);
			control_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			failLayout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
		}

		mDownload_adapter2 = new DownLond_Adapter2(getActivity(), this, list, mListView);
		mListView.setAdapter(mDownload_adapter2);
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Messages that arrive after the host is gone or finishing are dropped.
			if (getActivity() == null || getActivity().isFinishing())
				return;

			// 1002：下载进度更新
			if (msg.what == 1002)
			{
				String albumName = "";
				Object ob = msg.obj;
				if (ob != null && ob instanceof DownloadData)
				{
					DownloadData data = (DownloadData) ob;
					albumName = data.name;
				}

				mDownload_adapter2.updateView(msg.arg2, albumName);
			}
			else
			{
				update();
				Activity activity = getActivity();
				if (activity != null && activity instanceof MineDownLoadActivity)
				{
					((MineDownLoadActivity) activity).refreshFinishCount();
				}
			}
		};
	};

	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Only a Wi-Fi network-state change whose state is DISCONNECTED acts: all downloads
			// pause and the control switches to start-all.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
			{
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED))
				{
					pause();
					if (control_image != null)
						control_image.setImageResource(R.drawable.down_pause);
					if (control_text != null)
					{
						control_layout.setContentDescription("点击开始全部下载任务");
						control_text.setText("全部开始");
					}
				}
			}
		}
	};

	private void register()
	{
		// Listens for Wi-Fi network state changes through the host activity.
		IntentFilter intentFilter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	private void unregister()
	{
		// Called from onDestroyView as the counterpart of register in onActivityCreated.
		if (mReceiver != null)
		{
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		unregister();
	}
}
