package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.TaskHistoryListPage;
import cn.soltetro.protocol.UpRecommendTripleData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调试页里的协议测试：点按钮发一次请求，把返回的消息码和条数记到下面
 */
public class TestProtocolActivity extends BaseSecondFragmentActivity {

	private TextView resultText;
	private RecommendTripleProtocol recommendPage;
	private TaskHistoryListPage taskHistoryPage;
	private long startTime;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			String result;
			// Both protocols report to this handler. The switch compiles only if their message
			// codes differ, so each code identifies one request.
			switch (msg.what) {
			case RecommendTripleProtocol.MSG_WHAT_OK:
			case RecommendTripleProtocol.MSG_WHAT_DATA_NOT_CHANGE:
				result = "getRecommendTriple 成功(" + msg.what + ") 条数:" + recommendPage.mData.dataList.size();
				break;
			case RecommendTripleProtocol.MSG_WHAT_FAIL:
				result = "getRecommendTriple 失败(" + msg.what + ")";
				break;
			case TaskHistoryListPage.MSG_WHAT_OK:
			case TaskHistoryListPage.MSG_WHAT_DATA_NOT_CHANGE:
				result = "getTaskHistoryList 成功(" + msg.what + ") 条数:"
						+ (taskHistoryPage.mData != null ? taskHistoryPage.mData.size() : 0);
				break;
			case TaskHistoryListPage.MSG_WHAT_FAIL:
				result = "getTaskHistoryList 失败(" + msg.what + ")";
				break;
			default:
				result = "消息 " + msg.what;
				break;
			}
			// Elapsed time runs from the latest button press. If requests overlap, both use that
			// same start time.
			log(result + " 用时" + (System.currentTimeMillis() - startTime) + "ms");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_protocol_activity);
		initTitleBar();
		setTitle("协议测试");
		resultText = (TextView) findViewById(R.id.tv_content);
		((Button) findViewById(R.id.item1)).setOnClickListener(this);
		((Button) findViewById(R.id.item2)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Other ids, such as the title bar's, go to the base class.
		switch (v.getId()) {
		case R.id.item1: {
			// 首页推荐
			UpRecommendTripleData data = new UpRecommendTripleData();
			data.rtp = "home";
			// The protocol object is created once. Each press passes the request data to refresh
			// again.
			if (recommendPage == null) {
				recommendPage = new RecommendTripleProtocol(null, data, mHandler, this);
				recommendPage.setShowWaitDialogState(false);
			}
			startTime = System.currentTimeMillis();
			log("请求 getRecommendTriple");
			recommendPage.refresh(data);
			break;
		}
		case R.id.item2:
			// 任务记录
			if (taskHistoryPage == null) {
				taskHistoryPage = new TaskHistoryListPage("", mHandler, this);
				taskHistoryPage.setShowWaitDialogState(false);
			}
			startTime = System.currentTimeMillis();
			log("请求 getTaskHistoryList");
			taskHistoryPage.refresh("");
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void log(String line) {
		// A new formatter on each call, using the default locale.
		String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		// The newest line goes on top, above earlier output.
		resultText.setText(time + " " + line + "\n" + resultText.getText());
	}
}
