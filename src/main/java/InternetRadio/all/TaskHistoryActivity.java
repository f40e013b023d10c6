package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.TaskData;
import cn.soltetro.protocol.TaskHistoryListPage;

import java.util.ArrayList;

/**
 * 任务记录：做过的任务和得到的优币（"我的"页进入）
 */
public class TaskHistoryActivity extends BaseSecondFragmentActivity {

	private ListView listView;
	private LinearLayout failLayout;
	private TextView failText;
	private TaskHistoryListPage mPage;
	private ArrayList<TaskData> mData = new ArrayList<TaskData>();
	private HistoryAdapter mAdapter;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after the page starts finishing are ignored.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case TaskHistoryListPage.MSG_WHAT_OK:
			// "Unchanged" is handled like a fresh result: the list is rebuilt from mPage.mData.
			case TaskHistoryListPage.MSG_WHAT_DATA_NOT_CHANGE:
				hideWaitGIF();
				mData.clear();
				// Null data counts as an empty list and shows the "no records" message.
				if (mPage.mData != null) {
					mData.addAll(mPage.mData);
				}
				mAdapter.notifyDataSetChanged();
				if (mData.size() == 0) {
					failText.setText("还没有任务记录");
					failLayout.setVisibility(View.VISIBLE);
				} else {
					failLayout.setVisibility(View.GONE);
				}
				break;
			case TaskHistoryListPage.MSG_WHAT_FAIL:
				hideWaitGIF();
				// On failure, rows already shown stay, and the message appears only when the list
				// is empty.
				if (mData.size() == 0) {
					failText.setText("数据加载失败");
					failLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_history);
		initTitleBar();
		initWaitGIF();
		initPlayState();
		setTitle(getString(R.string.task_history_title));

		listView = (ListView) findViewById(R.id.listView);
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		failText = (TextView) findViewById(R.id.failText1);
		mAdapter = new HistoryAdapter();
		listView.setAdapter(mAdapter);

		showWaitGIF();
		// One request per page open. Nothing here reloads the data later.
		mPage = new TaskHistoryListPage("", mHandler, this);
		// The page shows its own loading GIF, so the protocol's wait dialog is turned off.
		mPage.setShowWaitDialogState(false);
		mPage.refresh("");
	}

	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(TaskHistoryActivity.this).inflate(R.layout.item_mine_task_history, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.task_name);
				holder.points = (TextView) convertView.findViewById(R.id.task_points);
				holder.state = (TextView) convertView.findViewById(R.id.task_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TaskData data = mData.get(position);
			holder.name.setText(data.task_name);
			holder.points.setText("+" + data.task_points + "优币");
			holder.state.setText(data.isFinish() ? "已完成" : "未完成");
			return convertView;
		}
	}

	private class ViewHolder {
		TextView name;
		TextView points;
		TextView state;
	}
}
