/*
 * FrameLayout that inflates main_home and hosts a pull-to-refresh view whose inner list is a
 * SecRecomListView. A pull-down calls the list's refresh, and the list's completion callback ends
 * the pull-down's refresh state; onLoadMore does nothing. The public pause, resume, refresh and
 * clear methods forward to the inner list once it exists, so the hosting screen has to call them
 * itself.
 */
package InternetRadio.all;

import InternetRadio.all.lib.PullDownListView;
import InternetRadio.all.lib.SecRecomListView;
import InternetRadio.all.lib.refreshComplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.UpRecommendTripleData;

public class MainHome extends FrameLayout implements PullDownListView.OnRefreshListioner
{

	private Context mContext;
	private PullDownListView mPullDownView;
	private SecRecomListView mListView;
	private UpRecommendTripleData mData;
	private RelativeLayout failLayout;
	
	public MainHome(Context context) 
	{
		super(context);
		init(context);
	}
	
	/**
	 * data and failLayout are stored before init because initView passes both to
	 * initRecomListView; the other constructors leave them null.
	 */
	public MainHome(Context context, UpRecommendTripleData data, RelativeLayout failLayout) 
	{
		super(context);
		this.failLayout = failLayout;
		mData = data;
		init(context);
	}

	public MainHome(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	public MainHome(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		mContext = context;
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children directly to this
		// FrameLayout.
		View root = layoutInflater.inflate(R.layout.main_home, this);

		initView(root);
		
	}
	
	private void initView(View root)
	{
		mPullDownView = (PullDownListView)root.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		// The layout must place a SecRecomListView as the pull-down view's list, or this cast
		// fails.
		mListView = (SecRecomListView)mPullDownView.mListView;
		
		// With no data supplied, a default request object with rtp "home" is built.
		if(mData == null)
		{
			mData = new UpRecommendTripleData();
			mData.rtp = "home";
		}
		mListView.initRecomListView(mContext, mData, failLayout);
		
		mListView.setrefreshCompleteListenser(new refreshComplete() 
		{
			
			@Override
			public void complete() 
			{
				// Without this callback the pull-down view would stay in its refreshing state
				// after the list reloads.
				mPullDownView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onRefresh() 
	{
		mListView.refresh();
	}

	@Override
	public void onLoadMore() 
	{
		
	}

	public void refreshData()
	{
		// mListView is set in every constructor path, so this check only matters if that
		// assignment yielded null.
		if(mListView != null)
		{
			mListView.refreshData();
		}
	}
	
	public void onPause()
	{
		if(mListView != null)
		{
			mListView.onPause();
		}
	}
	
	public void onResume()
	{
		if(mListView != null)
		{
			mListView.onResume();
		}
	}
	
	public void clearData()
	{
		if(mListView != null)
		{
			mListView.clearData();
		}
	}
	
}
