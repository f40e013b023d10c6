/*
 * Shows a paged list of hosts passed in through the intent extras. initData reads a DJListData and
 * calls refresh, which builds a DJListPage that reports back through mHandler. On success the
 * handler appends the page's entries to mData and redraws the list. On failure it shows the fail
 * layout or the footer's retry text, and clicking that text requests the next page. onDestroy
 * clears the page data and detaches the adapter.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.adapter.Classity_Adapter;
import cn.soltetro.protocol.DJListData;
import cn.soltetro.protocol.DJListPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.UpDJListData;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * 2级界面：主播列表展示。
 */
public class DJListActivity extends BaseSecondFragmentActivity {

    private TextView add_msg;
	/** 标题数据 */
	private DJListData mDJListData;
	/** 主播列表请求页 */
	private DJListPage mPage;
	/** 主播列表数据集合 */
	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();
	/**	加载更多布局	*/
	private LinearLayout moreLayout;
	/**	需要刷新的Listview	*/
	private ListView listview;
	/**	适配器	*/
	private Classity_Adapter adpater;
	/** 传入数据的键 */
	public static final String S_DATA = "DATA";
	/**	请求失败布局	*/
	private LinearLayout failLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumlist);
        // 标题栏
        initTitleBar();
        // 请求数据加载动画
        initWaitGIF();
        // 播放器需要的控件
        initPlayState();
        // initFoot must run after InitView, because it adds the footer to the listview that
        // InitView looks up.
        initData();
        InitView();
        initFoot();
         
    }
    private void initFoot(){
    		LayoutInflater inflater = LayoutInflater.from(this);
			View footView = inflater.inflate(R.layout.bottom_item_addmore, null);
			moreLayout = (LinearLayout) footView.findViewById(R.id.moreLayout);
			add_msg=(TextView) footView.findViewById(R.id.add_msg);
			//每次进入界面，都掩藏请求无返回的按钮
			moreLayout.setVisibility(View.VISIBLE);
			add_msg.setVisibility(View.GONE);
			// The footer sits after the data rows, so its position equals mData.size(); the item
			// click handler relies on this to ignore it.
			listview.addFooterView(footView);
			//请求无返回的时候，点击按钮，再次请求
			add_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//点击后，按钮消失
					add_msg.setVisibility(View.GONE);
					// Resumes paging from the last entry of the current page. For example, if that
					// entry's next_page is "3", pno becomes "3"; with no page or an empty page it
					// starts again at "1".
					UpDJListData param = new UpDJListData();
					param.tag = mDJListData.tag;
					if (mPage != null) {
						if (mPage.mData.size() > 0) {
							DjData lastData = (DjData) mPage.mData.get(mPage.mData.size() - 1);
							param.pno = lastData.next_page;
						} else {
							param.pno = "1";
						}
					} else {
						param.pno = "1";
					}
					// A page is built here only if refresh never ran; the existing page is
					// otherwise reused so its mData keeps the last-loaded entries.
					if (mPage == null){
						mPage = new DJListPage(null, param, mHandler, DJListActivity.this, false);
						mPage.setShowWaitDialogState(false);
					}
					mPage.refresh(param);
				}
			});
            
    }
	/**
	 * 初始化数据
	 */
	private void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Without extras nothing is requested and mDJListData stays null.
			mDJListData = (DJListData) b.getSerializable(S_DATA);
			// 设置页面标题
			if (!TextUtils.isEmpty(mDJListData.name)){
                        	setTitle(mDJListData.name);
			}
			else{
                        	setTitle("主播列表");
			}
			// 刷新数据
			refresh();
		}
	}
	/**
	 * 初始化Listview
	 */
	private void InitView() {
		listview = (ListView) findViewById(R.id.listview);
		failLayout=(LinearLayout) findViewById(R.id.failLayout);
		// 设置Scorll的滑动处理
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// 列表处理
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Guards against clicks on the footer row or on any position beyond the loaded
				// data.
				if (position < mData.size()) {
					GeneralBaseData data = mData.get(position);
					data.onClick(arg1);
				}
			}
		});
	}
	/**
	 * 将请求返回的数据加入列表并刷新界面
	 */
	private void initListView() {
		// mData only grows: each response is appended rather than replacing earlier pages, and
		// entries typed "more" are skipped as paging markers. For example, a page [a, b, more]
		// adds a and b.
		for (int i = 0; i < mPage.mData.size(); i++) {
			if (!mPage.mData.get(i).typeStr.equals("more")){
				mData.add(mPage.mData.get(i));
			}
		}
		if (mData.size()>0){
			failLayout.setVisibility(View.GONE);
		}else{
			failLayout.setVisibility(View.VISIBLE);
		}
		// The load-more footer shows only when some data exists and the current page ends with a
		// "more" entry.
		if (mData.size() > 0) {
			if (mPage.mData.size() > 0) {
				if (mPage.mData.get(mPage.mData.size() - 1).typeStr.equals("more")){
					moreLayout.setVisibility(View.VISIBLE);
				}else{
					moreLayout.setVisibility(View.GONE);
				}
			} else {
				moreLayout.setVisibility(View.GONE);
			}
		} else {
			moreLayout.setVisibility(View.GONE);
		}
		// The adapter is created once; later pages hand it the same growing list and notify it.
		if (adpater == null) {
			adpater = new Classity_Adapter(this,mData,false);
			listview.setAdapter(adpater);
		} else {
			adpater.setmDataList(mData);
			adpater.notifyDataSetChanged();
		}
	}

	/**
	 * 创建Handler
	 */

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (DJListActivity.this == null || DJListActivity.this.isFinishing()) {
				return;
			}
			// By the code's own comments, 250 and 252 share the success path and 251 is the
			// failure path.
			switch (msg.what) {
			// 请求成功
			case 250:
			case 252:
	            hideWaitGIF();
	            add_msg.setVisibility(View.VISIBLE);
	            // 更新UI
	            UpData();
				break;
			// 请求失败
			case 251:
				hideWaitGIF();
                // A failed request keeps rows already loaded, so the fail layout appears only when
                // nothing has loaded yet.
                if (mData.size() == 0){
                    failLayout.setVisibility(View.VISIBLE);
                } else{
                    failLayout.setVisibility(View.GONE);
                }
                if (mData.size() > 0){
                    moreLayout.setVisibility(View.VISIBLE);
                }else{
                    moreLayout.setVisibility(View.GONE);
                }
                add_msg.setVisibility(View.VISIBLE);
                break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private synchronized void UpData() {
		initListView();
	}

	/**
	 * Request the first page of data.
	 */
	public void refresh() {
		UpDJListData param = new UpDJListData();
		// Always starts from page one, using the url taken from the intent data.
		param.pno = "1";
		param.tag = mDJListData.tag;
		mPage = new DJListPage(mDJListData.url, param, mHandler, null, false);
		mPage.setShowWaitDialogState(false);
		mPage.refresh(param);
	}

	/**
	 * On Destroy and clear data.
	 */
	@Override
	protected void onDestroy() {
		clearData();
		super.onDestroy();
	}
	/**
	 * Clear data.<br>
	 * Attention set the ListView Adapter is null.
	 */
	private void clearData() {
		if (mPage != null) {
			// Only the page's entries are cleared; mData keeps its items until the activity is
			// gone.
			mPage.mData.clear();
		}
		if (adpater != null) {
			adpater.notifyDataSetChanged();
		}
		// Detaching the adapter drops the list's link to the data after the final notify.
		listview.setAdapter(null);
	}
}
