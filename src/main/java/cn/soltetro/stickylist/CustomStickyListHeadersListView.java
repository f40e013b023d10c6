package cn.soltetro.stickylist;

import InternetRadio.all.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section headers stay at the top: the header of the first visible row is drawn over
 * the list, and the next section's header pushes it up when it arrives. The list itself is mList;
 * the list methods the screens use are passed on to it.
 *
 * Attributes (R.styleable.CustomStickyListHeadersListView): hasStickyHeaders (default true),
 * isDrawingListUnderStickyHeader (default true; false clips the rows below the header),
 * android:clipToPadding and android:drawSelectorOnTop, which go to the list.
 */
public class CustomStickyListHeadersListView extends FrameLayout
{
	public ListView mList;

	private AdapterWrapper mAdapter;
	private AbsListView.OnScrollListener mOnScrollListener;

	private boolean mHasStickyHeaders = true;
	private boolean mDrawingListUnderStickyHeader = true;
	private boolean mClipToPadding = true;

	private View mHeader; // 当前悬停的头部
	/**
	 * Meaningful only while mHeader is non-null.
	 */
	private long mHeaderId;

	public CustomStickyListHeadersListView(Context context)
	{
		this(context, null);
	}

	public CustomStickyListHeadersListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CustomStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mList = new ListView(context);
		boolean drawSelectorOnTop = false;
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStickyListHeadersListView, defStyle, 0);
			mHasStickyHeaders = a.getBoolean(R.styleable.CustomStickyListHeadersListView_hasStickyHeaders, true);
			mDrawingListUnderStickyHeader = a.getBoolean(
					R.styleable.CustomStickyListHeadersListView_isDrawingListUnderStickyHeader, true);
			mClipToPadding = a.getBoolean(R.styleable.CustomStickyListHeadersListView_android_clipToPadding, true);
			drawSelectorOnTop = a.getBoolean(R.styleable.CustomStickyListHeadersListView_android_drawSelectorOnTop, false);
			a.recycle();
		}
		// The padding belongs to the list, so that rows can scroll under it when clipToPadding is
		// false.
		mList.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		// Cleared on the frame, or the padding would inset the list twice.
		super.setPadding(0, 0, 0, 0);
		mList.setClipToPadding(mClipToPadding);
		mList.setDrawSelectorOnTop(drawSelectorOnTop);
		// This listener stays on mList for good. Outside listeners are only stored by
		// setOnScrollListener and are called from here.
		mList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (mOnScrollListener != null)
				{
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// The header is placed before the outside listener runs.
				updateStickyHeader(firstVisibleItem);
				if (mOnScrollListener != null)
				{
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		// Added first, so the header added later is drawn above the rows.
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adapter position whose section header should stick, for the given first visible list
	 * position; -1 while a list header or footer is at the top, or when there is nothing to show.
	 */
	int stickyHeaderPosition(int firstVisibleItem)
	{
		// With a plain ListAdapter mAdapter is null, so no header is ever shown.
		if (!mHasStickyHeaders || mAdapter == null)
		{
			return -1;
		}
		// Example: with 2 list headers, firstVisibleItem 5 gives adapter position 3, and
		// firstVisibleItem 1 gives -1.
		int position = firstVisibleItem - mList.getHeaderViewsCount();
		if (position < 0 || position >= mAdapter.getCount())
		{
			return -1;
		}
		return position;
	}

	private void updateStickyHeader(int firstVisibleItem)
	{
		int position = stickyHeaderPosition(firstVisibleItem);
		if (position < 0)
		{
			clearHeader();
			return;
		}
		long id = mAdapter.mDelegate.getHeaderId(position);
		// Within one section the same view is only moved; the adapter is asked again only when the
		// section changes.
		if (mHeader == null || id != mHeaderId)
		{
			// The current header is offered as the convert view; a different returned view
			// replaces it as a child.
			View header = mAdapter.mDelegate.getHeaderView(position, mHeader, this);
			if (header != mHeader)
			{
				if (mHeader != null)
				{
					removeView(mHeader);
				}
				// The adapter may return a view that still sits in a row, and a view can have only
				// one parent.
				if (header.getParent() instanceof ViewGroup)
				{
					((ViewGroup) header.getParent()).removeView(header);
				}
				addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				mHeader = header;
			}
			mHeaderId = id;
			// Sized and placed at once: this often runs inside the list's own layout pass.
			measureHeader();
			mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
		}

		// Needed because clearHeader only hides the view.
		mHeader.setVisibility(VISIBLE);
		// The next section's first row pushes the header up once it reaches the header's bottom.
		int headerHeight = mHeader.getMeasuredHeight();
		// With clipToPadding the header sits below the list's top padding; otherwise it sits at
		// the frame's top.
		int top = mClipToPadding ? mList.getPaddingTop() : 0;
		int offset = 0;
		// Child i shows adapter row position + i, since child 0 is the first visible row. Only the
		// first section start below is looked at.
		for (int i = 1; i < mList.getChildCount(); i++)
		{
			int next = position + i;
			if (next >= mAdapter.getCount())
			{
				break;
			}
			if (mAdapter.isSectionStart(next))
			{
				int childTop = mList.getChildAt(i).getTop();
				if (childTop < top + headerHeight)
				{
					// Example: top 0, a header 40 high and the next section at childTop 25 give
					// offset -15, so the header spans -15 to 25.
					offset = childTop - top - headerHeight;
				}
				break;
			}
		}
		// Moved by translation, not layout, so scrolling needs no new layout pass.
		mHeader.setTranslationY(top + offset);
		invalidate();
	}

	private void measureHeader()
	{
		// Before the first layout getWidth() is 0, so the measured width is used; with neither,
		// the header picks its own width.
		int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeader.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Hidden, not removed: this runs inside the layout pass of this FrameLayout, which would then
	 * lay out a child that is gone.
	 */
	private void clearHeader()
	{
		if (mHeader != null && mHeader.getVisibility() != GONE)
		{
			mHeader.setVisibility(GONE);
			invalidate();
		}
	}

	/**
	 * With isDrawingListUnderStickyHeader false the rows are cut off at the header's bottom edge.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		if (child == mList && mHeader != null && mHeader.getVisibility() == VISIBLE && !mDrawingListUnderStickyHeader)
		{
			// Example: translation -15 and height 40 clip away the rows above 25. Math.max keeps
			// the clip at 0 once the header is pushed fully off.
			int bottom = (int) mHeader.getTranslationY() + mHeader.getHeight();
			canvas.save();
			canvas.clipRect(0, Math.max(bottom, 0), getWidth(), getHeight());
			boolean more = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return more;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * A CustomStickyListHeadersAdapter gets section headers; any other adapter is shown as it is.
	 */
	public void setAdapter(ListAdapter adapter)
	{
		// The old wrapper stops listening to the old adapter, and the old header view, which came
		// from that adapter, is dropped.
		if (mAdapter != null)
		{
			mAdapter.release();
			mAdapter = null;
		}
		if (mHeader != null)
		{
			removeView(mHeader);
			mHeader = null;
		}
		if (adapter instanceof CustomStickyListHeadersAdapter)
		{
			mAdapter = new AdapterWrapper(getContext(), (CustomStickyListHeadersAdapter) adapter);
			mList.setAdapter(mAdapter);
		}
		else
		{
			// mAdapter stays null here, so no sticky header is shown.
			mList.setAdapter(adapter);
		}
	}

	public void addHeaderView(View v, Object data, boolean isSelectable)
	{
		mList.addHeaderView(v, data, isSelectable);
	}

	public void addHeaderView(View v)
	{
		mList.addHeaderView(v);
	}

	public void addFooterView(View v)
	{
		mList.addFooterView(v);
	}

	public int getHeaderViewsCount()
	{
		return mList.getHeaderViewsCount();
	}

	public int getFooterViewsCount()
	{
		return mList.getFooterViewsCount();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener)
	{
		// null just stops the forwarding; the inner listener stays on mList.
		mOnScrollListener = listener;
	}

	/**
	 * The listener gets adapter positions (list headers not counted); a tap on a list header is
	 * not passed on, a tap on a footer gives a position at or past the adapter's count.
	 */
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener)
	{
		if (listener == null)
		{
			mList.setOnItemClickListener(null);
			return;
		}
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Example: with 1 list header, list position 3 reaches the listener as 2; id is
				// passed unchanged.
				int adapterPosition = position - mList.getHeaderViewsCount();
				if (adapterPosition >= 0)
				{
					listener.onItemClick(parent, view, adapterPosition, id);
				}
			}
		});
	}

	public void setDivider(Drawable divider)
	{
		mList.setDivider(divider);
	}

	public void setDividerHeight(int height)
	{
		mList.setDividerHeight(height);
	}

	public void setFooterDividersEnabled(boolean footerDividersEnabled)
	{
		mList.setFooterDividersEnabled(footerDividersEnabled);
	}

	public void smoothScrollToPosition(int position)
	{
		mList.smoothScrollToPosition(position);
	}
}
