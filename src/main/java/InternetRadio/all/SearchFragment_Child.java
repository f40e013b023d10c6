package InternetRadio.all;

import InternetRadio.all.bean.SearchListItemData;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.adapter.SearchAdapter;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PrefUtils;

import java.util.ArrayList;

/**
 * 搜索入口页（主界面标题栏的搜索按钮打开）：输入框和搜索历史。
 * 点历史或输入关键字后打开SearchActivity显示结果。
 */
public class SearchFragment_Child extends BaseSecondFragmentActivity {

	/**
	 * Preference key for the search history, stored as one string of keywords joined by "\n",
	 * newest first.
	 */
	private static final String HISTORY_KEY = "search_history";
	/**
	 * Each save writes at most this many keywords, so older ones beyond it are dropped.
	 */
	private static final int HISTORY_MAX = 10;

	private EditText searchEdit;
	private ImageView searchGo;
	private ListView listView;
	private ArrayList<SearchListItemData> hotList = new ArrayList<SearchListItemData>();
	private ArrayList<SearchListItemData> hisList = new ArrayList<SearchListItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_center_child_4);
		initTitleBar();
		setTitle(getString(R.string.edit_search_title));
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchGo = (ImageView) findViewById(R.id.search_go_Image);
		listView = (ListView) findViewById(R.id.sectionlist);

		searchGo.setContentDescription("点击搜索");
		searchGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search. Returning false leaves other
				// actions to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从结果页回来时历史可能变了
		refreshList();
	}

	private void search() {
		String kwd = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(kwd)) {
			CommUtils.showToast(this, "请输入搜索内容");
			return;
		}
		// The keyword is recorded before the results page opens, so the list is already current
		// when this page resumes.
		addHistory(kwd);
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		intent.putExtra("kwd", kwd);
		ActivityUtils.startActivity(this, intent);
	}

	private void refreshList() {
		// A fresh list each time, so the adapter built on the previous refresh keeps its own list.
		hisList = new ArrayList<SearchListItemData>();
		ArrayList<String> history = getHistory(this);
		for (int i = 0; i < history.size(); i++) {
			SearchListItemData data = new SearchListItemData();
			data.type = SearchListItemData.History;
			data.title1 = history.get(i);
			hisList.add(data);
		}
		// The adapter is rebuilt on every refresh because HeaderAdapter computes its rows only
		// once, in its constructor.
		listView.setAdapter(new HeaderAdapter(new SearchAdapter(this, hotList, hisList, this)));
	}

	public void addHistory(String kwd) {
		saveHistory(this, kwd);
		refreshList();
	}

	public void clearHistory() {
		PrefUtils.setPrefString(this, HISTORY_KEY, "");
		refreshList();
	}

	/**
	 * 搜索历史，最新的在前
	 */
	private static ArrayList<String> getHistory(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		String saved = PrefUtils.getPrefString(context, HISTORY_KEY, "");
		if (!TextUtils.isEmpty(saved)) {
			String[] items = saved.split("\n");
			for (int i = 0; i < items.length; i++) {
				// Empty pieces are skipped, so "a\n\nb" reads as [a, b].
				if (items[i].length() > 0) {
					list.add(items[i]);
				}
			}
		}
		return list;
	}

	/**
	 * 记一条搜索历史（结果页里的搜索也记），重复的移到最前，最多10条
	 */
	static void saveHistory(Context context, String kwd) {
		// "\n" is the separator, so a newline inside a keyword becomes a space: "a\nb" is stored
		// as "a b".
		kwd = kwd.replace("\n", " ").trim();
		if (kwd.length() == 0) {
			return;
		}
		ArrayList<String> list = getHistory(context);
		// A repeated keyword moves to the front: saving y into [x, y, z] gives [y, x, z].
		list.remove(kwd);
		list.add(0, kwd);
		StringBuilder sb = new StringBuilder();
		// After the insert the list can hold HISTORY_MAX + 1 entries, and the last one is not
		// written.
		for (int i = 0; i < list.size() && i < HISTORY_MAX; i++) {
			if (i > 0) {
				sb.append("\n");
			}
			sb.append(list.get(i));
		}
		PrefUtils.setPrefString(context, HISTORY_KEY, sb.toString());
	}

	/**
	 * 在每组（热门、历史）前插入SearchAdapter给出的组头
	 */
	private class HeaderAdapter extends BaseAdapter {
		private SearchAdapter mAdapter;
		// 每一行：组头为 -(数据位置+1)，数据行为数据位置
		private ArrayList<Integer> rows = new ArrayList<Integer>();

		/**
		 * Maps data positions to list rows. A header row goes in wherever the header id changes,
		 * encoded as -(i+1) so that position 0 still gets a negative value. Ids [A, A, B] give
		 * rows [-1, 0, 1, -3, 2].
		 */
		HeaderAdapter(SearchAdapter adapter) {
			mAdapter = adapter;
			// If the first item's header id is -1, that first group gets no header row.
			long lastId = -1;
			for (int i = 0; i < adapter.getCount(); i++) {
				long id = adapter.getHeaderId(i);
				if (id != lastId) {
					rows.add(-(i + 1));
					lastId = id;
				}
				rows.add(i);
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			int row = rows.get(position);
			return row >= 0 ? mAdapter.getItem(row) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// 0 is a header row and 1 is a data row. Both must stay below getViewTypeCount().
			return rows.get(position) < 0 ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row, whether header or data, can be selected through the ListView itself.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int row = rows.get(position);
			if (row < 0) {
				// Decodes -(i+1) back to i. Row -3 is the header for data position 2.
				return mAdapter.getHeaderView(-row - 1, convertView, parent);
			}
			return mAdapter.getView(row, null, parent);
		}
	}
}
