package InternetRadio.all;

import InternetRadio.all.lib.PullDownListView;
import InternetRadio.all.lib.SecRecomListView;
import InternetRadio.all.lib.refreshComplete;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.UpRecommendTripleData;

/**
 * 主界面的分类页：type 0 为电台分类（主界面第2页），1 为点播分类（第3页）。
 * 和首页一样是下拉刷新的推荐列表，只是请求的栏目不同。
 */
public class MainCategory extends FrameLayout implements PullDownListView.OnRefreshListioner
{
	/** 推荐接口的栏目类型：电台分类、点播分类 */
	private static final String[] RTP = { "radio", "aod" };

	private Context mContext;
	private ViewPager mViewPager;
	private int mType;
	private PullDownListView mPullDownView;
	private SecRecomListView mListView;
	private RelativeLayout failLayout;

	public MainCategory(Context context, ViewPager viewPager, int type)
	{
		super(context);
		mContext = context;
		mViewPager = viewPager;
		mType = type;
		View root = LayoutInflater.from(context).inflate(R.layout.main_gategory, this);
		failLayout = (RelativeLayout) root.findViewById(R.id.failLayout);
		mPullDownView = (PullDownListView) root.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		mPullDownView.setMore(false);
		mListView = (SecRecomListView) mPullDownView.mListView;

		UpRecommendTripleData data = new UpRecommendTripleData();
		data.rtp = RTP[type];
		mListView.initRecomListView(mContext, data, failLayout);
		mListView.setrefreshCompleteListenser(new refreshComplete()
		{
			@Override
			public void complete()
			{
				mPullDownView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onRefresh()
	{
		failLayout.setVisibility(View.GONE);
		mListView.refresh();
	}

	@Override
	public void onLoadMore()
	{
	}

	/**
	 * 切到本页时刷新（超时才真正请求）；不在本页时不刷新
	 */
	public void refreshData()
	{
		// 主界面第0页是首页，分类页在第1、2页
		if (mViewPager != null && mViewPager.getCurrentItem() != mType + 1)
		{
			return;
		}
		mListView.refreshData();
	}
}
