package InternetRadio.all.lib;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;

/**
 * 二级页面基类：标题栏、迷你播放条由 BaseFragmentActivity 提供（initTitleBar、initPlayState），
 * 这里再加上向右滑动返回。子类把自己的列表或网页的触摸交给 this（setOnTouchListener(this)）。
 */
public class BaseSecondFragmentActivity extends BaseFragmentActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener
{
	// 向右滑动超过这个距离（dp）且横向为主时返回上一页
	private static final int FLING_MIN_DISTANCE = 100;
	/**
	 * In pixels per second, as GestureDetector reports velocity; this value is not scaled by
	 * density.
	 */
	private static final int FLING_MIN_VELOCITY = 200;

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mGestureDetector = new GestureDetector(this, this);
	}

	/**
	 * The touch is only watched: returning false leaves it to the view, so lists and web pages
	 * still scroll.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (mGestureDetector != null)
		{
			mGestureDetector.onTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	/**
	 * A fast swipe to the right that is at least twice as wide as it is high closes the page, the
	 * same way as the back button.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// The first event can be null when the detector missed the down event.
		if (e1 == null || e2 == null)
		{
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = Math.abs(e2.getY() - e1.getY());
		// At density 3, for example, the swipe must go farther than 300 px.
		float minDistance = FLING_MIN_DISTANCE * getResources().getDisplayMetrics().density;
		if (dx > minDistance && dx > dy * 2 && velocityX > FLING_MIN_VELOCITY)
		{
			ActivityUtils.finishActivity(this);
			return true;
		}
		return false;
	}
}
