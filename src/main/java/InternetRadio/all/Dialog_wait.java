/*
 * Wraps a spinner ProgressDialog that hides itself after a 60-second timeout. show arms a delayed
 * MSG_WHAT_DELAY message on a handler and shows the dialog, and hide removes that pending message
 * from the same handler before hiding. Call show before hide so the handler is set.
 */
package InternetRadio.all;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class Dialog_wait {
	private ProgressDialog mProgressDialog;
	private Context mContext;
	/**
	 * The internal handler, used when show gets null: the delayed message calls hide.
	 * super.dispatchMessage runs first, so normal message handling still happens.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_DELAY:
				hide();
				break;
			}
		}
	};
	private Handler uiHandler;
	public static final int MSG_WHAT_DELAY = 123;
	
	public Dialog_wait(Context c) {
		mContext = c;
		init();
	}

	private void init() {
		mProgressDialog = new ProgressDialog(mContext);
		setMsg("正在加载");
		setStyle(ProgressDialog.STYLE_SPINNER);
	}

	public void setCanceledOnTouchOutside(boolean b) {
		mProgressDialog.setCanceledOnTouchOutside(b);
	}

	public void setCancel(boolean b) {
		mProgressDialog.setCancelable(b);
	}

	public void setMsg(String msg) {
		mProgressDialog.setMessage(msg);
	}

	public void setStyle(int style) {
		mProgressDialog.setProgressStyle(style);
	}

	public void show(Handler handler) {
		if (handler == null) {
			// When the caller passes its own handler, the timeout message goes to that handler
			// instead, and this class does not hide on timeout unless the caller's handler does.
			uiHandler = mHandler;
		} else {
			uiHandler = handler;
		}
		// 60*1000 = 60000 ms, so the timeout fires one minute after show.
		uiHandler.sendEmptyMessageDelayed(MSG_WHAT_DELAY,60*1000);
		mProgressDialog.show();
	}

	public void hide() {
		if(uiHandler != null){
			// Clears the pending timeout so it cannot fire again after a manual hide. It only
			// clears the handler chosen by the last show call.
			uiHandler.removeMessages(MSG_WHAT_DELAY);
		}
		// ProgressDialog.hide hides the window without dismissing it, so the same dialog can be
		// shown again.
		mProgressDialog.hide();
	}

}
