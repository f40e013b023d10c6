/*
 * Lists today's programmes that have a playback URL for the station now playing, leaving out the
 * one marked as the current programme. onCreateView inflates the shared download layout, init
 * binds a DownPlayBackAdapter_Taday to mDatas, and refresh sends a request dated today to a
 * RadioProgramSchedulePage. The page answers through mHandler, where messages 340 and 342 run
 * initData and 341 shows the failure text. The request and the handler depend on the views and
 * adapter that init sets up, so init must come first.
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

import cn.soltetro.adapter.DownPlayBackAdapter_Taday;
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

public class ProgramDownloadFragment_Child2 extends BaseFragment{
	 
private ListView listView;
/**
 * The adapter holds this same list, so items added in initData appear once notifyDataSetChanged
 * runs.
 */
public ArrayList<ProgramData> mDatas;
public DownPlayBackAdapter_Taday mAdapter;
private CheckBox select_check;
/**
 * Built on the first refresh and reused afterwards, so every reply reaches the same mHandler.
 */
private RadioProgramSchedulePage radioDataToday;
private TextView failText1;
private LinearLayout failLayout;
private FrameLayout wait_progress;
/**
 * Set by each successful load, either to the first entry's radio or to a placeholder named 下载电台.
 */
public RadioData radioData;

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
		PlayManager pm = PlayManager.getInstance();
		UpRadioProgramSchedulePageData upload = new UpRadioProgramSchedulePageData();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		// With play type 5 the id comes from the play list's radio, and is left unset when that
		// radio is null. Any other type casts the current play data to GeneralBaseData.
		if(pm.getPlayType() == 5){
			RadioDetailsPageData programListData = (RadioDetailsPageData)pm.getPlayListData();
	    	if(programListData.radio != null){
	    		upload.chi = programListData.radio.id;
	    	}
		}else{
			upload.chi = ((GeneralBaseData)pm.getCurPlayData()).id;
		}
		
		if (radioDataToday == null) {
			// Adding 0 days leaves the date unchanged, so dte is today in yyyyMMdd form and date
			// is 0.
			calendar.add(Calendar.DATE, 0);
			String time = sf.format(calendar.getTime());
			upload.dte = time;
			upload.date = "0";
			radioDataToday = new RadioProgramSchedulePage(upload, mHandler, null, true);
			radioDataToday.refresh(upload);
		} else {
			calendar.add(Calendar.DATE, 0);
			String time = sf.format(calendar.getTime());
			upload.dte = time;
			upload.date = "0";
			radioDataToday.refresh(upload);
		}
	}
	
	private void init(View view){
		failText1=(TextView) view.findViewById(R.id.failText1);
		wait_progress=(FrameLayout) view.findViewById(R.id.wait_progress);
		listView = (ListView) view.findViewById(R.id.listView);
		// Finds the checkbox by id in the host activity's views, so the host must be a
		// ProgramDownloadControlActivity whose layout contains select_check.
		select_check=(CheckBox) ((ProgramDownloadControlActivity)getActivity()).findViewById(R.id.select_check);
		failLayout = (LinearLayout)view.findViewById(R.id.failLayout);
		failText1.setText("今天没有回播下载");
		mDatas = new ArrayList<ProgramData>();

		mAdapter = new DownPlayBackAdapter_Taday(mDatas, getActivity(),select_check);
		listView .setAdapter(mAdapter);
	}
	
	private void initData(){
		RadioProgramSchedulePage refreshPage = radioDataToday;
		ArrayList<ProgramData> cList = refreshPage.getProgramList();
		// The placeholder station is used when the reply has no entries, or when the first entry
		// or its radio is null.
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
		// A null playback_url passes the check below, because equals is called on the literal.
		// Kept items stay in the order of getProgramList.
		for (int i = 0; i < cList.size(); i++) {
			ProgramData programData = cList.get(i);
			if (programData != null) { // 内容是否为空
				if (!"".equals(programData.playback_url)) { // 文件地址是否为空
					if(!programData.isCurProgram())//是否为当前播放节目
						mDatas.add(programData);
				}
			}
		}
		
		// Shows the empty-list layout with the no-downloads-today text when no programme survived
		// the filters.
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
			case 340:
			case 342:
				wait_progress.setVisibility(View.GONE);
				initData();
				break;
			// On failure initData is skipped, so mDatas and the adapter keep whatever they held
			// before.
			case 341:
				failText1.setText("数据加载失败");
				wait_progress.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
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
