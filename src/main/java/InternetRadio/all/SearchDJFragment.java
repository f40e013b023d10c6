/*
 * Runs the paged "dj" keyword search and shows its results in a pull-down list. SearchPage posts
 * each response to the Handler built in onCreateView. A first-page response replaces the rows,
 * feeds a header plus up to three results into SearchActivity.listDjData and calls haveAllsearch;
 * later pages append. addData turns results into rows of one or two items, and pageIndex holds the
 * offset sent with the next request, advancing only after a successful response. Searches start
 * from the "kwd" argument in onActivityCreated, from search() and from onLoadMore.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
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

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class SearchDJFragment extends BaseFragment implements PullDownListView.OnRefreshListioner {

	private PullDownListView mPullDownView;
	private ListView listView;
	private Search_DJ_Adapter listAdapter;
	private SearchPage searchPage;
	private Handler handler;
	private String kwd = "";
	/**
	 * Offset sent with each request; 0 means the next response is handled as a fresh first page.
	 */
	private int pageIndex = 0;	
	private final String searchtype = "dj";

	private LinearLayout failLayout;
	private TextView showText;
	private UploadSearchData uploadData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.search_fragment_layout_4_3, null);

		mPullDownView = (PullDownListView) mView.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		// The list inside the pull-down view; the adapter is attached to it in onActivityCreated.
		listView = mPullDownView.mListView;

		showText = (TextView) mView.findViewById(R.id.showText);
		failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);
		
		Bundle bundle = getArguments();
		
		if (bundle != null) {
			// The keyword may become null if the key is absent; the TextUtils.isEmpty check in
			// onActivityCreated covers that case.
			kwd = bundle.getString("kwd");
		}

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Responses can arrive after the activity has gone, so they are dropped before any
				// cast to the activity or resource lookup below.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				// Any code other than 300 is handled as a failure. Only a failed first page
				// replaces the list with the failure message; a failed load-more keeps the rows
				// already shown. In both cases load-more is switched off.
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
				// A non-zero offset means this response is a further page, so its rows are
				// appended to those already listed.
				if (pageIndex != 0) {
					mPullDownView.onLoadMoreComplete();

					addData();

					// A page at least as long as the "10" threshold may have more behind it, so
					// load-more stays on; a shorter page ends paging.
					if (searchPage.mData.size() >= CommUtils.IntegerObject("10").intValue()) {
						mPullDownView.setMore(true);
					} else {
						mPullDownView.setMore(false);
						mPullDownView.setHasMore(false);
					}

					// Advance the offset by one page, e.g. 0 → 10 → 20 over successive loads.
					pageIndex += CommUtils.IntegerObject("10").intValue();
					listAdapter.notifyDataSetChanged();
				} else {
					// A new search replaces the old rows instead of adding to them.
					mData.clear();
	 				
					 // 添加标题
					if (searchPage.mData.size() >= 1) {
						// The header carries the result count. It goes into listDjData only when
						// there are results, and before addData, so it precedes the first results
						// addData copies there.
						SearchAllHeaderData tempdata = new SearchAllHeaderData();
						tempdata.show_type = 0;
						tempdata.type = 19;
						tempdata.HowManyPigs = searchPage.mData.size();
						tempdata.name = "主持人";
						((SearchActivity)getActivity()).listDjData.add(tempdata);
					}
					
					addData();
					// 添加结束

					if (searchPage.mData.size() >= CommUtils.IntegerObject("10").intValue()) {
						mPullDownView.setMore(true);
					} else {
						mPullDownView.setMore(false);
						mPullDownView.setHasMore(false);
					}

					// No results: the no-DJ message is shown over the empty list.
					if (searchPage.mData.size() == 0) {
						failLayout.setVisibility(View.VISIBLE);
						showText.setText(getResources().getString(R.string.nosearch_dj));
					}
					
					// Advanced only after addData, because addData needs pageIndex still at 0 to
					// feed the summary list.
					pageIndex += CommUtils.IntegerObject("10").intValue();
					
					((SearchActivity) getActivity()).haveAllsearch();
					listAdapter.notifyDataSetChanged();
				}
			}
		};
		// SearchPage delivers its responses to this handler. Its own wait dialog is turned off
		// because the fragment drives the wait GIF through the activity.
		searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
		searchPage.setShowWaitDialogState(false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Load-more starts off and is switched on only when a full page arrives; pull-to-refresh
		// stays off, which is why onRefresh is empty.
		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		// The adapter keeps this same mData list, so rows added in addData appear after
		// notifyDataSetChanged.
		listAdapter = new Search_DJ_Adapter(getActivity(), mData);
		listView.setAdapter(listAdapter);

		pageIndex = 0;
		// The search starts here only when a keyword came in the arguments; otherwise it waits for
		// search().
		if (!TextUtils.isEmpty(kwd)) {
			UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype,kwd, pageIndex);
			searchPage.refresh(uploadData);	
		}

	}

	/**
	 * 执行本地搜索
	 */
	public void search(final String searchCondition) {
		// The view may not exist yet when search() is called, hence the null checks.
		if (failLayout != null) {
			failLayout.setVisibility(View.GONE);
		}
		if (showText != null) {
			showText.setText("");
		}

		((BaseFragmentActivity) getActivity()).showWaitGIF();
		// Resetting pageIndex makes the handler take the first-page path for this response.
		kwd = searchCondition;		
		pageIndex = 0;
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		// The request object is rebuilt with the same settings as in onCreateView when none exists
		// yet.
		if (searchPage == null) {
			searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
			searchPage.setShowWaitDialogState(false);
		}
		searchPage.refresh(uploadData);

	}

	/**
	 * Empty because pull-to-refresh is disabled in onActivityCreated; new searches come through
	 * search().
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the next page for the current keyword, at the offset the last successful
		// response left.
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype,kwd, pageIndex);
		searchPage.refresh(uploadData);
	}
	/**
	 * Rows for the adapter. Each inner list holds one result or, in the pairing layout, up to two.
	 */
	private ArrayList<ArrayList<GeneralBaseData>> mData = new ArrayList<ArrayList<GeneralBaseData>>();
	/**
	 * Converts the latest response in searchPage.mData into rows appended to mData. When pageIndex
	 * is 0, it also copies the first three results into SearchActivity.listDjData.
	 */
	private void addData() {
		// Example with five results in the pairing branch: rows [0,1], [2,3], [4]. With four
		// results: [0,1], [2,3]. With none, no rows are added.
		// 1,2,3第一部分数据: only the first page feeds the summary, in either layout
		for (int i = 0; i < 3 && i < searchPage.mData.size() && pageIndex == 0; i++) {
			((SearchActivity)getActivity()).listDjData.add(searchPage.mData.get(i));
		}
		// When the application's orientation flag is true, every result gets its own row;
		// otherwise results are grouped in pairs.
		if(SolteTroApplication.getScreenOrientation()){
			for (int i = 0; i < searchPage.mData.size(); i++) {
				ArrayList<GeneralBaseData> array = new ArrayList<GeneralBaseData>();
				array.add(searchPage.mData.get(i));
				mData.add(array);	
				
			}
			
		}else{
		
			ArrayList<GeneralBaseData> array = null;
			for (int i = 0; i < searchPage.mData.size(); i++) {			
				if(i == 0){
					array = new ArrayList<GeneralBaseData>();
				}			
				array.add(searchPage.mData.get(i));
	
				// An odd index closes a pair: the row is stored and a fresh list is started for
				// the next pair.
				if(i%2 == 1){
					if(i != 0){
						mData.add(array);	
					}				
		
					array = new ArrayList<GeneralBaseData>();
	
				}
				// At the last item, an even index means it had no partner, so it is stored as a
				// single-item row.
				if (i == searchPage.mData.size()-1) {
					if (i%2 ==0) {
						array = new ArrayList<GeneralBaseData>();
						array.add(searchPage.mData.get(i));
						mData.add(array);
					}	
				}
				
			}
		}
	}
	/**
	 * Empties only this fragment's rows and hides the failure layout; entries already added to
	 * SearchActivity.listDjData stay.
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
}
