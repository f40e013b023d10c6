/*
 * Runs the paged "radio" keyword search and lists each returned station flat, one per row.
 * Responses from SearchPage reach the Handler built in onCreateView. A first-page response
 * replaces mData, adds a header and up to three stations to SearchActivity.listStaData and calls
 * haveAllsearch; later pages append. Every station is tagged with whereComeFrom "SS" as it is
 * listed. pageIndex is the offset for the next request and grows only after a success, and the
 * fragment stays subscribed to PlayManager play changes from onCreateView until onDestroy,
 * refreshing the list on each one.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.PullDownListView;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.adapter.SearchStationAdapter;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

public class SearchStationFragment extends BaseFragment implements PullDownListView.OnRefreshListioner, PlayManager.IPlayInfoChangeCallback {

	private PullDownListView mPullDownView;
	private ListView listView;
	/**
	 * Shared with the adapter created in onActivityCreated, so edits here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();
	private SearchStationAdapter listAdapter;
	private SearchPage searchPage;
	private Handler handler;
	private String kwd = "";
	/**
	 * Offset sent with the next request; 0 marks the next response as a first page.
	 */
	private int pageIndex = 0;
	private final String searchtype = "radio";
	private LinearLayout failLayout;
	private TextView showText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.search_fragment_layout_4_2, null);

		mPullDownView = (PullDownListView) mView.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		listView = mPullDownView.mListView;

		showText = (TextView) mView.findViewById(R.id.showText);
		failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);
		
		Bundle bundle = getArguments();

		if (bundle != null) {
			kwd = bundle.getString("kwd");
		}

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Late responses after the activity has gone are dropped before any activity cast
				// or resource lookup.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				// A failure only resets the list when it hits the first page; a failed load-more
				// keeps earlier stations but turns load-more off.
				if (msg.what != 300) {// 网络错误
					if (pageIndex == 0) {
						((BaseFragmentActivity) getActivity()).hideWaitGIF();
						failLayout.setVisibility(View.VISIBLE);
						showText.setText(getResources().getString(R.string.search_fail));
						mData.clear();
						listAdapter.notifyDataSetChanged();
					}
					
					mPullDownView.onLoadMoreComplete();
					mPullDownView.setMore(false);
					LogUtils.DebugLog("station搜索失败");
					return;
				}
				LogUtils.DebugLog("station搜索成功");
				if (pageIndex != 0) {
					mPullDownView.onLoadMoreComplete();

					for (int i = 0; i < searchPage.mData.size(); i++) {
						// Stations are tagged "SS" before they are listed, on both the first-page
						// and load-more paths.
						searchPage.mData.get(i).whereComeFrom = "SS";
						mData.add(searchPage.mData.get(i));
					}

					// A page at least as long as the "10" threshold keeps load-more on; a shorter
					// one ends paging.
					if (searchPage.mData.size() >= CommUtils.IntegerObject("10").intValue()) {
						mPullDownView.setMore(true);
						mPullDownView.setHasMore(true);
					} else {
						mPullDownView.setMore(false);
						mPullDownView.setHasMore(false);
					}

					// E.g. after the first page and one load-more, the offset reads 20.
					pageIndex += CommUtils.IntegerObject("10").intValue();

					listAdapter.notifyDataSetChanged();
				} else {
					// Fresh results replace the old rows. The header below is added first, so it
					// sits ahead of the stations copied into listStaData.
					mData.clear();
					// 添加标题 			
					if (searchPage.mData.size() >= 1) {

						SearchAllHeaderData tempdata = new SearchAllHeaderData();
						tempdata.show_type = 0;
						tempdata.type = 19;
						tempdata.name = "电台";
						tempdata.HowManyPigs = searchPage.mData.size();
						((SearchActivity)getActivity()).listStaData.add(tempdata);
					}

					// One pass fills mData and copies the first three stations into the summary
					// list; e.g. five results give the header plus three entries in listStaData.
					for (int i = 0; i < searchPage.mData.size(); i++) {
						searchPage.mData.get(i).whereComeFrom = "SS";
						mData.add(searchPage.mData.get(i));
						
						// 1,2,3第一部分数据
						if (i < 3) {
							((SearchActivity)getActivity()).listStaData.add(searchPage.mData.get(i));
						}
						
					}

					if (searchPage.mData.size() >= CommUtils.IntegerObject("10").intValue()) {
						mPullDownView.setMore(true);
					} else {
						mPullDownView.setMore(false);
						mPullDownView.setHasMore(false);
					}

					// No stations: the wait GIF is hidden and the no-station message shown.
					if (searchPage.mData.size() == 0) {
						((BaseFragmentActivity) getActivity()).hideWaitGIF();
						failLayout.setVisibility(View.VISIBLE);
						showText.setText(getResources().getString(R.string.nosearch_station));
					}
					
					// Advanced after the first page, so the next onLoadMore asks for the second
					// page.
					pageIndex += CommUtils.IntegerObject("10").intValue();
					
					((SearchActivity) getActivity()).haveAllsearch();
					
					listAdapter.notifyDataSetChanged();
				}
			}
		};
		
		// 订阅播放信息
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		// The request object is built here, after the handler exists; search() builds its own if
		// none exists yet.
		searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
		searchPage.setShowWaitDialogState(false);
		listAdapter = new SearchStationAdapter(getActivity(), mData, false);
		listView.setAdapter(listAdapter);

		pageIndex = 0;
		// The wait GIF is shown only for a starting keyword; search() does not show it.
		if (!TextUtils.isEmpty(kwd)) {
			((BaseFragmentActivity) getActivity()).showWaitGIF();
			UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype,kwd, pageIndex);			
			searchPage.refresh(uploadData);
		}
	}
	
	/**
	 * Unsubscribes the callback registered in onCreateView, so PlayManager stops calling this
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		// 移除订阅播放信息
		PlayManager.getInstance().removePlayInfoChangeCallback(this);
		super.onDestroy();
	}

	/**
	 * 执行本地搜索
	 */
	public void search(String searchCondition) {
		if (failLayout != null) {
			failLayout.setVisibility(View.GONE);
		}
		if (showText != null) {
			showText.setText("");
		}

		// Resetting pageIndex sends the response down the first-page path.
		kwd = searchCondition;		
		pageIndex = 0;
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype,kwd, pageIndex);
		if (searchPage == null) {
			searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
			searchPage.setShowWaitDialogState(false);
		}
		searchPage.refresh(uploadData);

	}

	/**
	 * Empty because pull-to-refresh is switched off in onActivityCreated.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the next page for the current keyword at the current offset.
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype,kwd, pageIndex);
		searchPage.refresh(uploadData);
		
	}
	
	/**
	 * Empties only this fragment's list; entries already given to SearchActivity.listStaData are
	 * untouched.
	 */
	public void clearList(){
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		if (mData != null && listAdapter != null) {
			mData.clear();
			listAdapter.notifyDataSetChanged();
		}
		
		if (failLayout != null) {
			failLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by PlayManager when play info changes; every visible row is redrawn.
	 */
	@Override
	public void playInfoChanged() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		
	}
	
	// 播放序号变化
	@Override
	public void playIndexChanged() {
		// Only the play-index change is passed on to the adapter, rather than a full redraw.
		if (listAdapter != null) {
			listAdapter.notifyPlayIndexChanged();
		}
	}
}
