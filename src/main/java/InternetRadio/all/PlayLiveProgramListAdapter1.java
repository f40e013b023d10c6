/*
 * Binds a list of ProgramData rows for a live-radio program list in one of two modes that setData
 * selects through mDay. Mode -1 shows replayable programs, with a replay tag and a marker on the
 * program now playing. Mode 1 shows the next day's programs, with a booking tag tied to AddedTimer
 * alarms. getView inflates the mode's layout for each new row, caches its views in a
 * RaidoViewHolder tag, then fills in the time range, name and DJs. Tapping a replay row starts
 * playback, and tapping a booking row opens a confirm dialog that calls AddedTimer.Add and
 * rebinds.
 */
package InternetRadio.all;

import InternetRadio.all.alarm.AddedTimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PlayLiveProgramListAdapter1 extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	public void onClick(View v) {
	}
	/**
	 * Keeps the given list reference, but mDay stays 0 here, so setData must supply mode -1 or 1
	 * before any rows are drawn.
	 */
	public PlayLiveProgramListAdapter1(Context context, ArrayList<ProgramData> data){
		mContext = context;
		this.data = data;
	}
	/**
	 * Supplies the page data whose radio field becomes the station for alarms; the same object is
	 * handed to PlayManager when a replay row is tapped.
	 */
	public void setPlayListData(RadioDetailsPageData listData) {
		this.listData = listData;
	}
	
	@Override
	public int getCount() {
		// A null list yields an empty adapter rather than an error.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Replaced wholesale by setData, which assigns the caller's list reference.
	 */
	private ArrayList<ProgramData> data = new ArrayList<ProgramData>();
	private RadioDetailsPageData listData;
	/**
	 * Display mode: -1 for replay rows, 1 for next-day booking rows.
	 */
	private int mDay;
	/**
	 * Caches one row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	private class RaidoViewHolder {
		
		RelativeLayout mainLayout;
		TextView programName;
		TextView radioPlayTime;
		TextView authorName;
		
		TextView replayOrder;
		ImageView dj_mark;
		
		View currenPlay;
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View content = null;
				
		boolean isClickable = false;
		
		final ProgramData programData = data.get(position);
		
		final RaidoViewHolder holder;
		// The layout is picked from mDay only when a row is first inflated, and a recycled
		// convertView keeps whichever layout it was built with.
		if(convertView == null){
			holder = new RaidoViewHolder();
			switch(mDay){
			case -1:
				content = LayoutInflater.from(mContext).inflate(R.layout.item_play_live_replay, null);
				holder.mainLayout = (RelativeLayout)content.findViewById(R.id.main_id);
				holder.programName = (TextView)content.findViewById(R.id.play_live_program_name);
				holder.replayOrder = (TextView)content.findViewById(R.id.play_live_replay_order);
				holder.radioPlayTime = (TextView)content.findViewById(R.id.play_live_play_time);
				holder.authorName = (TextView)content.findViewById(R.id.play_live_play_author);
				holder.dj_mark = (ImageView)content.findViewById(R.id.play_author_img);
				holder.currenPlay = content.findViewById(R.id.vlinealbum);
				
				content.setTag(holder);
				break;
			case 1:
				content = LayoutInflater.from(mContext).inflate(R.layout.item_play_live_replay2, null);
				holder.mainLayout = (RelativeLayout)content.findViewById(R.id.main_id);
				holder.programName = (TextView)content.findViewById(R.id.play_live_program_name);
				holder.replayOrder = (TextView)content.findViewById(R.id.play_live_replay_order);
				holder.radioPlayTime = (TextView)content.findViewById(R.id.play_live_play_time);
				holder.authorName = (TextView)content.findViewById(R.id.play_live_play_author);
				holder.dj_mark = (ImageView)content.findViewById(R.id.play_author_img);
				holder.currenPlay = content.findViewById(R.id.vlinealbum);
				content.setTag(holder);
				break;
			default:
				break;
			}
			
		}else{
			content = convertView;
			holder = (RaidoViewHolder) convertView.getTag();
		}
		
		
		
		// Station used for alarm lookups is the radio in listData when present, otherwise whatever
		// PlayManager is currently playing.
		GeneralBaseData gData = listData != null && listData.radio != null ? listData.radio : PlayManager.getInstance().getCurPlayData();
		
		if(mDay == -1){
		// 回播
			if(null== programData|| "".equals(programData.playback_url)){
				holder.replayOrder.setVisibility(View.GONE);
			}else{
				holder.replayOrder.setVisibility(View.VISIBLE);
				holder.replayOrder.setTextColor(Color.WHITE);
				holder.replayOrder.setText("回播");
				holder.replayOrder.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.text_view_border_white));
			}
			ProgramData currentPlayData = null;
			if (PlayManager.getInstance().getCurPlayData() instanceof ProgramData) {
				currentPlayData = (ProgramData) PlayManager.getInstance()
						.getCurPlayData();
			}

			// A row is marked as now playing only when PlayManager's current item is a ProgramData
			// with the same id and its backDate is "-1".
			if (null != currentPlayData 
					&& null != programData
					&& programData.id.equals(currentPlayData.id) && currentPlayData.backDate.equals("-1")) {
				holder.currenPlay.setVisibility(View.VISIBLE);
			} else {
				holder.currenPlay.setVisibility(View.GONE);
			}
			
		}else if(mDay == 1){
			
			isClickable = true;
			
			// INVISIBLE rather than GONE keeps the marker's space in the booking layout.
			holder.currenPlay.setVisibility(View.INVISIBLE);
			
			// 预约
			int flag = (null == gData || null == programData) ? -1 : AddedTimer.checkAlarm(mContext, gData.id,
					programData.getNextProgramPlayTimeData().start_time,getDate(mDay));
			// Flag -1, which is also forced when the station or program is missing, and flag 1
			// show the book label, while 2 shows the booked label; any other value leaves the
			// label as the recycled row had it.
			if (flag == -1 || flag == 1) {
				holder.replayOrder.setTextColor(Color.WHITE);
				holder.replayOrder.setText("预约");
				CommUtils.setViewBackgroundResource(holder.replayOrder, R.drawable.text_view_border_angle);
			} else if (flag == 2) {
				holder.replayOrder.setTextColor(Color.WHITE);
				holder.replayOrder.setText("已预约");
				CommUtils.setViewBackgroundResource(holder.replayOrder, R.drawable.text_view_border);
			}
			
		}
		
		if (null != programData) {
			// A blank start_time leaves the time empty; otherwise it shows as start-end, for
			// example "08:00-09:00".
			if (0 >= programData.start_time.length()) {
				holder.radioPlayTime.setText("");
			} else {
				holder.radioPlayTime.setText(programData.start_time + "-"
						+ programData.end_time);
			}

			if (null != programData.name) {
				holder.programName.setText(programData.name);
			} else {
				holder.programName.setText("");
			}
			if (programData.dj != null) {
				String dj = "";
				// Each DJ name is appended with a leading space, so DJs A and B give " A B"; an
				// empty dj list gives "" but leaves the author view visible.
				for(int i = 0; i < programData.dj.size(); i++){
					dj = dj + " " + programData.dj.get(i).name;
				}
				holder.authorName.setText(dj);
				holder.authorName.setVisibility(View.VISIBLE);
			}else {
				holder.authorName.setText("");
				holder.authorName.setVisibility(View.GONE);
			}

			// The DJ icon follows the author text and is hidden when that text equals the empty
			// string.
			if ("".equals(holder.authorName.getText())) {
				holder.dj_mark.setVisibility(View.GONE);
			} else {
				holder.dj_mark.setVisibility(View.VISIBLE);
			}
		} else {
			// With no program data, the row shows a placeholder message in the time slot.
			holder.programName.setText("");
			holder.radioPlayTime.setText("暂无节目信息");
			holder.authorName.setText("");
		}

		if(mDay == -1){
			// 回播
			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Starts playback of the listData entry at this row's position, then closes
					// the fragment when the context is a NewPlayActivity.
					if (!"".equals(programData.playback_url)) {
						//回播

						PlayManager.getInstance().play(listData, position,mContext);
						if(mContext !=null){
							if(mContext instanceof NewPlayActivity){
								((NewPlayActivity)mContext).closeFragment();
							}
						}
					}
				}
			});
		}else if(mDay == 1){
			if(isClickable){
			// 预约
				holder.mainLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String str = "";
						// Re-checks the alarm at tap time so the question matches the current
						// state rather than the state at bind time; flag -1 or 1 asks to add, and
						// 2 asks to cancel.
						int flag = AddedTimer.checkAlarm(mContext, ((GeneralBaseData) gData).id, programData.getNextProgramPlayTimeData().start_time, getDate(mDay));
						if (flag == -1 || flag == 1) {
							str = "是否添加预约";
						}
						else if (flag == 2) {
							str = "是否取消预约";
						}
						if(programData != null){
							new AlertDialog.Builder(mContext).setTitle("提示")
							.setMessage(str)
							.setPositiveButton(
									R.string.Warn_Yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											
											// Passes the station name, program name, next start
											// time, station id, station url and tomorrow's date to
											// AddedTimer.Add; notifyDataSetChanged then rebinds
											// the rows so the label shows the new checkAlarm
											// result.
											AddedTimer.Add(mContext, ((GeneralBaseData) gData).name, ((ProgramData) programData).name, programData.getNextProgramPlayTimeData().start_time, ((GeneralBaseData) gData).id, ((GeneralBaseData) gData).url,
													getDate(mDay));
											notifyDataSetChanged();	
										}
									})
							.setNegativeButton(R.string.Warn_No1,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
						}
					}
				});
		
			}
		}

		
		return content;
	}
	
	/**
	 * 把数据转成秒数表示如21：00：0返回值为21*3600+0*60+0=75600
	 */
	private int computeProgramStartTime(ProgramData programData) {
		// Converts start_time "HH:mm" to seconds since midnight and ignores any seconds part, so
		// "21:30" gives 21*3600+30*60=77400; a null program or fewer than two colon-separated
		// parts give 0.
		int time = 0;
		if (null != programData) {
			String[] valueStrings = programData.start_time.split(":");
			int startHours = 0;
			int startMins = 0;
			if (valueStrings.length >= 2) {
				startHours = CommUtils.convert2int(valueStrings[0]);
				startMins = CommUtils.convert2int(valueStrings[1]);
			}
			time = startHours * 60 * 60 + startMins * 60;
		}
		return time;
	}

	/**
	 * Does the same conversion for end_time, so "23:15" gives 23*3600+15*60=83700, and a value
	 * with no colon gives 0.
	 */
	private int computeProgramEndTime(ProgramData programData) {
		int time = 0;
		if (null != programData) {
			String[] valueStrings = programData.end_time
					.split(":");
			int endHours = 0;
			int endMins = 0;
			if (valueStrings.length >= 2) {
				endHours = CommUtils.convert2int(valueStrings[0]);
				endMins = CommUtils.convert2int(valueStrings[1]);
			}
			time = endHours * 60 * 60 + endMins * 60;
		}
		return time;
	}
	
	/**
	 * Replaces the row list and the mode together; the caller must call notifyDataSetChanged for
	 * the list to redraw.
	 */
	public void setData(ArrayList<ProgramData> dataProgram,int day) {
		data = dataProgram;
		mDay = day;
	}

	/**
	 * Day 0 formats today as yyyy-MM-dd, and any other value, -1 included, gives tomorrow;
	 * Calendar.add rolls over month and year ends, so the last day of a month yields the first of
	 * the next.
	 */
	private String getDate(int day) {
		
		String dateStr;
		SimpleDateFormat formatter;
		
		if (day == 0) {
			Date date = new Date();
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			dateStr = formatter.format(date);
		} else {
			Date date = new Date();

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, 1);
			date = calendar.getTime();

			formatter = new SimpleDateFormat("yyyy-MM-dd");
			dateStr = formatter.format(date);
		}
		
		return dateStr;
	}
	
}
