package cn.soltetro.dslv;

import InternetRadio.all.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序的列表。按住拖动把手（drag_handle_id 指定的控件，未指定时整行）拖动一行，松手后通过
 * DropListener.drop(from, to) 告诉调用者：原在 from 的一行现在应在 to（都是 adapter 位置）。
 * 列表本身不改数据，由调用者改数据并刷新。
 *
 * Attributes read (R.styleable.DragSortListView): drag_enabled, drag_handle_id, float_alpha,
 * float_background_color, drag_scroll_start, max_drag_scroll_speed.
 */
public class DragSortListView extends ListView
{
	/** 松手时的回调 */
	public interface DropListener
	{
		public void drop(int from, int to);
	}

	private DropListener mDropListener;
	private boolean mDragEnabled = true;
	private int mDragHandleId = 0;
	private float mFloatAlpha = 1.0f;
	private int mFloatBackgroundColor = 0;
	private float mDragScrollStart = 0.3f; // 靠近上下边的这部分高度内拖动时滚动列表
	private float mMaxDragScrollSpeed = 0.5f; // 每次移动最多滚动的行高比例

	private boolean mDragging = false;
	private int mSrcPos = -1; // 被拖的行（列表位置，含头部）
	private int mFloatPos = -1; // 松手后将放到的行（列表位置）
	private Bitmap mFloatBitmap;
	private int mFloatTop; // 浮动行的上边
	private int mTouchOffset; // 手指到被拖行上边的距离
	private final Paint mPaint = new Paint();

	public DragSortListView(Context context)
	{
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Only this constructor reads attributes; the one-argument constructor keeps the field
		// defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView, 0, 0);
		mDragEnabled = a.getBoolean(R.styleable.DragSortListView_drag_enabled, true);
		// 0 makes the whole row the handle.
		mDragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
		mFloatAlpha = a.getFloat(R.styleable.DragSortListView_float_alpha, 1.0f);
		mFloatBackgroundColor = a.getColor(R.styleable.DragSortListView_float_background_color, 0);
		mDragScrollStart = a.getFloat(R.styleable.DragSortListView_drag_scroll_start, 0.3f);
		mMaxDragScrollSpeed = a.getFloat(R.styleable.DragSortListView_max_drag_scroll_speed, 0.5f);
		a.recycle();
	}

	public void setDropListener(DropListener listener)
	{
		mDropListener = listener;
	}

	/**
	 * 打开或关闭拖动排序；关闭时正在拖的一行放回原处
	 */
	public void setDragEnabled(boolean enabled)
	{
		mDragEnabled = enabled;
		if (!enabled && mDragging)
		{
			stopDrag();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Intercepting the down keeps the rows' children from taking the gesture; the later events
		// come to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDragEnabled && startDrag((int) ev.getX(), (int) ev.getY()))
		{
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!mDragging)
		{
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			moveFloat((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		{
			moveFloat((int) ev.getY());
			// Read before stopDrag, which resets both to -1. Headers are subtracted to give
			// adapter positions, e.g. 1 header with rows 3 and 5 gives drop(2, 4).
			int from = mSrcPos - getHeaderViewsCount();
			int to = mFloatPos - getHeaderViewsCount();
			stopDrag();
			// A row dropped on its own place reports nothing.
			if (from != to && mDropListener != null)
			{
				mDropListener.drop(from, to);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Starts a drag when (x, y) falls on a data row's handle; the row is then drawn as a floating
	 * picture that follows the finger.
	 */
	private boolean startDrag(int x, int y)
	{
		int pos = pointToPosition(x, y);
		if (!isDataPosition(pos))
		{
			return false;
		}
		// The child index is the position minus the first visible position.
		View row = getChildAt(pos - getFirstVisiblePosition());
		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0)
		{
			return false;
		}
		View handle = mDragHandleId != 0 ? row.findViewById(mDragHandleId) : row;
		if (handle == null)
		{
			return false;
		}
		Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, r);
		if (!r.contains(x, y))
		{
			return false;
		}
		// Unpressed before drawing, so the picture does not keep the pressed look.
		row.setPressed(false);
		mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mFloatBitmap));
		mSrcPos = pos;
		mFloatPos = pos;
		// Keeps the finger at the same spot on the row as it moves.
		mTouchOffset = y - row.getTop();
		mFloatTop = row.getTop();
		mDragging = true;
		if (getParent() != null)
		{
			// Stops a scrolling parent from taking the gesture during the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	private void moveFloat(int y)
	{
		mFloatTop = y - mTouchOffset;
		// The row's middle decides the target, so the target changes once half the picture has
		// crossed a row.
		mFloatPos = targetPosition(mFloatTop + mFloatBitmap.getHeight() / 2);
		scrollNearEdge(y);
		invalidate();
	}

	/**
	 * The data row under the floating row's middle; above the first or below the last data row
	 * the first or last one.
	 */
	private int targetPosition(int y)
	{
		int first = getFirstVisiblePosition();
		// Below every child, the last visible row is taken.
		int pos = first + getChildCount() - 1;
		for (int i = 0; i < getChildCount(); i++)
		{
			if (y < getChildAt(i).getBottom())
			{
				pos = first + i;
				break;
			}
		}
		int min = getHeaderViewsCount();
		// e.g. 1 header and 10 items clamp the result to positions 1 to 10.
		int max = min + getAdapterCount() - 1;
		return Math.max(min, Math.min(max, pos));
	}

	/**
	 * Near the top or bottom edge the list scrolls along, faster the closer the finger is.
	 */
	private void scrollNearEdge(int y)
	{
		int h = getHeight();
		int zone = (int) (h * mDragScrollStart);
		if (zone <= 0 || mFloatBitmap == null)
		{
			return;
		}
		// e.g. height 1000 and start 0.3 give a 300 zone. A 100-high row at speed 0.5 gives
		// maxStep 50, and y 150 scrolls up by 25.
		int maxStep = (int) (mFloatBitmap.getHeight() * mMaxDragScrollSpeed);
		int step = 0;
		if (y < zone)
		{
			step = -maxStep * (zone - y) / zone;
		}
		else if (y > h - zone)
		{
			step = maxStep * (y - (h - zone)) / zone;
		}
		if (step != 0)
		{
			smoothScrollBy(step, 0);
		}
	}

	private void stopDrag()
	{
		mDragging = false;
		mSrcPos = -1;
		mFloatPos = -1;
		if (mFloatBitmap != null)
		{
			// Recycled at once; dispatchDraw checks for null, and moveFloat only runs while
			// dragging.
			mFloatBitmap.recycle();
			mFloatBitmap = null;
		}
		invalidate();
	}

	private int getAdapterCount()
	{
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private boolean isDataPosition(int pos)
	{
		return pos != INVALID_POSITION && pos >= getHeaderViewsCount()
				&& pos < getHeaderViewsCount() + getAdapterCount();
	}

	/**
	 * The dragged row's own place stays empty while its picture floats.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		// Matched by position, so the right row is skipped after scrolling as well.
		if (mDragging && getFirstVisiblePosition() + indexOfChild(child) == mSrcPos)
		{
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (mDragging && mFloatBitmap != null)
		{
			if (mFloatBackgroundColor != 0)
			{
				mPaint.setColor(mFloatBackgroundColor);
				// setColor also sets the alpha, so the alpha is scaled afterwards: float alpha 0.5
				// and colour alpha 128 give 64.
				mPaint.setAlpha((int) (255 * mFloatAlpha * (mFloatBackgroundColor >>> 24) / 255));
				canvas.drawRect(0, mFloatTop, mFloatBitmap.getWidth(), mFloatTop + mFloatBitmap.getHeight(), mPaint);
			}
			// The picture uses the float alpha alone; 1.0 draws it opaque.
			mPaint.setAlpha((int) (255 * mFloatAlpha));
			canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mPaint);
		}
	}
}
