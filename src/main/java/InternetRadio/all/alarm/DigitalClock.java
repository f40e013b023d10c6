package InternetRadio.all.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Shows a time of day as "HH:mm" (24 hours). A live clock follows the current time minute by
 * minute while it is on screen; in an alarm list it is not live and shows the time given to
 * updateTime.
 */
public class DigitalClock extends TextView
{
	/**
	 * Live by default; list rows call setLive(false) and set the time through updateTime.
	 */
	private boolean mLive = true;
	private boolean mAttached = false;

	/**
	 * TIME_TICK arrives once a minute; a manual clock or time-zone change also redraws at once.
	 */
	private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (mLive)
			{
				updateTime(Calendar.getInstance());
			}
		}
	};

	public DigitalClock(Context context)
	{
		super(context);
	}

	public DigitalClock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setLive(boolean live)
	{
		mLive = live;
		// The receiver is registered only while attached, so a detached view holds no
		// registration.
		if (mAttached)
		{
			if (live)
			{
				register();
			}
			else
			{
				unregister();
			}
		}
	}

	public void updateTime(Calendar c)
	{
		setText(DateFormat.format("kk:mm", c));
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		mAttached = true;
		if (mLive)
		{
			register();
			// Redraws on attach, because ticks were not received while detached.
			updateTime(Calendar.getInstance());
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		mAttached = false;
		unregister();
	}

	/**
	 * Guards both directions: unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean mRegistered = false;

	private void register()
	{
		if (!mRegistered)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			getContext().registerReceiver(mTimeReceiver, filter);
			mRegistered = true;
		}
	}

	private void unregister()
	{
		if (mRegistered)
		{
			getContext().unregisterReceiver(mTimeReceiver);
			mRegistered = false;
		}
	}
}
