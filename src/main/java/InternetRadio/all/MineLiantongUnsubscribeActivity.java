package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.protocol.doUnicomDataPackagePage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.SolteTroConfig;

import com.liantong.LTKeeper;
import com.liantong.LTState;

/**
 * 联通免流量包退订：确认后清掉本地的订购状态，并向服务器报告退订
 */
public class MineLiantongUnsubscribeActivity extends BaseSecondFragmentActivity {

	private TextView phoneText;
	private TextView unsubscribeBtn;
	private doUnicomDataPackagePage mPage;

	private Handler unicomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages arriving after the activity began finishing are dropped.
			if (isFinishing()) {
				return;
			}
			// Any reply closes the wait dialog, including codes not handled below.
			hideWaitDialog();
			switch (msg.what) {
			// 1310 shows the success toast and closes the screen.
			case 1310:
				CommUtils.showToast(MineLiantongUnsubscribeActivity.this, R.string.liantong_unsubscribe_ok);
				ActivityUtils.finishActivity(MineLiantongUnsubscribeActivity.this);
				break;
			case 1311:
			case 1312:
				// 本地已退订，只是服务器没收到，下次查询状态时会再报告
				CommUtils.showToast(MineLiantongUnsubscribeActivity.this, R.string.liantong_unsubscribe_report_fail);
				ActivityUtils.finishActivity(MineLiantongUnsubscribeActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liantongunsubscribe);
		initTitleBar();
		setTitle(getString(R.string.liantong_unsubscribe_title));

		phoneText = (TextView) findViewById(R.id.subscribe_phone_tv);
		unsubscribeBtn = (TextView) findViewById(R.id.subscribe_btn_tv);

		LTState state = LTKeeper.getState();
		if (state != null && !TextUtils.isEmpty(state.phoneNumber)) {
			phoneText.setText(getString(R.string.liantong_unsubscribe_phone) + state.phoneNumber);
		} else {
			phoneText.setText("");
		}
		unsubscribeBtn.setContentDescription("点击退订");
		unsubscribeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void confirm() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(R.string.liantong_unsubscribe_confirm)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						unsubscribe();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void unsubscribe() {
		LTState state = LTKeeper.getState();
		if (state == null) {
			// No saved state yet: a new one is stored with isAllow false.
			state = new LTState();
		}
		// The local state is saved before the server call, so the unsubscribe holds even if the
		// report fails.
		state.isAllow = false;
		LTKeeper.saveSate(state);
		SolteTroConfig.updateLTConfig();

		showWaitDialog();
		// The page is created once and reused for repeated taps.
		if (mPage == null) {
			mPage = new doUnicomDataPackagePage(unicomHandler, this);
			// Its own wait dialog is off because showWaitDialog was already called.
			mPage.setShowWaitDialogState(false);
		}
		doUnicomDataPackagePage.upDoUnicomDataPackagePageData data = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
		data.uca = "unsubscribe";
		mPage.refresh(data);
	}
}
