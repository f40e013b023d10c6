/*
 * Runs chapter searches for SearchActivity and pages the results into a pull-down list. A request
 * goes through SearchPage with offset pageIndex, from the "kwd" argument, search() or onLoadMore.
 * Its reply comes back on handler, which reads searchPage.mData, updates mData behind the adapter
 * and moves the offset on. A first page also puts a header and up to three items into
 * SearchActivity.listChaData. Views, handler and SearchPage come from onCreateView, and the
 * adapter and first request from onActivityCreated.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.adapter.Classity_Adapter;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetCtr;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.protocol.UploadgetCTR;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class SearchChapterFragment extends BaseFragment implements PullDownListView.OnRefreshListioner {

	private UploadSearchData uploadData;
	private PullDownListView mPullDownView;
	private ListView listView;
	private TextView showText;
	private LinearLayout failLayout;
	private final String searchtype = "chapter";				//类型
	private String kwd = "";									//关键字
	/**
	 * Offset of the next request. 0 marks a first page, and each successful reply adds the page
	 * size.
	 */
	private int pageIndex = 0;									//页数
	
	private Handler handler;
	
	/**
	 * Rows behind listAdapter, replaced on a first page, appended on load-more and emptied by
	 * clearList or a failed first page.
	 */
	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();	
	private Classity_Adapter listAdapter;
	private SearchPage searchPage;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.search_fragment_layout_4_2, null);

		mPullDownView = (PullDownListView)mView.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		listView = mPullDownView.mListView;
		showText = (TextView)mView.findViewById(R.id.showText);
		failLayout = (LinearLayout)mView.findViewById(R.id.failLayout);
		
		Bundle bundle = getArguments();
		if(null != bundle){
			kwd = bundle.getString("kwd");
		}
		
		handler = new Handler(){
			public void handleMessage(Message msg){
				// Skips replies that arrive after the fragment is detached or its activity is
				// finishing, since the casts and getResources() below need a live activity.
				if(getActivity() == null 
						|| getActivity().isFinishing()){
					return;
				}
				
				// 300 is success, and any other what is failure.
				if(msg.what == 300){	
					LogUtils.DebugLog("station搜索成功");
					// A nonzero offset means a load-more reply: append the rows and leave
					// listChaData alone.
					if(pageIndex != 0){
						mPullDownView.onLoadMoreComplete();
						for (int i = 0; i < searchPage.mData.size(); i++) {
							mData.add(searchPage.mData.get(i));
						}
						// A short page turns load-more off until a new search. A full page keeps it on.
						if(searchPage.mData.size() >= CommUtils.IntegerObject("10")){
							mPullDownView.setMore(true);
						}
						else{
							mPullDownView.setMore(false);
							mPullDownView.setHasMore(false);
						}
						// Example: if IntegerObject("10") yields 10, the offset goes 10 to 20
						// after this reply, whether it held 10 items or fewer.
						pageIndex = pageIndex + CommUtils.IntegerObject("10");
						listAdapter.notifyDataSetChanged();
						return;
					}
					// A first page replaces whatever an earlier keyword left in the list.
					mData.clear();
					
					//可以显示栏目头
					if(searchPage.mData.size() >= 1){
						// Header row for SearchActivity's combined list, with the chapter count in
						// HowManyPigs. It is added only when results exist.
						SearchAllHeaderData tempdata = new SearchAllHeaderData();
						tempdata.show_type = 0;
						tempdata.type=19;
						tempdata.HowManyPigs = searchPage.mData.size();
						tempdata.name = "节目";
						((SearchActivity)getActivity()).listChaData.add(tempdata);
					}
					
					for (int i = 0; i < searchPage.mData.size(); i++) {
						mData.add(searchPage.mData.get(i));
						// listChaData gets at most three chapters, while mData gets every chapter.
						if(i<3){
							((SearchActivity)getActivity()).listChaData.add(searchPage.mData.get(i));
						}
					}
					if(searchPage.mData.size() >= CommUtils.IntegerObject("10")){
						mPullDownView.setMore(true);
					}
					else{
						mPullDownView.setMore(false);
						mPullDownView.setHasMore(false);
					}
					
					//无更多数据显示
					if (searchPage.mData.size() == 0) {
						failLayout.setVisibility(View.VISIBLE);
						showText.setText(getResources().getString(R.string.nosearch_chapter));
					}
					
					// The offset moves on even for an empty first page.
					pageIndex = pageIndex + CommUtils.IntegerObject("10");
					((SearchActivity)getActivity()).haveAllsearch();
					listAdapter.notifyDataSetChanged();	
				}
				else{
					// A failed first page clears the list and shows the failure text. A failed
					// load-more leaves the rows in place and only stops the footer.
					if(pageIndex==0){
						((BaseFragmentActivity)getActivity()).hideWaitGIF();
						failLayout.setVisibility(View.VISIBLE);
						showText.setText(getResources().getString(R.string.search_fail));
						mData.clear();
						listAdapter.notifyDataSetChanged();	
					}
					mPullDownView.onLoadMoreComplete();	
					mPullDownView.setMore(false);					 
					LogUtils.DebugLog("station搜索失败");
				}
			}
		};
		
		searchPage = new SearchPage(handler, (BaseFragmentActivity)this.getActivity());
		searchPage.setShowWaitDialogState(false);
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		// The adapter shares mData, so handler changes show after notifyDataSetChanged. It exists
		// before the first request below is sent.
		listAdapter = new Classity_Adapter(getActivity(), mData, false);		
		listView.setAdapter(listAdapter);
		
		pageIndex = 0;
		// Searches at once only when the argument gave a keyword.
		if (!TextUtils.isEmpty(kwd)) {
			UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
			searchPage.refresh(uploadData);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is one ahead of the mData index. After the item's own click, a
				// click record with type "chapter" and location "SS_" plus the index is sent, then
				// the list is redrawn.
				mData.get(arg2 - 1).onClick(getView());	
				
				UploadgetCTR uploadgetcrt = new UploadgetCTR();
				uploadgetcrt.loc = "SS" + "_" + (arg2-1);
				uploadgetcrt.rid = mData.get(arg2-1).id;
				uploadgetcrt.rtp = searchtype;
				uploadgetcrt.tid = "SS";
				GetCtr mPage = new GetCtr(uploadgetcrt, (BaseFragmentActivity)getActivity());
				mPage.refresh(uploadgetcrt);
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	//被activity调用在fragment做搜索
	public void search(String searchCondition){
		if(failLayout!=null)
			failLayout.setVisibility(View.GONE);
		if(showText!=null)
			showText.setText("");
		((BaseFragmentActivity)getActivity()).showWaitGIF();
		// The new keyword and a zero offset make the reply replace the old rows.
		kwd = searchCondition;
		pageIndex=0;
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		// Builds a SearchPage if search() comes before onCreateView has made one.
		if (searchPage == null) {
			searchPage = new SearchPage(handler, (BaseFragmentActivity)this.getActivity());
			searchPage.setShowWaitDialogState(false);
		}
		searchPage.refresh(uploadData);
	}
	
	/**
	 * Refresh is disabled in onActivityCreated, so this stays empty.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the page at the current offset, and its reply takes the append branch.
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
	}

	public void clearList(){
		// Acts only while the activity is alive. The null checks cover a call before the views or
		// adapter exist.
		if(getActivity() != null && !getActivity().isFinishing()){
			if(mData != null && listAdapter != null){
				mData.clear();
				listAdapter.notifyDataSetChanged();
			}
			if(failLayout != null){
				failLayout.setVisibility(View.GONE);
			}
		}
	}

}
