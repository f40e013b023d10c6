package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.widget.TextView;

import cn.soltetro.protocol.TaskData;

/**
 * 任务详情：从"我的任务"列表点进来，extra "extra" 为该任务（TaskData）
 */
public class TaskDetailActivity extends BaseSecondFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail_activity);
		initTitleBar();
		initPlayState();
		setTitle(getString(R.string.task_detail_title));

		TextView name = (TextView) findViewById(R.id.task_name);
		TextView points = (TextView) findViewById(R.id.task_points);
		TextView state = (TextView) findViewById(R.id.task_state);

		TaskData data = (TaskData) getIntent().getSerializableExtra("extra");
		// Without a task, the labels keep their layout defaults.
		if (data == null) {
			return;
		}
		name.setText(data.task_name);
		// A task worth 5 points shows "+5优币".
		points.setText("+" + data.task_points + "优币");
		if (data.isFinish()) {
			state.setText("已完成");
			state.setTextColor(getResources().getColor(R.color.radio_check_text_color));
		} else {
			// The remaining count is shown only while the task is unfinished.
			state.setText("未完成，还可完成" + data.left_times + "次");
			state.setTextColor(getResources().getColor(R.color.radio_uncheck_text_color));
		}
	}
}
