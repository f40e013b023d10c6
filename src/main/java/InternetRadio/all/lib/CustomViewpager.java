package InternetRadio.all.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页轮播图的 ViewPager：显示后或 onResume 后每隔几秒自动翻到下一页，onPause 停止。
 */
public class CustomViewpager extends ViewPager
{
	// 自动翻页间隔
	private static final long AUTO_SCROLL_INTERVAL = 5000;

	private boolean mAutoScroll = false;

	private Runnable mNextPage = new Runnable()
	{
		@Override
		public void run()
		{
			// With one page or none nothing turns, but the timer keeps running.
			if (mAutoScroll && getAdapter() != null && getAdapter().getCount() > 1)
			{
				// Wraps from the last page to the first; with 4 pages, 3 goes to 0.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			if (mAutoScroll)
			{
				postDelayed(mNextPage, AUTO_SCROLL_INTERVAL);
			}
		}
	};

	public CustomViewpager(Context context)
	{
		super(context);
	}

	public CustomViewpager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 开始自动翻页（已在翻时重新计时）
	 */
	public void onResume()
	{
		mAutoScroll = true;
		// Removed first so repeated calls never stack a second timer.
		removeCallbacks(mNextPage);
		postDelayed(mNextPage, AUTO_SCROLL_INTERVAL);
	}

	/**
	 * 停止自动翻页
	 */
	public void onPause()
	{
		mAutoScroll = false;
		removeCallbacks(mNextPage);
	}

	/**
	 * 显示出来就开始自动翻页（列表里新建的轮播图没有人再调 onResume）
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		onResume();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Stopped on detach so the posted runnable doesn't keep firing for a view that is gone.
		onPause();
		super.onDetachedFromWindow();
	}
}
