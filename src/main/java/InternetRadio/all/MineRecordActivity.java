package InternetRadio.all;

import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 我的录音：录音目录下的文件，最新的在前。点击播放，长按可重命名或删除。
 */
public class MineRecordActivity extends BaseSecondFragmentActivity implements PlayManager.IPlayInfoChangeCallback {

	private ListView listView;
	private LinearLayout failLayout;
	private ArrayList<RecordItemBean> mList = new ArrayList<RecordItemBean>();
	private RecordAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		initTitleBar();
		initPlayState();
		setTitle(getString(R.string.activty_title_record));

		listView = (ListView) findViewById(R.id.listView);
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		mAdapter = new RecordAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The player gets the whole list and the tapped index.
				RecordListData data = new RecordListData(mList, position);
				ActivityUtils.startPlayActivity(MineRecordActivity.this, data, position, view);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showMenu(mList.get(position));
				return true;
			}
		});
		// Registered here and removed in onDestroy, so the highlighted name follows playback while
		// the screen exists.
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadList();
	}

	private void loadList() {
		// Rebuilt on every resume and after each rename or delete.
		mList.clear();
		if (!TextUtils.isEmpty(SolteTroApplication.gFileFolderAudio)) {
			File[] files = new File(SolteTroApplication.gFileFolderAudio).listFiles();
			if (files != null) {
				// Newest first: b is compared to a by modification time.
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return Long.valueOf(b.lastModified()).compareTo(Long.valueOf(a.lastModified()));
					}
				});
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					// .info 是录音的附带信息
					if (f.isFile() && !f.getName().endsWith(".info")) {
						RecordItemBean bean = new RecordItemBean();
						bean.fileName = f.getName();
						bean.playbackPath = f.getPath();
						// Size in bytes; the adapter shows it in megabytes.
						bean.size = (int) f.length();
						bean.name = f.getName();
						bean.url = f.getName();
						bean.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(f.lastModified()));
						mList.add(bean);
					}
				}
			}
		}
		// The empty view shows when the folder is unset, missing or has no recordings.
		failLayout.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	private void showMenu(final RecordItemBean bean) {
		new AlertDialog.Builder(this).setTitle(bean.getName())
				.setItems(new String[] { "重命名", "删除" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both rename and delete are refused while this recording is current and
						// the play state is 4.
						if (isPlaying(bean)) {
							CommUtils.showToast(MineRecordActivity.this, "正在播放,请先停止播放");
							return;
						}
						if (which == 0) {
							rename(bean);
						} else {
							delete(bean);
						}
					}
				}).show();
	}

	private boolean isPlaying(RecordItemBean bean) {
		GeneralBaseData cur = PlayManager.getInstance().getCurPlayData();
		return bean.equals(cur) && PlayManager.getInstance().getPlayState() == 4;
	}

	private void rename(final RecordItemBean bean) {
		View view = LayoutInflater.from(this).inflate(R.layout.record_edit_dialog, null);
		final EditText edit = (EditText) view.findViewById(R.id.etEdit);
		String name = bean.getName();
		// The extension runs from the last dot and is kept out of the edit box. Example:
		// "talk.mp3" shows "talk" with ext ".mp3"; ".mp3" alone has its dot at 0, so ext is empty.
		final String ext = name.lastIndexOf(".") > 0 ? name.substring(name.lastIndexOf(".")) : "";
		edit.setText(name.substring(0, name.length() - ext.length()));
		new AlertDialog.Builder(this).setTitle("重命名").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String newName = edit.getText().toString().trim();
						// Empty names and names containing the path separator are rejected,
						// keeping the file in the recordings folder.
						if (TextUtils.isEmpty(newName) || newName.contains(File.separator)) {
							CommUtils.showToast(MineRecordActivity.this, "名称不正确");
							return;
						}
						File from = new File(bean.getPath());
						File to = new File(SolteTroApplication.gFileFolderAudio, newName + ext);
						// An existing target is never overwritten; a failed rename leaves the
						// original in place.
						if (to.exists() || !from.renameTo(to)) {
							CommUtils.showToast(MineRecordActivity.this, "重命名失败");
							return;
						}
						// The matching .info file, when present, follows the new name.
						File info = new File(bean.getPath() + ".info");
						if (info.exists()) {
							info.renameTo(new File(to.getPath() + ".info"));
						}
						// Reloading rebuilds the beans from disk, so the list shows the new name.
						loadList();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void delete(final RecordItemBean bean) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要删除《" + bean.getName() + "》吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The bean removes its own file; the list is then reread from disk.
						bean.delMySelf();
						loadList();
						CommUtils.showToast(MineRecordActivity.this, R.string.Select_Del_Success);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void playInfoChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void playIndexChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		PlayManager.getInstance().removePlayInfoChangeCallback(this);
		super.onDestroy();
	}

	private class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MineRecordActivity.this).inflate(R.layout.item_record, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.record_name);
				holder.time = (TextView) convertView.findViewById(R.id.record_time);
				holder.len = (TextView) convertView.findViewById(R.id.record_len);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RecordItemBean bean = mList.get(position);
			// The row title goes through getBackPlayName, while the dialog titles use the raw
			// name.
			holder.name.setText(CommUtils.getBackPlayName(bean.getName()));
			holder.time.setText(bean.timestamp);
			// Example: 3,145,728 bytes shows as "3.00M".
			holder.len.setText(String.format(Locale.US, "%.2fM", bean.size / 1024.0 / 1024.0));
			// The current play item is highlighted whatever the play state.
			if (bean.equals(PlayManager.getInstance().getCurPlayData())) {
				holder.name.setTextColor(getResources().getColor(R.color.tab_sel));
			} else {
				holder.name.setTextColor(getResources().getColor(R.color.comm_list_title_text));
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView name;
		TextView time;
		TextView len;
	}
}
