/*
 * Shows a MainHome view for the UpRecommendTripleData passed in the launching intent under
 * RECOM_DATA. onCreate sets the title from the data's name and posts message 0 with a 100 ms
 * delay; the handler then builds MainHome and adds it to mClientLayout. Without that extra, or
 * without mClientLayout, only a toast is shown and no view is built. mView stays null until the
 * message runs, which is why pause, resume and destroy check it before forwarding.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

public class SecRecommendActivity extends BaseFragmentActivity {
	
	
	/**
	 * Intent extra key under which the UpRecommendTripleData must be passed.
	 */
	public static final String RECOM_DATA = "recom_data";
	
	public static final String Title = "title";
	

	private MainHome mView;	
	
	private UpRecommendTripleData mUpData;
	
	private RelativeLayout failLayout;
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.sec_page_recom);
		
		
		initWaitGIF();
		initTitleBar();
		initPlayState();
		
		
		
		failLayout = (RelativeLayout) findViewById(R.id.failLayout);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mUpData = (UpRecommendTripleData) b.getSerializable(RECOM_DATA);
			// Both the data and the base-class content layout are needed; otherwise control falls
			// through to the toast.
			if (mUpData != null && mClientLayout != null) {
				
				setTitle(mUpData.name);
                mHandler.sendEmptyMessageDelayed(0, 100);	
			
				// Returning here skips the missing-parameter toast below.
				return;
			}
		}
		CommUtils.showToast(this, "未传入请求参数："+RECOM_DATA);
	}

	@Override
	protected void onPause() {
		if (mView != null) {
			mView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mView != null) {
			mView.onResume();
		}
		super.onResume();
	}
	
	private void clearData() {
		if (mView != null) {
			mView.clearData();
		}
	}

	@Override
	protected void onDestroy() {
		// Lets MainHome drop its data before the activity is destroyed.
		clearData();
		super.onDestroy();
	}



	private Handler mHandler = new Handler(){
		
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 0:
			{
				// The failure layout is handed to MainHome together with the data.
				mView = new MainHome(SecRecommendActivity.this, mUpData, failLayout);
				mClientLayout.addView(mView);
			}
				break;

			default:
				break;
			}
        }
	};
		
}
