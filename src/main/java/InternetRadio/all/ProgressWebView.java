package InternetRadio.all;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top edge. The bar follows getProgress(), so it keeps
 * working whatever WebChromeClient the page sets, and hides when the page has loaded.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView
{
	// 进度条高度（dp）
	private static final int BAR_HEIGHT = 3;
	/**
	 * Refresh period in ms; MAX_UPDATES of 600 ticks at 100 ms is 60 s.
	 */
	private static final long UPDATE_INTERVAL = 100;
	// 一分钟还没加载完就不再显示进度
	private static final int MAX_UPDATES = 600;

	private ProgressBar mProgressBar;
	private int mUpdates = 0;

	private Runnable mUpdateProgress = new Runnable()
	{
		@Override
		public void run()
		{
			// Counts timer ticks only; loadUrl and reload reset it.
			mUpdates++;
			updateProgress();
		}
	};

	public ProgressWebView(Context context)
	{
		super(context);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		// 3 dp scaled to pixels, e.g. 3 × 2.0 density = 6 px.
		int h = (int) (BAR_HEIGHT * context.getResources().getDisplayMetrics().density);
		addView(mProgressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, h, 0, 0));
		mProgressBar.setVisibility(GONE);
	}

	/**
	 * While a page loads the bar is refreshed every 100 ms, until it reaches 100 (or a minute has
	 * passed).
	 */
	private void updateProgress()
	{
		// Drops any pending tick so only one is ever queued, since loadUrl, reload and onDraw can
		// all call this while one waits.
		removeCallbacks(mUpdateProgress);
		int progress = getProgress();
		if (progress >= 100 || mUpdates >= MAX_UPDATES)
		{
			mProgressBar.setVisibility(GONE);
			return;
		}
		mProgressBar.setVisibility(VISIBLE);
		mProgressBar.setProgress(progress);
		postDelayed(mUpdateProgress, UPDATE_INTERVAL);
	}

	@Override
	public void loadUrl(String url)
	{
		super.loadUrl(url);
		// Reset per load so each load gets its own minute.
		mUpdates = 0;
		updateProgress();
	}

	@Override
	public void reload()
	{
		super.reload();
		mUpdates = 0;
		updateProgress();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Pages opened by a link or by back/forward start loading without loadUrl.
		if (mProgressBar.getVisibility() != VISIBLE && getProgress() < 100 && mUpdates < MAX_UPDATES)
		{
			updateProgress();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// No ticks run on a detached view.
		removeCallbacks(mUpdateProgress);
		super.onDetachedFromWindow();
	}
}
