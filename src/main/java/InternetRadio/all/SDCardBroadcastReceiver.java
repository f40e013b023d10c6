package InternetRadio.all;

import InternetRadio.all.lib.SDCardStateInterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * SD卡插拔广播：注册后把SD卡是否可用通知给每个观察者
 */
public class SDCardBroadcastReceiver extends BroadcastReceiver {

	/**
	 * One shared instance, so a single registration serves every observer.
	 */
	private static SDCardBroadcastReceiver gInstance = null;
	private ArrayList<SDCardStateInterface> mObservers = new ArrayList<SDCardStateInterface>();

	public static SDCardBroadcastReceiver getInstance() {
		if (gInstance == null) {
			gInstance = new SDCardBroadcastReceiver();
		}
		return gInstance;
	}

	public void attach(Context context) {
		// Registers with the application context only when the first observer arrives; detach
		// unregisters when the last one leaves. The context must implement SDCardStateInterface
		// because of the cast.
		if (mObservers.isEmpty()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			// Media broadcasts carry a file: data URI, so the filter needs the scheme to match
			// them.
			filter.addDataScheme("file");
			context.getApplicationContext().registerReceiver(this, filter);
		}
		if (!mObservers.contains(context)) {
			mObservers.add((SDCardStateInterface) context);
		}
	}

	public void detach(Context context) {
		mObservers.remove(context);
		if (mObservers.isEmpty()) {
			context.getApplicationContext().unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only MOUNTED counts as available; every other action reports false.
		boolean available = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
		// Iterates over a copy so an observer may detach during update.
		for (SDCardStateInterface o : new ArrayList<SDCardStateInterface>(mObservers)) {
			o.update(available);
		}
	}
}
