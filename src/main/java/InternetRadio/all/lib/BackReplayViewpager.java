package InternetRadio.all.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 回听页（昨天/今天/明天）的 ViewPager。setPagingEnabled(false) 时不能用手指翻页，只能由代码切换。
 */
public class BackReplayViewpager extends ViewPager
{
	private boolean mPagingEnabled = true;

	public BackReplayViewpager(Context context)
	{
		super(context);
	}

	public BackReplayViewpager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled)
	{
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Returning false before calling super keeps the pager from seeing the gesture, so no drag
		// starts; setCurrentItem still works.
		return mPagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return mPagingEnabled && super.onTouchEvent(ev);
	}
}
