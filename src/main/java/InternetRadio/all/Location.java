package InternetRadio.all;

import InternetRadio.all.bean.LocationItem;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.utils.LogUtils;

import java.util.List;
import java.util.Locale;

/**
 * 定位：取到位置后反查地址，写入LocationItem，再向handler发送800消息
 * （arg1 >= 0 成功，-1 失败）
 */
public class Location {

	public static final int MSG_WHAT_LOCATION = 800;

	private Context mContext;
	private Handler mHandler;
	private LocationManager mManager;
	/**
	 * True while the listener is registered, so startLocation registers it at most once.
	 */
	private boolean isRunning = false;

	private LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(android.location.Location location) {
			onLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public Location(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Reports -1 at once when there is no location service or the request throws; a cached fix is
	 * used without registering.
	 */
	public void startLocation() {
		if (mManager == null) {
			sendResult(-1);
			return;
		}
		try {
			// 先用最近一次的位置，没有再等网络定位的回调
			android.location.Location last = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null) {
				onLocation(last);
				return;
			}
			if (!isRunning) {
				// Zero interval and distance: every update starts a new lookup and sends another
				// 800 message until stopLocation.
				mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener);
				isRunning = true;
			}
		} catch (Exception e) {
			// 没有定位权限或没有网络定位
			LogUtils.PST(e);
			sendResult(-1);
		}
	}

	public void stopLocation() {
		if (mManager != null && isRunning) {
			mManager.removeUpdates(mListener);
		}
		isRunning = false;
	}

	/**
	 * Each call starts its own thread; the result reaches the handler's thread through
	 * sendMessage.
	 */
	private void onLocation(final android.location.Location location) {
		// 反查地址要联网，放到线程里
		new Thread() {
			public void run() {
				int ret = -1;
				try {
					Geocoder geocoder = new Geocoder(mContext, Locale.CHINA);
					List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					// No address for the fix leaves ret at -1 and LocationItem untouched.
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						LocationItem item = LocationItem.getInstance();
						item.setAddrStr(address.getAddressLine(0));
						item.setCity(address.getLocality());
						item.setProvince(address.getAdminArea());
						ret = 0;
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				sendResult(ret);
			}
		}.start();
	}

	private void sendResult(int ret) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_WHAT_LOCATION);
			msg.arg1 = ret;
			mHandler.sendMessage(msg);
		}
	}
}
