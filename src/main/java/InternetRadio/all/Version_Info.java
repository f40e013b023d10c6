/*
 * Shows the app's current version and update time, picking a landscape or portrait layout from the
 * application's orientation flag. Each label is a localized prefix with a value from
 * SolteTroApplication appended to it. A touch handler swaps the return button's background between
 * pressed and unpressed drawables.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

public class Version_Info extends BaseSecondFragmentActivity {

	Handler handler = new Handler();
	
	private TextView tv_cur_version = null;
	private TextView tv_version_updata = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A false orientation flag selects the landscape layout and true selects the portrait one.
		if (!SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.version_info_landscape);
		} else {
			if( SolteTroApplication.getScreenOrientation() ){
				setContentView(R.layout.version_info);
			}
		}

		mCurActivityResId = R.id.menu_set;
		initTitleBar();
		setTitle(R.string.version_title);



		tv_cur_version = (TextView)findViewById(R.id.version_cur_version);
		tv_version_updata = (TextView)findViewById(R.id.version_update);
		
		tv_cur_version.setText(getString(R.string.currentVersion) + SolteTroApplication.gVersionInfo);
		tv_version_updata.setText(getString(R.string.updateTime) + SolteTroApplication.getVersionTime());
		Listener();

	}

	private void Listener(){
		View.OnTouchListener l = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.version_returnButton:
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
					}
					break;

				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so the view's own click handling
				// still runs after the background swap.
				return false;
			}
		};
	}
	
}
