package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soltetro.adapter.SearchAllAdapter;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

/**
 * 搜索结果页（extra "kwd" 为关键字）。"全部"页汇总各类结果的前几项，
 * 电台、专辑、主播、节目各页是各自的分页结果，四页同时搜索。
 */
public class SearchActivity extends BaseSecondFragmentActivity implements PlayManager.IPlayInfoChangeCallback {

	/** 各类结果页首页回来时放进的汇总数据（组头加前3项） */
	public ArrayList<GeneralBaseData> listStaData = new ArrayList<GeneralBaseData>();
	public ArrayList<GeneralBaseData> listAlmData = new ArrayList<GeneralBaseData>();
	public ArrayList<GeneralBaseData> listDjData = new ArrayList<GeneralBaseData>();
	public ArrayList<GeneralBaseData> listChaData = new ArrayList<GeneralBaseData>();

	private ArrayList<GeneralBaseData> allData = new ArrayList<GeneralBaseData>();
	private SearchAllAdapter allAdapter;
	private ListView allList;
	private LinearLayout failLayout;
	private TextView showText;
	private EditText searchEdit;
	private RadioGroup tabGroup;

	private SearchStationFragment stationFragment;
	private SearchAlbumFragment albumFragment;
	private SearchDJFragment djFragment;
	private SearchChapterFragment chapterFragment;
	private Fragment[] fragments;
	private String kwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchactivity_4);
		initTitleBar();
		initWaitGIF();
		initPlayState();
		setTitle(getString(R.string.edit_search_title));

		if (getIntent().getStringExtra("kwd") != null) {
			kwd = getIntent().getStringExtra("kwd");
		}
		initView();
		initFragments();
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
		if (!TextUtils.isEmpty(kwd)) {
			showWaitGIF();
		}
	}

	private void initView() {
		searchEdit = (EditText) findViewById(R.id.search_edit);
		ImageView searchGo = (ImageView) findViewById(R.id.search_go_Image);
		allList = (ListView) findViewById(R.id.listView);
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		showText = (TextView) findViewById(R.id.showText);
		tabGroup = (RadioGroup) findViewById(R.id.tabGroup);

		searchEdit.setText(kwd);
		searchEdit.setSelection(kwd.length());
		searchGo.setContentDescription("点击搜索");
		searchGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(searchEdit.getText().toString().trim());
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(searchEdit.getText().toString().trim());
					return true;
				}
				return false;
			}
		});

		allAdapter = new SearchAllAdapter(this, allData);
		allList.setAdapter(allAdapter);

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tabBtn1:
					showPage(1);
					break;
				case R.id.tabBtn2:
					showPage(2);
					break;
				case R.id.tabBtn3:
					showPage(3);
					break;
				case R.id.tabBtn4:
					showPage(4);
					break;
				default:
					showPage(0);
					break;
				}
			}
		});
	}

	/**
	 * 四个结果页一起加进来（隐藏），各自按 "kwd" 开始搜索
	 */
	private void initFragments() {
		Bundle args = new Bundle();
		args.putString("kwd", kwd);
		if (getSupportFragmentManager().findFragmentByTag("search0") != null) {
			stationFragment = (SearchStationFragment) getSupportFragmentManager().findFragmentByTag("search0");
			albumFragment = (SearchAlbumFragment) getSupportFragmentManager().findFragmentByTag("search1");
			djFragment = (SearchDJFragment) getSupportFragmentManager().findFragmentByTag("search2");
			chapterFragment = (SearchChapterFragment) getSupportFragmentManager().findFragmentByTag("search3");
			fragments = new Fragment[] { stationFragment, albumFragment, djFragment, chapterFragment };
			return;
		}
		stationFragment = new SearchStationFragment();
		albumFragment = new SearchAlbumFragment();
		djFragment = new SearchDJFragment();
		chapterFragment = new SearchChapterFragment();
		fragments = new Fragment[] { stationFragment, albumFragment, djFragment, chapterFragment };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i].setArguments(args);
			ft.add(R.id.contentLayout, fragments[i], "search" + i);
			ft.hide(fragments[i]);
		}
		ft.commit();
	}

	/**
	 * 0 为"全部"，1-4 为电台、专辑、主播、节目
	 */
	private void showPage(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index - 1) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		if (index == 0) {
			allList.setVisibility(View.VISIBLE);
			updateFailLayout();
		} else {
			allList.setVisibility(View.GONE);
			failLayout.setVisibility(View.GONE);
		}
	}

	private void search(String searchCondition) {
		if (TextUtils.isEmpty(searchCondition)) {
			CommUtils.showToast(this, "请输入搜索内容");
			return;
		}
		kwd = searchCondition;
		SearchFragment_Child.saveHistory(this, kwd);
		listStaData.clear();
		listAlmData.clear();
		listDjData.clear();
		listChaData.clear();
		allData.clear();
		allAdapter.notifyDataSetChanged();
		failLayout.setVisibility(View.GONE);
		showWaitGIF();
		stationFragment.clearList();
		albumFragment.clearList();
		djFragment.clearList();
		chapterFragment.clearList();
		stationFragment.search(kwd);
		albumFragment.search(kwd);
		djFragment.search(kwd);
		chapterFragment.search(kwd);
	}

	/**
	 * 某类结果的首页回来了：按 电台、专辑、主播、节目 的顺序重排"全部"页
	 */
	public void haveAllsearch() {
		allData.clear();
		allData.addAll(listStaData);
		allData.addAll(listAlmData);
		allData.addAll(listDjData);
		allData.addAll(listChaData);
		allAdapter.notifyDataSetChanged();
		hideWaitGIF();
		if (allList.getVisibility() == View.VISIBLE) {
			updateFailLayout();
		}
	}

	private void updateFailLayout() {
		if (allData.size() == 0 && !TextUtils.isEmpty(kwd)) {
			failLayout.setVisibility(View.VISIBLE);
			showText.setText(R.string.search_no_result);
		} else {
			failLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * "全部"页某组的"全部"被点：切到该类的结果页
	 */
	public void whichHeaderPress(String name) {
		int id = -1;
		if ("电台".equals(name)) {
			id = R.id.tabBtn1;
		} else if ("专辑".equals(name)) {
			id = R.id.tabBtn2;
		} else if ("DJ".equals(name)) {
			id = R.id.tabBtn3;
		} else if ("节目".equals(name)) {
			id = R.id.tabBtn4;
		}
		if (id != -1) {
			((RadioButton) findViewById(id)).setChecked(true);
		}
	}

	@Override
	public void playInfoChanged() {
		allAdapter.notifyDataSetChanged();
	}

	@Override
	public void playIndexChanged() {
		allAdapter.notifyPlayIndexChanged();
	}

	@Override
	protected void onDestroy() {
		PlayManager.getInstance().removePlayInfoChangeCallback(this);
		super.onDestroy();
	}
}
