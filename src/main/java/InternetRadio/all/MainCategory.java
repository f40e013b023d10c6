package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.PullDownListView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.soltetro.adapter.Classity_Adapter;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GeneralListPage;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 主界面的分类页：type 0 为电台分类（主界面第2页），1 为点播分类（第3页）。
 * 列出服务器分类树里对应根分类（"radio"、"aod"）的子分类，点击进入该分类的列表。
 */
public class MainCategory extends FrameLayout implements PullDownListView.OnRefreshListioner,
		AdapterView.OnItemClickListener
{
	/** 两个根分类的 id：电台分类、点播分类 */
	private static final String[] ROOT = { "radio", "aod" };

	private ViewPager mViewPager;
	private int mType;
	private PullDownListView mPullDownView;
	private ListView mListView;
	private RelativeLayout failLayout;
	private GeneralListPage mPage;
	private Classity_Adapter mAdapter;
	/**
	 * Zero means the first load always sends a request.
	 */
	private long lastUpdateTime = 0;

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GeneralListPage.MSG_WHAT_OK:
				lastUpdateTime = System.currentTimeMillis();
				showData();
				mPullDownView.onRefreshComplete();
				break;
			case GeneralListPage.MSG_WHAT_DATA_NOT_CHANGE:
				lastUpdateTime = System.currentTimeMillis();
				mPullDownView.onRefreshComplete();
				break;
			case GeneralListPage.MSG_WHAT_FAIL:
				// 失败时保留已有的分类，没有时才显示失败提示
				if (mPage.mData.size() == 0)
				{
					failLayout.setVisibility(View.VISIBLE);
				}
				mPullDownView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	public MainCategory(Context context, ViewPager viewPager, int type)
	{
		super(context);
		mViewPager = viewPager;
		mType = type;
		View root = LayoutInflater.from(context).inflate(R.layout.main_gategory, this);
		failLayout = (RelativeLayout) root.findViewById(R.id.failLayout);
		mPullDownView = (PullDownListView) root.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		mListView = mPullDownView.mListView;
		mListView.setOnItemClickListener(this);

		// 先显示缓存的分类，再向服务器请求
		mPage = new GeneralListPage(null, ROOT[type], mHandler, (BaseFragmentActivity) context);
		mPage.setShowWaitDialogState(false);
		mAdapter = new Classity_Adapter(context, new ArrayList<GeneralBaseData>(), true);
		mListView.setAdapter(mAdapter);
		showData();
		load();
	}

	private void showData()
	{
		// failLayout is only hidden here; showing it is left to the fail message.
		if (mPage.mData.size() > 0)
		{
			failLayout.setVisibility(View.GONE);
		}
		mAdapter.setmDataList(mPage.mData);
		mAdapter.notifyDataSetChanged();
	}

	/** 超过刷新间隔才请求 */
	private void load()
	{
		// Example: with lastUpdateTime 0 the difference is the current time, so the first call
		// always requests.
		if (System.currentTimeMillis() - lastUpdateTime > CommUtils.REFRESH_TIMER_OUT)
		{
			mPage.refresh(ROOT[mType]);
		}
	}

	@Override
	public void onRefresh()
	{
		// A manual pull ignores the interval and hides the fail view while waiting.
		failLayout.setVisibility(View.GONE);
		mPage.refresh(ROOT[mType]);
	}

	@Override
	public void onLoadMore()
	{
	}

	/** 点击分类：打开该分类的列表（列表头部的刷新条也占一个位置，按适配器取项） */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Going through the adapter view keeps the position correct despite the refresh header
		// row.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof GeneralBaseData)
		{
			((GeneralBaseData) item).onClick(view);
		}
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
		load();
	}
}
