/*
 * Lets the user pick a station for an alarm: it loads the full station list, shows it in a
 * ListView, filters it as the user types, and on a tap passes the chosen item to AddedTimer,
 * refreshes SetAlarm's label and closes. A logged-in user's favourites are synced first through
 * CommUtils, and radioHandler then creates GetRadio; otherwise GetRadio is created at once. The
 * full list arrives in mHandler as message 1 and is kept in AllRadio, while gSearchItems holds the
 * filtered subset. Whether gSearchItems is non-empty decides both what is shown and how a tapped
 * row is resolved. onDestroy nulls both lists, which is why most code null-checks them.
 */
package InternetRadio.all.alarm;

import InternetRadio.all.R;
import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.soltetro.adapter.Adapter_Search;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetRadio;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SelectRadio extends BaseSecondFragmentActivity{
	private SecondActivityTitleFragment fragment;

	private ListView listView;// 显示所有频道
	private EditText textSearch;// 搜索框
	private RelativeLayout failLayout;// 服务器连接失败布局
	private Adapter_Search adpater_recommend;// 显示频道的适配器

	/**
	 * Emptied before each new search and whenever the keyword is cleared, so it is non-empty only
	 * while the list is showing it.
	 */
	private ArrayList<CollectionBean> gSearchItems = new ArrayList<CollectionBean>();// 搜索结果
	/**
	 * Replaced as a whole by mHandler's message 1, not filled in place.
	 */
	private ArrayList<CollectionBean> AllRadio = new ArrayList<CollectionBean>();// 所有电台
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.view_search_result);
		initWaitGIF();
		initView();
	}


	/**
	 * 初始化控件、界面
	 * 已登录时先同步收藏，否则直接加载电台数据
	 */
	private void initView() {
		
		fragment = (SecondActivityTitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText(getString(R.string.please_set_timing_channels));
		listView = (ListView) findViewById(R.id.ListChannels);
		textSearch = (EditText) findViewById(R.id.search_key_id);
		failLayout = (RelativeLayout) findViewById(R.id.failLayout);

		adpater_recommend = new Adapter_Search(SelectRadio.this);
		textSearch.addTextChangedListener(textWatcher);
		
		// radioHandler is registered before startSync so that the sync's reply of 6 or 9 reaches
		// this screen and goes on to load the station list.
		if (UserManager.getInstance().isLogin()) {
			CommUtils.SetFavorateHandler(radioHandler);
			startSync();
		}else{
			// There is no sync to wait for, so the wait indicator is hidden at once and GetRadio
			// is given mHandler, where message 1 with the list is handled.
			hideWaitGIF();
			GetRadio gr = new GetRadio(mHandler,SelectRadio.this);
		}
		ClickListener();//设置点击事件的监听
	}

	/**
	 *	开启同步
	 */
	public void startSync(){
		CommUtils.SyncCheck(this);		
	}

	// 点击事件的监听
	private void ClickListener() {
		View.OnTouchListener onTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (v.getId()) {
				case R.id.BtnBack:// 返回按钮
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						CommUtils.setViewBackgroundResource(v, R.drawable.playbutton_ground);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						CommUtils.setViewBackgroundResource(v, R.drawable.background);
					}
					break;
				}
				return false;
			}
		};

		// 频道列表的单击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position is read from gSearchItems when it has entries and from
				// AllRadio otherwise, which matches the screen because search shows gSearchItems
				// only when it is non-empty. Example: with 3 matches shown, tapping row 2 picks
				// gSearchItems.get(2). If both lists are empty, nothing is passed, but the label
				// is still refreshed and the screen closed.
				if(gSearchItems != null || AllRadio != null){//有至少一个数据源
					if (gSearchItems != null && gSearchItems.size() > 0){
						AddedTimer.setData(SelectRadio.this, gSearchItems.get(arg2));
					}else if (AllRadio != null && AllRadio.size() > 0){
						AddedTimer.setData(SelectRadio.this, AllRadio.get(arg2));
					}
					SetAlarm.updateLabelItem();
		        	ActivityUtils.finishActivity(SelectRadio.this);
				}
			}
		});

		// 设置listView滑动事件监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动ListView的时候也隐藏软键盘
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (null != inputMethodManager && null != SelectRadio.this.getCurrentFocus()) {
						inputMethodManager.hideSoftInputFromWindow(SelectRadio.this.getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		
		listView.setOnTouchListener(this);
	}

	// 在listview上显示结果
	private void DisplayResult(ArrayList<CollectionBean> data) {
		// Null means the list was dropped in onDestroy or mHandler got none, and the adapter keeps
		// its old rows.
		if (data == null) {
			return;
		}
		if (data.size() < 1) {
			failLayout.setVisibility(View.GONE);
		}

		adpater_recommend.setData(data);
		listView.setAdapter(adpater_recommend);
		// 通知ListView数据变化了
		adpater_recommend.notifyDataSetChanged();
	}

	// 统计搜索结果的展示
	private void StatisticNumber() {
		fragment.setTitleText(getString(R.string.channels_search) + "("
				+ getString(R.string.search_number) + gSearchItems.size() + ")");
	}

	// 没有找到对应频道
	private void NoFound() {
		fragment.setTitleText(getString(R.string.no_found_input));
		LogUtils.ShowToast(this, getString(R.string.no_found_retry), Toast.LENGTH_LONG);
	}

	@Override
	protected void onDestroy() {
		LogUtils.DebugLog("查询销毁");
		gSearchItems = null;
		AllRadio = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int initeFrontBank,
				int initeBehindBank, int afterFrontBank) {
			String strSearch = s.toString().toLowerCase();
			strSearch = CommUtils.TrimString(strSearch);
			// The keyword is already lowercased and trimmed here, which getResult relies on. An
			// empty keyword restores the full list and also calls NoFound, so the not-found title
			// and toast appear too.
			if (strSearch.equals("") || strSearch.equals(" ")) {
				// 关键字清空后列表显示所有电台，旧的搜索结果不再有效
				if (gSearchItems != null) {
					gSearchItems.clear();
				}
				DisplayResult(AllRadio);
				NoFound();
			} else if (!(strSearch.equals(""))) {// 搜索输入框内容不为空
				LogUtils.DebugLog("查询关键字：" + strSearch);
				SearchFile(strSearch);
			}
		}// 实现边输入边模糊搜索

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	};

	// 开始查询文件结果
	private void SearchFile(String kwd) {
		// 获取搜索结果
		getResult(CommUtils.TrimString(kwd));
		// With no match the full list is shown instead, together with the not-found title and
		// toast rather than a count.
		if (gSearchItems != null && gSearchItems.size() > 0) {
			StatisticNumber();
			DisplayResult(gSearchItems);
		} else {
			DisplayResult(AllRadio);
			NoFound();
		}

	}

	
	/**
	 * Rebuilds gSearchItems by case-insensitive substring match against each station's trimmed
	 * ChannelName, ChannelEnName and FMChannelName; strSearch must already be lowercase. Example:
	 * "fm" matches a ChannelName of "Music FM" once that name is lowercased. A null or empty
	 * AllRadio leaves no results.
	 */
	public void getResult(String strSearch) {
		if (gSearchItems != null && gSearchItems.size() > 0) {// 清空上次的搜索结果
			gSearchItems.clear();
			adpater_recommend.notifyDataSetChanged();
		}

		if (AllRadio != null && AllRadio.size() > 0) {
			for (int i = 0; i < AllRadio.size(); i++) {
				if ((CommUtils.TrimString(AllRadio.get(i).ChannelName).toLowerCase().indexOf(strSearch) >= 0)
						|| (CommUtils.TrimString(AllRadio.get(i).ChannelEnName).toLowerCase().indexOf(strSearch) >= 0)
						|| (CommUtils.TrimString(AllRadio.get(i).FMChannelName).toLowerCase().indexOf(strSearch) >= 0)) {

					gSearchItems.add(AllRadio.get(i));
				}
			}
		}
	}


	public Handler mHandler = new Handler() {// 接收子线程传递过来的数据
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:// 收到所有电台数据
				AllRadio = (ArrayList<CollectionBean>)msg.obj;
				// A null list leaves AllRadio null and the wait indicator still showing.
				if (AllRadio == null){
					break;
				}
				LogUtils.DebugLog("所有电台准备完毕 ：" + AllRadio.size());
				hideWaitGIF();
				DisplayResult(AllRadio);//把所有的电台加载
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public Handler radioHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is finishing, no new GetRadio is created for a closing screen.
			if (isFinishing()){
				return;
			}
			switch (msg.what) {
				// A finished sync (6) and a network error (9) both go on to load the list, so a
				// failed sync still lets the user choose.
				case 6://收到所有的频道列表
					hideWaitGIF();
					GetRadio gr = new GetRadio(mHandler,SelectRadio.this);
					break;
				case 9://网络错误
					hideWaitGIF();
					GetRadio gr1 = new GetRadio(mHandler,SelectRadio.this);
					break;
			}
			super.handleMessage(msg);
		}
	};

}
