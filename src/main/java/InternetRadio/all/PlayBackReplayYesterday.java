package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.UpRadioProgramSchedulePageData;
import cn.soltetro.utils.PlayManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 回播页的"昨天"：向服务器取当前电台昨天的节目单，有回播地址的节目点击回播。
 * 换了电台才重新请求，其余的refresh只重画列表（正在播放的标记）。
 */
public class PlayBackReplayYesterday extends BaseFragment {

	// 哪一天的节目单：-1 昨天，1 明天
	protected int DAY = -1;

	private ListView listView;
	private LinearLayout failLayout;
	private TextView failText;
	private FrameLayout wait_progress;
	private PlayLiveProgramListAdapter1 mAdapter;
	private ArrayList<ProgramData> mDatas = new ArrayList<ProgramData>();
	private RadioProgramSchedulePage mPage;
	// 已请求节目单的电台id
	private String loadedChi = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_back_replay_today, null);
		listView = (ListView) view.findViewById(R.id.listView);
		failLayout = (LinearLayout) view.findViewById(R.id.failLayout);
		failText = (TextView) view.findViewById(R.id.failText1);
		wait_progress = (FrameLayout) view.findViewById(R.id.wait_progress);
		failText.setText(DAY < 0 ? "昨天暂无节目单" : "明天暂无节目单");
		mAdapter = new PlayLiveProgramListAdapter1(getActivity(), mDatas);
		mAdapter.setData(mDatas, DAY);
		listView.setAdapter(mAdapter);
		// Cleared so a rebuilt view requests again; its new adapter starts from an empty list.
		loadedChi = null;
		refresh();
		return view;
	}

	public void refresh() {
		if (listView == null) {
			return;
		}
		String chi = getChannelId();
		// Only a change of channel sends a request; a null channel id or the same channel just
		// redraws the playing mark.
		if (chi != null && !chi.equals(loadedChi)) {
			request(chi);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	// 回播(5)时电台在节目单数据里，直播时就是当前播放的电台
	private String getChannelId() {
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 5) {
			if (pm.getPlayListData() instanceof RadioDetailsPageData) {
				RadioDetailsPageData data = (RadioDetailsPageData) pm.getPlayListData();
				if (data.radio != null) {
					return data.radio.id;
				}
			}
			return null;
		}
		GeneralBaseData cur = pm.getCurPlayData();
		return cur != null ? cur.id : null;
	}

	private void request(String chi) {
		// Recorded before the reply so repeated refresh calls while loading do not request again;
		// the failure case clears it.
		loadedChi = chi;
		UpRadioProgramSchedulePageData upload = new UpRadioProgramSchedulePageData();
		upload.chi = chi;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Calendar.add rolls over month and year ends, so the first of a month minus one day gives
		// the last day of the previous month.
		calendar.add(Calendar.DATE, DAY);
		upload.dte = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
		// Carries DAY as text, "-1" or "1".
		upload.date = String.valueOf(DAY);
		wait_progress.setVisibility(View.VISIBLE);
		failLayout.setVisibility(View.GONE);
		// The page is built once with mHandler and reused; each later request passes its new
		// upload to refresh.
		if (mPage == null) {
			mPage = new RadioProgramSchedulePage(upload, mHandler, null, true);
		}
		mPage.refresh(upload);
	}

	/**
	 * Replaces the shown list with the reply. The empty notice is only turned on here, since
	 * request() already hid it.
	 */
	private void initData() {
		mDatas = mPage.getProgramList();
		mAdapter.setData(mDatas, DAY);
		if (mPage.mData != null && mPage.mData.size() > 0) {
			mAdapter.setPlayListData(mPage.mData.get(0));
		}
		if (mDatas == null || mDatas.size() <= 0) {
			failLayout.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply can arrive after the view is destroyed or the fragment detached; it is
			// dropped then.
			if (getActivity() == null || listView == null) {
				return;
			}
			switch (msg.what) {
			// 340 and 342 are both handled as a loaded schedule; 341 is the failure case.
			case 340:
			case 342:
				wait_progress.setVisibility(View.GONE);
				initData();
				break;
			case 341:
				wait_progress.setVisibility(View.GONE);
				// This text stays until the view is rebuilt, which sets the empty-day text again.
				failText.setText("数据加载失败");
				failLayout.setVisibility(View.VISIBLE);
				// 失败后下次refresh再请求
				loadedChi = null;
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Makes refresh() and late handler messages no-ops until onCreateView runs again.
		listView = null;
		super.onDestroyView();
	}
}
