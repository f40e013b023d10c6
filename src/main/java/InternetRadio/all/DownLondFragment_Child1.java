package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.FileUtils.FileData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 下载管理的"专辑"页：已下载专辑的文件夹，点击进入该专辑的文件列表。
 * 编辑状态下点击为选中，删除整个文件夹。宿主是MineDownLoadActivity。
 */
public class DownLondFragment_Child1 extends BaseFragment {

	private ListView mListView;
	private LinearLayout failLayout;
	private TextView failText;
	private DownLond_Adapter1 mAdapter;
	/**
	 * Replaced by a new list on each refresh, so selection flags do not survive a refresh.
	 */
	private ArrayList<FileData> mFileList = new ArrayList<FileData>();
	// 是否编辑状态
	private boolean mIsOperate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_fragment_child1, null);
		mListView = (ListView) view.findViewById(R.id.listView);
		failLayout = (LinearLayout) view.findViewById(R.id.failLayout);
		failText = (TextView) view.findViewById(R.id.failText1);
		failText.setText(emptyText());

		mAdapter = new DownLond_Adapter1(getActivity(), mFileList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Ignores any position outside the folder list.
				if (position >= mFileList.size()) {
					return;
				}
				FileData data = mFileList.get(position);
				// In edit mode a tap only toggles the selection and updates the host's select-all
				// box and count.
				if (mIsOperate) {
					data.mIsDelete = !data.mIsDelete;
					updateSelectCheck(isAllSelect());
					updateSelectCount(getSelectCount());
					mAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(getActivity(), moreActivity());
					intent.putExtra(MineDownLoadMoreActivity.Title, data.fileName);
					intent.putExtra(MineDownLoadMoreActivity.FoldPaht, data.filePath);
					ActivityUtils.startActivity(getActivity(), intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if (!mIsOperate && getActivity() instanceof MineDownLoadActivity) {
					((MineDownLoadActivity) getActivity()).inToEdit();
				}
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});
		return view;
	}

	/**
	 * Hooks overridden by the programme download page: empty text, file list screen, root folder
	 * and file count.
	 */
	protected String emptyText() {
		return "还没有下载的专辑";
	}

	protected Class<?> moreActivity() {
		return MineDownLoadMoreActivity.class;
	}

	protected String folder() {
		return FileUtils.getDownloadPath();
	}

	protected int fileCount(String path) {
		return FileUtils.getFileList(path, true).size();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从文件列表页回来时文件可能删了或下完了
		refreshList();
	}

	/**
	 * 重新读下载目录下的文件夹
	 */
	public void refreshList() {
		// No view yet or already destroyed, so the adapter and fail layout are not usable.
		if (mListView == null) {
			return;
		}
		mFileList = new ArrayList<FileData>();
		// 每个文件夹是一个专辑，空文件夹不显示
		File[] dirs = new File(folder()).listFiles();
		if (dirs != null) {
			for (int i = 0; i < dirs.length; i++) {
				File dir = dirs[i];
				// Only visible subfolders are albums; plain files and names starting with a dot
				// are skipped.
				if (!dir.isDirectory() || dir.getName().startsWith(".")) {
					continue;
				}
				FileData data = new FileData();
				data.fileName = dir.getName();
				data.filePath = dir.getAbsolutePath();
				data.isPath = true;
				data.fileCount = fileCount(data.filePath);
				if (data.fileCount > 0) {
					mFileList.add(data);
				}
			}
		}
		// Sorted by folder name with String.compareTo, so order is by character code and
		// case-sensitive.
		Collections.sort(mFileList, new Comparator<FileData>() {
			public int compare(FileData a, FileData b) {
				return a.fileName.compareTo(b.fileName);
			}
		});
		if (mFileList.size() > 0) {
			failLayout.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}
		// The adapter gets the new list because mFileList was replaced, not cleared.
		mAdapter.setDownloadFileList(mFileList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 进入或退出编辑状态，返回调用后是否在编辑状态；没有内容时不进入
	 */
	public boolean setEdit() {
		if (mIsOperate) {
			edite(false);
			return false;
		}
		if (mFileList.size() <= 0) {
			Toast.makeText(getActivity(), "没有可编辑文件", Toast.LENGTH_SHORT).show();
			return false;
		}
		edite(true);
		return true;
	}

	public void edite(boolean isOperate) {
		if (mIsOperate != isOperate) {
			// 进入编辑时先清掉以前的选择
			if (!mIsOperate) {
				select(false);
			}
			mIsOperate = isOperate;
			if (mAdapter != null) {
				mAdapter.setIsEdite(isOperate);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void select(boolean isSelect) {
		for (FileData data : mFileList) {
			data.mIsDelete = isSelect;
		}
		updateSelectCheck(isAllSelect());
		updateSelectCount(getSelectCount());
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public boolean isAllSelect() {
		// An empty list is never all selected, so the select-all box stays unchecked.
		if (mFileList.size() == 0) {
			return false;
		}
		for (FileData data : mFileList) {
			if (!data.mIsDelete) {
				return false;
			}
		}
		return true;
	}

	private int getSelectCount() {
		int count = 0;
		for (FileData data : mFileList) {
			if (data.mIsDelete) {
				count++;
			}
		}
		return count;
	}

	public void delete() {
		if (getSelectCount() <= 0) {
			CommUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.mypage_nodata_edit_album));
			return;
		}
		// 正在播放的文件所在的文件夹不能删
		String url = PlayManager.getInstance().getPlayUrl();
		// A folder is blocked only when its path is a prefix of the play URL and the play state is
		// 4; otherwise the confirm dialog opens.
		if (url != null && PlayManager.getInstance().getPlayState() == 4) {
			for (FileData data : mFileList) {
				if (data.mIsDelete && url.startsWith(data.filePath)) {
					Toast.makeText(getActivity(), "《" + data.fileName + "》正在播放,请先停止播放再删除", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定要删除吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Each selected folder is removed on disk and its download record by the
						// same path.
						for (FileData data : mFileList) {
							if (data.mIsDelete) {
								FileUtils.deleteFileOrPath(data.filePath);
								DownLoadRecordManager.getInstance().deleteRecord(data.filePath);
								LogUtils.DebugLog("delete download folder " + data.filePath);
							}
						}
						// Refresh first so the list and empty view reflect the deletion, then
						// leave edit mode through the host.
						refreshList();
						LogUtils.ShowToast(getActivity(), getString(R.string.Select_Del_Success), Toast.LENGTH_LONG);
						exitEditState();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void updateSelectCheck(boolean isAll) {
		if (getActivity() instanceof MineDownLoadActivity) {
			((MineDownLoadActivity) getActivity()).updateSelectCheck(isAll);
		}
	}

	private void updateSelectCount(int count) {
		if (getActivity() instanceof MineDownLoadActivity) {
			((MineDownLoadActivity) getActivity()).updateSelectCount(count);
		}
	}

	private void exitEditState() {
		if (getActivity() instanceof MineDownLoadActivity) {
			((MineDownLoadActivity) getActivity()).exitEditState();
		}
	}

	@Override
	public void onDestroyView() {
		// Cleared so refreshList, called from onResume or after a delete, does nothing while no
		// view exists.
		mListView = null;
		super.onDestroyView();
	}
}
