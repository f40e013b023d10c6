package cn.soltetro.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Welcome starts it with the action "start_push_umeng", which starts the locked-screen screen
 * chain. That chain is not built on purpose (see uMengShow), so the service stops at once.
 */
public class YtService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// stopSelf(startId) ends the service only if no newer start has arrived since this one.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
