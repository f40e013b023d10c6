package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的列表容器。布局里放一个 ListView（或其子类）作为子控件，它就是 mListView。
 * The refresh bar is added to that list as its first header (so item positions run one ahead of
 * the data), and the "more" bar as its last footer. Neither of them is selectable.
 */
public class PullDownListView extends FrameLayout implements AbsListView.OnScrollListener
{
	/** 下拉刷新、加载更多的回调 */
	public interface OnRefreshListioner
	{
		public void onRefresh();

		public void onLoadMore();
	}

	// 下拉状态
	static final int STATE_DONE = 0; // 头部收起
	static final int STATE_PULL = 1; // 下拉中，未到刷新距离
	static final int STATE_RELEASE = 2; // 已到刷新距离，松手即刷新
	static final int STATE_REFRESHING = 3; // 刷新中

	// 手指移动距离与头部拉出距离之比
	private static final int PULL_RATIO = 2;

	public ListView mListView;

	private OnRefreshListioner mRefreshListioner;
	private LinearLayout mHeaderView;
	private ImageView mArrowImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mUpdateTimeText;
	private int mHeaderHeight;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	private int mState = STATE_DONE;
	private boolean mIsRefreshEnable = true;
	private boolean mIsMore = false; // 加载更多是否打开（setMore(true) 打开）
	private boolean mHasMore = true; // 是否还有更多数据
	private boolean mIsLoading = false;

	private float mStartY;
	private int mTouchSlop;

	public PullDownListView(Context context)
	{
		super(context);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.pulldownlist_refresh_bar, null);
		mArrowImage = (ImageView) mHeaderView.findViewById(R.id.refbar);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.loadProgress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.ref);
		mUpdateTimeText = (TextView) mHeaderView.findViewById(R.id.updateTime);
		// Measured with no limits to learn the bar's natural height before any layout pass.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		if (mHeaderHeight <= 0)
		{
			// Falls back to 60 dp when measuring gave nothing.
			mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		}
		// A negative top padding equal to the bar's height hides it; pulling moves the padding
		// toward 0.
		setHeaderPadding(-mHeaderHeight);
		updateHeader();

		mFooterView = (LinearLayout) inflater.inflate(R.layout.pulldownlist__ref2, null);
		mFooterContent = mFooterView.findViewById(R.id.footView);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footprogress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.more);
		mFooterContent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadMore();
			}
		});
		updateFooter();
	}

	/**
	 * The list is the first ListView child of the layout. The bars are added here, before any
	 * caller sets an adapter.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) instanceof ListView)
			{
				mListView = (ListView) getChildAt(i);
				break;
			}
		}
		if (mListView != null)
		{
			// The bars are added before any adapter is set, which ListView needs on older
			// platforms.
			mListView.addHeaderView(mHeaderView, null, false);
			mListView.addFooterView(mFooterView, null, false);
			mListView.setOnScrollListener(this);
		}
	}

	public void setRefreshListioner(OnRefreshListioner listener)
	{
		mRefreshListioner = listener;
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setRefresh(boolean enable)
	{
		mIsRefreshEnable = enable;
		// Turning refresh off also folds back a bar that is showing.
		if (!enable && mState != STATE_DONE)
		{
			mState = STATE_DONE;
			setHeaderPadding(-mHeaderHeight);
			updateHeader();
		}
	}

	/**
	 * 打开或关闭加载更多（显示或隐藏底部的“更多”）。打开时也视为还有更多数据（新的一页已满）。
	 */
	public void setMore(boolean more)
	{
		mIsMore = more;
		if (more)
		{
			mHasMore = true;
		}
		updateFooter();
	}

	/**
	 * 是否还有更多数据。false 之后“更多”隐藏，直到 setMore(true) 或再设为 true。
	 */
	public void setHasMore(boolean hasMore)
	{
		mHasMore = hasMore;
		updateFooter();
	}

	/**
	 * 刷新结束：收起头部并记下更新时间
	 */
	public void onRefreshComplete()
	{
		mState = STATE_DONE;
		setHeaderPadding(-mHeaderHeight);
		// Shown after the Last_updates text as month-day hour:minute.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		mUpdateTimeText.setText(getContext().getString(R.string.Last_updates) + format.format(new Date()));
		updateHeader();
	}

	/**
	 * 加载更多结束，底部回到“更多”
	 */
	public void onLoadMoreComplete()
	{
		mIsLoading = false;
		updateFooter();
	}

	int getState()
	{
		return mState;
	}

	boolean isLoadMoreShown()
	{
		return mIsMore && mHasMore;
	}

	private boolean canLoadMore()
	{
		// No load more during a refresh or while a load is running, so onLoadMore never overlaps
		// itself.
		return isLoadMoreShown() && !mIsLoading && mState != STATE_REFRESHING;
	}

	private void loadMore()
	{
		if (canLoadMore())
		{
			// Set before the callback so onScroll calls during it can't start a second load.
			mIsLoading = true;
			updateFooter();
			if (mRefreshListioner != null)
			{
				mRefreshListioner.onLoadMore();
			}
		}
	}

	/**
	 * True when the list shows its first row (the refresh bar) with nothing scrolled above it.
	 */
	private boolean isListAtTop()
	{
		if (mListView == null)
		{
			return false;
		}
		// An empty list counts as at the top.
		if (mListView.getChildCount() == 0)
		{
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// While refreshing, touches go to the list as usual.
		if (!mIsRefreshEnable || mState == STATE_REFRESHING)
		{
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward pull from the very top is taken from the list.
			if (ev.getY() - mStartY > mTouchSlop && isListAtTop())
			{
				// The start is reset here, so the bar grows from where the pull took over, not
				// from the DOWN point.
				mStartY = ev.getY();
				mState = STATE_PULL;
				updateHeader();
				// Returning true takes the rest of the gesture away from the list.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!mIsRefreshEnable || mState == STATE_REFRESHING)
		{
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Reached only when no row takes the touch (e.g. an empty list); the pull still works.
			mStartY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		{
			if (mState == STATE_DONE)
			{
				if (ev.getY() - mStartY > mTouchSlop && isListAtTop())
				{
					mStartY = ev.getY();
					mState = STATE_PULL;
					updateHeader();
				}
				break;
			}
			// A 240 px move with a 120 px bar gives pull 120, padding 0 and state RELEASE.
			int pull = (int) ((ev.getY() - mStartY) / PULL_RATIO);
			if (pull < 0)
			{
				pull = 0;
			}
			setHeaderPadding(pull - mHeaderHeight);
			int state = pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
			// The bar is redrawn only when the state changes.
			if (state != mState)
			{
				mState = state;
				updateHeader();
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL never refreshes, even from RELEASE.
			if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP)
			{
				mState = STATE_REFRESHING;
				// Padding 0 keeps the whole bar showing while refreshing.
				setHeaderPadding(0);
				updateHeader();
				if (mRefreshListioner != null)
				{
					mRefreshListioner.onRefresh();
				}
			}
			else if (mState != STATE_DONE)
			{
				mState = STATE_DONE;
				setHeaderPadding(-mHeaderHeight);
				updateHeader();
			}
			break;
		default:
			break;
		}
		// Every event is consumed while a pull is possible.
		return true;
	}

	private void setHeaderPadding(int top)
	{
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(),
				mHeaderView.getPaddingBottom());
	}

	private void updateHeader()
	{
		switch (mState)
		{
		case STATE_PULL:
			mArrowImage.setVisibility(View.VISIBLE);
			mArrowImage.setRotation(0);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.Dropdown_flush);
			break;
		case STATE_RELEASE:
			mArrowImage.setVisibility(View.VISIBLE);
			mArrowImage.setRotation(180); // 箭头朝上：松手刷新
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.Release_flush);
			break;
		case STATE_REFRESHING:
			mArrowImage.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.Refreshing);
			break;
		default:
			mArrowImage.setVisibility(View.VISIBLE);
			mArrowImage.setRotation(0);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.Dropdown_flush);
			break;
		}
	}

	private void updateFooter()
	{
		if (!isLoadMoreShown())
		{
			// Only the content is hidden; the footer itself stays in the list, so positions don't
			// shift.
			mFooterContent.setVisibility(View.GONE);
			return;
		}
		mFooterContent.setVisibility(View.VISIBLE);
		if (mIsLoading)
		{
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText(R.string.loading);
		}
		else
		{
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText(R.string.more);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/**
	 * Reaching the "more" bar at the bottom loads the next page by itself.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// totalItemCount counts the two bars, so only a list with rows of its own loads more.
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > 2)
		{
			// Fires on every scroll at the bottom; canLoadMore keeps it to one load at a time.
			loadMore();
		}
	}
}
