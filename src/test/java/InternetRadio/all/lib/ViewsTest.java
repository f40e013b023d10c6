package InternetRadio.all.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import InternetRadio.all.AppRun;
import InternetRadio.all.R;

import cn.soltetro.dslv.DragSortListView;
import cn.soltetro.stickylist.CustomStickyListHeadersAdapter;
import cn.soltetro.stickylist.CustomStickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The custom views' own rules (pull to refresh, sticky headers, drag to reorder). */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private static final String[] ROWS = new String[40];
	static {
		for (int i = 0; i < ROWS.length; i++) {
			ROWS[i] = "row " + i;
		}
	}

	private static Activity host(View content) {
		Activity a = AppRun.open(Activity.class, new android.content.Intent());
		a.setContentView(content);
		AppRun.run(200);
		return a;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A downward drag of dy pixels starting at (x, y), and the release. */
	private static void pull(View v, float y, float dy) {
		touch(v, MotionEvent.ACTION_DOWN, 100, y);
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, 100, y + dy);
		AppRun.run(100);
	}

	@Test
	public void pullDownListRefreshesOnAFullPullAtTheTopAndLoadsMoreAtTheEnd() {
		View page = View.inflate(org.robolectric.RuntimeEnvironment.getApplication(), R.layout.search_fragment_layout_4_2, null);
		PullDownListView pd = (PullDownListView) page.findViewById(R.id.pullDownList);
		final List<String> calls = new ArrayList<String>();
		pd.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		pd.mListView.setAdapter(new ArrayAdapter<String>(page.getContext(), android.R.layout.simple_list_item_1, ROWS));
		host(page);
		assertEquals(1, pd.mListView.getHeaderViewsCount()); // the refresh bar; rows run one ahead
		assertEquals(ROWS[0], pd.mListView.getItemAtPosition(1));
		assertEquals(PullDownListView.STATE_DONE, pd.getState());

		pull(pd, 50, 40); // too short: back to done
		assertEquals(PullDownListView.STATE_DONE, pd.getState());
		assertTrue(calls.isEmpty());
		pull(pd, 50, 600);
		assertEquals(PullDownListView.STATE_REFRESHING, pd.getState());
		assertEquals(List.of("refresh"), calls);
		pull(pd, 50, 600); // ignored while refreshing
		assertEquals(List.of("refresh"), calls);
		pd.onRefreshComplete();
		assertEquals(PullDownListView.STATE_DONE, pd.getState());

		// away from the top a pull scrolls the list, it does not refresh
		pd.mListView.setSelection(20);
		AppRun.run(100);
		pull(pd, 50, 600);
		assertEquals(PullDownListView.STATE_DONE, pd.getState());
		pd.setRefresh(false);
		pd.mListView.setSelection(0);
		AppRun.run(100);
		pull(pd, 50, 600);
		assertEquals(List.of("refresh"), calls);

		// load more: only while setMore(true) and setHasMore(true), once until complete
		pd.mListView.setSelection(ROWS.length);
		AppRun.run(100);
		assertEquals(List.of("refresh"), calls);
		pd.setMore(true);
		pd.mListView.setSelection(ROWS.length - 1);
		AppRun.run(100);
		pd.mListView.setSelection(ROWS.length);
		AppRun.run(100);
		assertEquals(List.of("refresh", "more"), calls);
		assertTrue(pd.isLoadMoreShown());
		pd.mListView.setSelection(ROWS.length - 1);
		AppRun.run(100);
		assertEquals(List.of("refresh", "more"), calls);
		pd.onLoadMoreComplete();
		page.findViewById(R.id.footView).performClick();
		assertEquals(List.of("refresh", "more", "more"), calls);
		pd.onLoadMoreComplete();
		pd.setHasMore(false);
		assertEquals(View.GONE, page.findViewById(R.id.footView).getVisibility());
		page.findViewById(R.id.footView).performClick();
		assertEquals(3, calls.size());
	}

	/** Rows 0-9 in section "A", 10-19 in "B", 20-39 in "C". */
	private static class Sections extends BaseAdapter implements CustomStickyListHeadersAdapter {
		public int getCount() {
			return ROWS.length;
		}

		public Object getItem(int p) {
			return ROWS[p];
		}

		public long getItemId(int p) {
			return p;
		}

		public View getView(int p, View convert, ViewGroup parent) {
			TextView t = new TextView(parent.getContext());
			t.setText(ROWS[p]);
			t.setHeight(60);
			return t;
		}

		public long getHeaderId(int p) {
			return Math.min(p / 10, 2);
		}

		public View getHeaderView(int p, View convert, ViewGroup parent) {
			TextView t = convert instanceof TextView ? (TextView) convert : new TextView(parent.getContext());
			t.setText("section " + (char) ('A' + getHeaderId(p)));
			t.setHeight(40);
			return t;
		}
	}

	/** The header pinned over the list (the list's shown sibling), or null. */
	private static TextView pinned(CustomStickyListHeadersListView v) {
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) != v.mList && v.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (TextView) v.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void stickyListPinsTheTopRowsSectionHeaderAndTheNextSectionPushesItUp() {
		CustomStickyListHeadersListView v = new CustomStickyListHeadersListView(org.robolectric.RuntimeEnvironment.getApplication());
		TextView top = new TextView(v.getContext());
		top.setText("list header");
		v.addHeaderView(top);
		v.setAdapter(new Sections());
		final List<Integer> clicked = new ArrayList<Integer>();
		v.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
		host(v);
		assertNull(pinned(v)); // the list's own header is at the top

		v.mList.setSelection(1 + 12); // row 12 at the top
		AppRun.run(100);
		assertEquals("section B", pinned(v).getText().toString());
		assertEquals(0f, pinned(v).getTranslationY(), 0.01f);
		v.mList.setSelectionFromTop(1 + 9, 0); // row 9 (last of A) at the top, row 10 just below
		AppRun.run(100);
		assertEquals("section A", pinned(v).getText().toString());
		v.mList.setSelectionFromTop(1 + 9, -40); // row 10 now reaches into the header
		AppRun.run(100);
		assertEquals("section A", pinned(v).getText().toString());
		assertTrue(pinned(v).getTranslationY() < 0);
		v.mList.setSelection(1 + 25);
		AppRun.run(100);
		assertEquals("section C", pinned(v).getText().toString());

		v.mList.performItemClick(v.mList.getChildAt(0), 1 + 25, 25);
		assertEquals(List.of(25), clicked); // adapter positions
		v.mList.setSelection(0);
		AppRun.run(100);
		assertNull(pinned(v));
	}

	/** Drags the row at list position `from` by (x) onto the row at list position `to`. */
	private static void drag(DragSortListView lv, float x, int from, int to) {
		View row = lv.getChildAt(from - lv.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		float y2 = y + (to - from) * row.getHeight();
		touch(lv, MotionEvent.ACTION_DOWN, x, y);
		touch(lv, MotionEvent.ACTION_MOVE, x, (y + y2) / 2);
		touch(lv, MotionEvent.ACTION_MOVE, x, y2);
		touch(lv, MotionEvent.ACTION_UP, x, y2);
		AppRun.run(100);
	}

	@Test
	public void dragSortListDropsByTheHandleWithAdapterPositions() {
		ViewGroup page = (ViewGroup) View.inflate(org.robolectric.RuntimeEnvironment.getApplication(), R.layout.collection_center_child_3, null);
		DragSortListView lv = (DragSortListView) page.findViewById(R.id.channel_list);
		TextView header = new TextView(page.getContext());
		header.setText("header");
		header.setHeight(30);
		lv.addHeaderView(header);
		lv.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 6;
			}

			public Object getItem(int p) {
				return ROWS[p];
			}

			public long getItemId(int p) {
				return p;
			}

			public View getView(int p, View convert, ViewGroup parent) {
				LinearLayout row = new LinearLayout(parent.getContext());
				TextView t = new TextView(parent.getContext());
				t.setText(ROWS[p]);
				row.addView(t, new LinearLayout.LayoutParams(0, 40, 1));
				ImageView handle = new ImageView(parent.getContext());
				handle.setId(R.id.drag_list_item_image);
				row.addView(handle, new LinearLayout.LayoutParams(40, 40));
				return row;
			}
		});
		final List<String> drops = new ArrayList<String>();
		lv.setDropListener((from, to) -> drops.add(from + ">" + to));
		host(page);
		float handleX = lv.getWidth() - 20;

		drag(lv, handleX, 1, 4); // row 0 down onto row 3
		drag(lv, handleX, 6, 2); // row 5 up onto row 1
		drag(lv, handleX, 3, 3); // dropped where it was: nothing to tell
		drag(lv, handleX, 2, 0); // onto the list's header: the first row
		drag(lv, 20, 1, 4); // not by the handle
		lv.setDragEnabled(false);
		drag(lv, handleX, 1, 4);
		assertEquals(List.of("0>3", "5>1", "1>0"), drops);
	}
}
