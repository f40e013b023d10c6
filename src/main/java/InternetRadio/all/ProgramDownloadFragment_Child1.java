/*
 * Lists yesterday's programmes that have a playback URL for the station now playing. The list is
 * filled by an asynchronous schedule request. onCreateView inflates the download layout, init
 * binds a DownPlayBackAdapter to mDatas, and refresh sends a request dated the previous day to a
 * RadioProgramSchedulePage that reports back through mHandler. Messages 340 and 342 hide the
 * spinner and run initData, which fills mDatas and radioData, while 341 shows the failure layout.
 * init must run before refresh, because the handler uses the views and adapter that init creates.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.adapter.DownPlayBackAdapter;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.UpRadioProgramSchedulePageData;
import cn.soltetro.utils.PlayManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProgramDownloadFragment_Child1 extends BaseFragment {
	/**
	 * Filled only by initData. The adapter wraps this same list, so added items appear after
	 * notifyDataSetChanged.
	 */
	public ArrayList<ProgramData> mDatas;
	/**
	 * Station of the loaded schedule, or a placeholder named 下载电台 when the response has no first
	 * entry or no radio.
	 */
	public RadioData radioData;
	/**
	 * Created by the first refresh and reused after that, so later refreshes go through the same
	 * page object and handler.
	 */
	private RadioProgramSchedulePage radioDataYesterday;
	public DownPlayBackAdapter mAdapter;
	private FrameLayout wait_progress;
	private TextView failText; // 无数据或加载失败提示
	private LinearLayout failLayout; // 无数据或加载失败布局
	private ListView listView;
	private CheckBox select_check;

	public ProgramDownloadFragment_Child1() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_program_download_controller, null);
		init(view);
		refresh();
		return view;
	}
	
	private void refresh()
	{
		// The station id comes from the play list's radio when play type is 5, and stays unset if
		// that radio is null. Otherwise it comes from the current play data, which must be a
		// GeneralBaseData or the cast fails.
		PlayManager pm = PlayManager.getInstance();
		UpRadioProgramSchedulePageData upload = new UpRadioProgramSchedulePageData();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		if(pm.getPlayType() == 5){
			RadioDetailsPageData programListData = (RadioDetailsPageData)pm.getPlayListData();
	    	if(programListData.radio != null){
	    		upload.chi = programListData.radio.id;
	    	}
		}else{
			upload.chi = ((GeneralBaseData)pm.getCurPlayData()).id;
		}
		if (radioDataYesterday == null) {
			// Calendar.add rolls over month and year boundaries, so on the first of a month dte
			// becomes the last day of the previous month, in yyyyMMdd form.
			calendar.add(Calendar.DATE, -1);
			String time = sf.format(calendar.getTime());
			upload.dte = time;
			upload.date = "-1";
			radioDataYesterday = new RadioProgramSchedulePage(upload, mHandler, null, true);
			radioDataYesterday.refresh(upload);
		} else {
			calendar.add(Calendar.DATE, -1);
			String time = sf.format(calendar.getTime());
			upload.dte = time;
			upload.date = "-1";
			radioDataYesterday.refresh(upload);
		}
	}
	
	private void init(View mRoot)
	{
		failText = ((TextView)mRoot.findViewById(R.id.failText1));
		wait_progress = ((FrameLayout)mRoot.findViewById(R.id.wait_progress));
		// Default empty-list text, replaced by the load-failure text when message 341 arrives.
		failText.setText("昨天没有回播下载");
		listView=(ListView) mRoot.findViewById(R.id.listView); 
		// Reads a public field of the host activity, so this fragment must be attached to a
		// ProgramDownloadControlActivity before init runs.
		select_check=((ProgramDownloadControlActivity)getActivity()).select_check;
		failLayout = (LinearLayout)mRoot.findViewById(R.id.failLayout);
		mDatas=new ArrayList<ProgramData>();
		mAdapter=new DownPlayBackAdapter(mDatas, getActivity(),select_check);
		listView .setAdapter(mAdapter);
	}
	
	private void initData(){
		RadioProgramSchedulePage refreshPage = radioDataYesterday;
		ArrayList<ProgramData> cList = refreshPage.getProgramList();
		// Falls back to the placeholder station in both cases: when there is no data at all, and
		// when the first entry or its radio is null.
		if(refreshPage.mData != null && refreshPage.mData.size() > 0){
			RadioDetailsPageData rdpd = refreshPage.mData.get(0);
			if(rdpd != null && rdpd.radio != null){
				radioData = rdpd.radio;
			}else{
				radioData = new RadioData();
				radioData.name = "下载电台";
			}
		}else{
			radioData = new RadioData();
			radioData.name = "下载电台";
		}
		
		for (int i = 0; i < cList.size(); i++) {
			ProgramData programData = cList.get(i);
			if (programData != null) {
				// The equals call is made on the literal, so a null playback_url also passes and
				// is kept, and only the exact empty string is dropped.
				if (!"".equals(programData.playback_url)) {
					mDatas.add(programData);
				}
			}
		}
		
		// Shows the empty layout when nothing was kept. This code never hides it again.
		if(mDatas == null || mDatas.size() <= 0)
		{
			failLayout.setVisibility(View.VISIBLE);
		}
		mAdapter.setDataSource(mDatas);
		mAdapter.notifyDataSetChanged();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both 340 and 342 take the same path, which hides the spinner and rebuilds the list.
			case 340:
			case 342:
				wait_progress.setVisibility(View.GONE);
				initData();
				break;
			case 341:
				failText.setText("数据加载失败");
				failLayout.setVisibility(View.VISIBLE);
				wait_progress.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
