package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.widget.TextView;

import java.util.Locale;

/**
 * 流量监控：本应用自开机以来收发的流量，以及手机移动网络（2G/3G）的总流量
 */
public class FlowMonitor extends BaseSecondFragmentActivity {

	private TextView appFlow;
	private TextView mobileFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_activity_monitoring);
		initTitleBar();
		setTitle(getString(R.string.flow_monitor));
		appFlow = (TextView) findViewById(R.id.Traffic_number);
		mobileFlow = (TextView) findViewById(R.id.TrafficMonitoring2G3G);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int uid = Process.myUid();
		// Figures are cumulative since boot and are reread on every resume.
		appFlow.setText(format(TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid)));
		mobileFlow.setText(format(TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes()));
	}

	// 收发合计，以MB显示；系统不支持统计时返回-1
	private String format(long rx, long tx) {
		// If either counter is unsupported a notice is shown instead of a sum.
		if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
			return getString(R.string.flow_unsupported);
		}
		// Example: 1,048,576 received plus 524,288 sent bytes gives "1.50M".
		return String.format(Locale.US, "%.2fM", (rx + tx) / 1024.0 / 1024.0);
	}
}
