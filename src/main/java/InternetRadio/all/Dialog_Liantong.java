/*
 * A cancelable message dialog built from a fixed layout whose close text view dismisses it. Both
 * show overloads set the message, switch the window to the system alert type, and close any copy
 * already showing before showing again, so a repeat call replaces the message instead of stacking.
 */
package InternetRadio.all;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Dialog_Liantong extends Dialog {
	private Context mContext;
	private TextView mTitle,mContent,mClose;

	public Dialog_Liantong(Context context) {
		super(context, R.style._dialog_bg);
		mContext = context;
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.dialog_liantong);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		mTitle = (TextView) findViewById(R.id.dialog_liantong_title);
		mContent = (TextView) findViewById(R.id.dialog_liantong_msg);
		mClose = (TextView) findViewById(R.id.dialog_liantong_ok);
		mClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	

	/**
	 * The int is passed to TextView.setText(int), so it must be a string resource id, not a number
	 * to print.
	 */
	public void show(int content) {
		mContent.setText(content);
		// A system alert window type needs the overlay window permission on Android. It is set on
		// every call, before showing.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		if (isShowing()) {
			dismiss();
		}
		super.show();
	}
	
	public void show(String content) {
		mContent.setText(content);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		if (isShowing()) {
			dismiss();
		}
		super.show();
	}
}
