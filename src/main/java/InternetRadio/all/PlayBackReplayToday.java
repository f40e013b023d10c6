package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

/**
 * 回播页的"今天"：当前电台今天的节目单，取自PlayManager已加载的节目单。
 * 已播的可回播，正在播的可回到直播，未播的可预约。
 */
public class PlayBackReplayToday extends BaseFragment {

	/**
	 * Built by onCreateView and nulled by nothing here, so refresh() before the view exists
	 * returns early.
	 */
	private ListView listView;
	private LinearLayout failLayout;
	private TextView failText;
	private FrameLayout wait_progress;
	private PlayLiveProgramListAdapter mAdapter;
	private ArrayList<ProgramData> mDatas = new ArrayList<ProgramData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The schedule is already loaded in PlayManager, so no spinner is shown here and no
		// request is made.
		View view = inflater.inflate(R.layout.play_back_replay_today, null);
		listView = (ListView) view.findViewById(R.id.listView);
		failLayout = (LinearLayout) view.findViewById(R.id.failLayout);
		failText = (TextView) view.findViewById(R.id.failText1);
		wait_progress = (FrameLayout) view.findViewById(R.id.wait_progress);
		wait_progress.setVisibility(View.GONE);
		failText.setText("今天暂无节目单");
		mAdapter = new PlayLiveProgramListAdapter(getActivity(), mDatas);
		// 0 matches the DAY convention of the yesterday/tomorrow pages (-1, 1), with today in
		// between.
		mAdapter.setData(mDatas, 0);
		listView.setAdapter(mAdapter);
		refresh();
		// 定位到正在播出的节目
		int index = CommUtils.getCurrentProgramIndex(mDatas);
		if (index > 0) {
			listView.setSelection(index);
		}
		return view;
	}

	/**
	 * 节目单或播放状态变化时由PlayLiveBackReplayFragment调用；视图未建时不做事
	 */
	public void refresh() {
		if (listView == null) {
			return;
		}
		RadioProgramSchedulePage page = PlayManager.getInstance().getRadioDetails(0);
		// A missing or empty schedule keeps whatever list is already shown, and the empty notice
		// then depends on that list.
		if (page != null && page.mData != null && page.mData.size() > 0) {
			mDatas = page.getProgramList();
			mAdapter.setData(mDatas, 0);
			mAdapter.setPlayListData(page.mData.get(0));
		}
		if (mDatas != null && mDatas.size() > 0) {
			failLayout.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}
}
