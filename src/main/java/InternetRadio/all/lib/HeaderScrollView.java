package InternetRadio.all.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * ScrollView whose head view stretches when the page is pulled down at its top, and springs back
 * to its own height on release.
 */
public class HeaderScrollView extends ScrollView
{
	// 头部最多拉长到原高度的这个倍数
	private static final float MAX_STRETCH = 2f;
	private static final int BACK_DURATION = 200;

	private View mHeadView;
	private int mHeadHeight = 0; // 头部原高度，第一次下拉时记下
	private float mStartY;
	private boolean mStretching = false;
	private Scroller mScroller;

	public HeaderScrollView(Context context)
	{
		super(context);
		mScroller = new Scroller(context);
	}

	public HeaderScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public HeaderScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
	}

	public void setHeadView(View v)
	{
		mHeadView = v;
		// Reset so the new head's height is read on its first pull.
		mHeadHeight = 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The start point is taken here because a child may consume DOWN, and then
			// onTouchEvent never sees it.
			mStartY = ev.getY();
			mStretching = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mHeadView == null)
		{
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_MOVE:
		{
			float dy = ev.getY() - mStartY;
			if (getScrollY() == 0 && dy > 0)
			{
				if (mHeadHeight == 0)
				{
					// Read only once, because later reads would give the stretched height.
					mHeadHeight = mHeadView.getHeight();
				}
				if (mHeadHeight > 0)
				{
					// Stops a running spring-back so it doesn't fight the finger.
					mScroller.abortAnimation();
					mStretching = true;
					// The head grows by half the finger travel.
					int h = (int) Math.min(mHeadHeight + dy / 2, mHeadHeight * MAX_STRETCH);
					// A 300 px head pulled 400 px gives min(500, 600) = 500 px; a pull of 800 px
					// stops at 600.
					setHeadHeight(h);
					return true;
				}
			}
			else if (mStretching)
			{
				// Pushed back above the start point: the head is at its own height again.
				setHeadHeight(mHeadHeight);
				mStretching = false;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mStretching)
			{
				mStretching = false;
				int cur = mHeadView.getLayoutParams().height;
				// Animates from the current height back to mHeadHeight; computeScroll applies each
				// step.
				mScroller.startScroll(0, cur, 0, mHeadHeight - cur, BACK_DURATION);
				invalidate();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll()
	{
		if (mHeadView != null && mScroller.computeScrollOffset())
		{
			setHeadHeight(mScroller.getCurrY());
			invalidate();
		}
		super.computeScroll();
	}

	private void setHeadHeight(int h)
	{
		ViewGroup.LayoutParams lp = mHeadView.getLayoutParams();
		if (lp != null)
		{
			lp.height = h;
			mHeadView.setLayoutParams(lp);
		}
	}
}
