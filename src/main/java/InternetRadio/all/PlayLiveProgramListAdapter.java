/*
 * Binds a station's program schedule to a list, giving each row one of three layouts by comparing
 * its start and end times with the current time: past rows can replay, the current row is live,
 * and later rows can be reserved as alarms. getItemViewType picks the category, and getView
 * inflates or reuses the matching row, fills its labels and sets the click action. Rows use the
 * station record from setPlayListData when one is present, otherwise the item PlayManager is
 * playing. setData swaps in a new program list and a day offset, and getDate turns that offset
 * into the date that alarm lookups and new alarms use.
 */
package InternetRadio.all;

import InternetRadio.all.alarm.AddedTimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The adapter's own onClick is empty; each row gets its own listener in getView instead.
 */
public class PlayLiveProgramListAdapter extends BaseAdapter implements OnClickListener{

	/**
	 * Holds the rows. It may be null, in which case getCount reports zero rows.
	 */
	private ArrayList<ProgramData> data = new ArrayList<ProgramData>();
	/**
	 * Station details page data. Replay clicks pass it to PlayManager, and live clicks take its
	 * radio entry.
	 */
	private RadioDetailsPageData listData;
	private Context mContext;
	/**
	 * A day offset from setData that is used only by getDate: zero means today, and any other
	 * value means tomorrow.
	 */
	private int mDay;

	public PlayLiveProgramListAdapter(Context context,
			ArrayList<ProgramData> data) {
		mContext = context;
		this.data = data;
	}

	public void setPlayListData(RadioDetailsPageData data){
		this.listData = data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ProgramData, so callers must index the data
		// list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Category 1 is a program airing now, 0 is one whose time is past, and 2 is everything
		// else. If either time fails to parse, the row falls back to 0.
		ProgramData programData = data.get(position);
		int type = 0;
		try {
			if (CommUtils.isCurrentTimeBetween( programData.start_time, programData.end_time)) {
				type = 1;
			}else if(CommUtils.isCurrentTimeAfter(programData.start_time, programData.end_time)){
				type = 0;
			}else{
				type = 2;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of categories getItemViewType returns, so the list only
		// recycles a view into a row of the same layout.
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View content = null;
		RaidoViewHolder holder = null;
		boolean isClickable=false;
		int type = getItemViewType(position);
		final ProgramData programData = data.get(position);
		// The three layouts share the same view ids, so one holder shape fits all of them. A
		// reused view keeps the holder that was stored in its tag.
		if (convertView == null) {
			holder = new RaidoViewHolder();
			switch (type) {
			case 0:
				content = LayoutInflater.from(mContext).inflate(R.layout.item_play_live_replay, null);
				holder.mainLayout = (RelativeLayout)content.findViewById(R.id.main_id);
				holder.programName = (TextView) content.findViewById(R.id.play_live_program_name);
				holder.replayOrder = (TextView) content.findViewById(R.id.play_live_replay_order);
				holder.radioPlayTime = (TextView) content.findViewById(R.id.play_live_play_time);
				holder.authorName = (TextView) content.findViewById(R.id.play_live_play_author);
				holder.dj_mark  = (ImageView)content.findViewById(R.id.play_author_img);
				holder.currenPlay = content.findViewById(R.id.vlinealbum);
				content.setTag(holder);
				break;
			case 1:
				content = LayoutInflater.from(mContext).inflate(R.layout.item_play_live_replay1, null);
				holder.mainLayout = (RelativeLayout)content.findViewById(R.id.main_id);
				holder.programName = (TextView) content.findViewById(R.id.play_live_program_name);
				holder.replayOrder = (TextView) content.findViewById(R.id.play_live_replay_order);
				holder.radioPlayTime = (TextView) content.findViewById(R.id.play_live_play_time);
				holder.authorName = (TextView) content.findViewById(R.id.play_live_play_author);
				holder.dj_mark  = (ImageView)content.findViewById(R.id.play_author_img);
				holder.currenPlay = content.findViewById(R.id.vlinealbum);
				content.setTag(holder);
				break;
			case 2:
				content = LayoutInflater.from(mContext).inflate(R.layout.item_play_live_replay2, null);
				holder.mainLayout = (RelativeLayout)content.findViewById(R.id.main_id);
				holder.programName = (TextView) content.findViewById(R.id.play_live_program_name);
				holder.replayOrder = (TextView) content.findViewById(R.id.play_live_replay_order);
				holder.radioPlayTime = (TextView) content.findViewById(R.id.play_live_play_time);
				holder.authorName = (TextView) content.findViewById(R.id.play_live_play_author);
				holder.dj_mark  = (ImageView)content.findViewById(R.id.play_author_img);
				holder.currenPlay = content.findViewById(R.id.vlinealbum);
				content.setTag(holder);
				break;

			default:
				break;
			}
		} else {
			content = convertView;
			holder = (RaidoViewHolder)convertView.getTag();
		}
		
		// Station used for alarm lookups and reservations: the station from setPlayListData when
		// present, otherwise PlayManager's current item.
		GeneralBaseData gData = listData != null && listData.radio != null ? listData.radio : PlayManager.getInstance().getCurPlayData();
		if (type == 1) {//直播
			holder.replayOrder.setText("直播");
			PlayManager pm = PlayManager.getInstance();
			// The play-position marker depends on PlayManager's play type. With type 1 the live
			// row is marked. With type 5 it is marked only if the playing item has the same,
			// non-empty playback URL.
			if(pm.getPlayType()==1){
				if(holder.currenPlay != null) {
					holder.currenPlay.setVisibility(View.VISIBLE);
				}
			}else if(pm.getPlayType()==5){
				ProgramData data = (ProgramData )pm.getCurPlayData();
				if (data.playback_url.equals(programData.playback_url) && !data.playback_url.equals("")) {
					if(holder.currenPlay != null) {
						holder.currenPlay.setVisibility(View.VISIBLE);
					}												
				}else {
					if(holder.currenPlay != null) {
						holder.currenPlay.setVisibility(View.INVISIBLE);
					}
				}
			}else{
				if(holder.currenPlay != null) {
					holder.currenPlay.setVisibility(View.INVISIBLE);
				}	
			}
		}else if(type == 2){
			isClickable = true;
			holder.currenPlay.setVisibility(View.INVISIBLE);
			// Looks up an alarm for this station at the start time of the program's next airing on
			// the selected date. Flags -1 and 1 show the reserve label, and 2 shows the reserved
			// label. Any other flag leaves whatever label the recycled view already had.
			int flag = AddedTimer.checkAlarm(mContext,gData.id,programData.getNextProgramPlayTimeData().start_time,getDate(mDay));			
			if(flag==-1||flag==1){//去预约状态
				holder.replayOrder.setTextColor(Color.WHITE);
				holder.replayOrder.setText("预约");
				CommUtils.setViewBackgroundResource(holder.replayOrder, R.drawable.text_view_border_angle);			
			}else if(flag==2){//已预约
				holder.replayOrder.setTextColor(Color.WHITE);
				holder.replayOrder.setText("已预约");
				CommUtils.setViewBackgroundResource(holder.replayOrder,R.drawable.text_view_border);
			}
		}else{
			PlayManager pm = PlayManager.getInstance();
			// The replay label shows only when the program has a non-empty playback URL. Otherwise
			// it is removed from the layout entirely.
			if(programData != null && !"".equals(programData.playback_url)){
				holder.replayOrder.setVisibility(View.VISIBLE);
				holder.replayOrder.setText("回播");
				holder.replayOrder.setTextColor(Color.WHITE);
				holder.replayOrder.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.text_view_border_white));
			}else{
				holder.replayOrder.setVisibility(View.GONE);
			}
			if(pm.getPlayType()==5)
			{
				ProgramData data = (ProgramData )pm.getCurPlayData();
				// In play type 5, a past row is marked as playing only when its id matches the
				// playing item and that item's backDate is "0".
				if(data!=null && data.id.equals(programData.id) && data.backDate.equals("0")){
					holder.currenPlay.setVisibility(View.VISIBLE);
				}else{
					holder.currenPlay.setVisibility(View.GONE);
				}
			}else{
				holder.currenPlay.setVisibility(View.INVISIBLE);
			}
		}
		if (programData != null) {
			// A program with start "08:00" and end "09:00" shows "08:00-09:00". An empty start
			// time blanks the field, whatever the end time is.
			if (programData.start_time.length() <=0) {
				holder.radioPlayTime.setText("");
			}else {
				holder.radioPlayTime.setText(programData.start_time + "-"+programData.end_time);					
			}
			if (programData.name != null) {
				holder.programName.setText(programData.name);		
			}else {
				holder.programName.setText("");					
			}
			if (programData.dj != null ) {
				String dj = "";
				// Each DJ name gets a leading space, so DJs A and B give " A B". An empty DJ list
				// yields an empty string, which is still shown.
				for (int i = 0; i<programData.dj.size(); i++) {						
					dj += " " + ((DjData) programData.dj.get(i)).name;
				}
				holder.authorName.setText(dj);
				holder.authorName.setVisibility(View.VISIBLE);
			}else {
				holder.authorName.setText("");
				holder.authorName.setVisibility(View.GONE);
			}
			// The DJ icon is hidden whenever no author text was set, so it never appears beside a
			// blank name.
			if ("".equals(holder.authorName.getText())) {
				holder.dj_mark.setVisibility(View.GONE);
			}else {
				holder.dj_mark.setVisibility(View.VISIBLE);
			}
		}else {
			holder.programName.setText("");
			holder.radioPlayTime.setText("暂无节目信息");
			holder.authorName.setText("");						
		}	

		// Listeners are reassigned on every bind because a recycled row would otherwise keep the
		// previous program's action.
		if(type==0){
			holder.mainLayout.setOnClickListener(new OnClickListener() {						
				@Override
				public void onClick(View arg0) {
					if(programData != null && !"".equals(programData.playback_url)){
						// Plays the station's list starting at this row's position. It then closes
						// the fragment when hosted by NewPlayActivity.
						PlayManager.getInstance().play(listData, position, mContext);
						if(mContext != null && mContext instanceof NewPlayActivity){
							((NewPlayActivity)mContext).closeFragment();
						}
					}
				}
			});
		}else if(type==1){
			holder.mainLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(listData != null){
						// Live rows play the station itself, wrapped as a one-item list at index
						// 0.
						RadioListData radioListData = new RadioListData();
						radioListData.mList.add(listData.radio);
						PlayManager.getInstance().play(radioListData, 0, mContext);
						if(mContext != null && mContext instanceof NewPlayActivity){
							((NewPlayActivity)mContext).closeFragment();
						}
					}
				}
			});
		}else if(type==2 && isClickable){
			holder.mainLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String title="";
					// Rechecks the alarm when the row is clicked so the dialog title matches the
					// current state, not the state at bind time.
					int flag = AddedTimer.checkAlarm(mContext,
							((GeneralBaseData)gData).id,
							programData.getNextProgramPlayTimeData().start_time,getDate(mDay));
					if(flag==-1||flag==1)
					{
						title="是否添加预约";
					}
					
					else if(flag==2){
						title="是否取消预约";
					}
					if (programData!=null) {						
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(title)
						.setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
								// The positive button adds an alarm with the station name, id and
								// url, the program name, the next start time and the selected
								// date. The list is then re-bound so the label reflects the new
								// alarm state.
								AddedTimer.Add(mContext,((GeneralBaseData)gData).name,
										((ProgramData)programData).name,
										programData.getNextProgramPlayTimeData().start_time,
										((GeneralBaseData)gData).id,
										((GeneralBaseData)gData).url,getDate(mDay));									
								notifyDataSetChanged();
							}
						})
						.setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
				}
			});
		}
		return content;
	}

	

	/**
	 * Caches a row's child views so a recycled row need not search its hierarchy again.
	 */
	private class RaidoViewHolder {
		RelativeLayout mainLayout;			// 节目条目舱
		TextView replayOrder;		// 回播/直播
		TextView programName;		// 节目名称
		TextView radioPlayTime;	// 播出时间
		TextView authorName;		// 主播名称
		ImageView dj_mark;
		/**
		 * The marker showing which row is playing. The live branch checks it for null, but the
		 * other branches use it directly.
		 */
		View currenPlay;
	}

	@Override
	public void onClick(View v) {
	}
	public void setData(ArrayList<ProgramData> dataProgram, int day){
		// Replaces the rows and day offset without notifying the list, so the caller must refresh
		// it.
		data = dataProgram;
		mDay = day;
	}
	
	/**
	 * 获取 HH：MM 时间对应的总时间
	 */
	private int computeProgramStartTime(ProgramData programData) {
		// Converts start_time "HH:MM" into seconds since midnight: "08:30" gives 8*3600 + 30*60 =
		// 30600. Input without a colon gives 0, as does a null program.
		int time = 0;
		if (programData != null) {
			String[] valueStrings = programData.start_time.split(":");
			int startHours=0, startMins=0;
			if (valueStrings.length >= 2) {
				startHours = CommUtils.convert2int(valueStrings[0]);
				startMins = CommUtils.convert2int(valueStrings[1]);
			}
			time = startHours*60*60 + startMins*60; 
		}
		return time;
	}
	private int computeProgramEndTime(ProgramData programData) {
		// Same conversion for end_time: "23:15" gives 23*3600 + 15*60 = 83700.
		int time = 0;
		if (programData != null) {
			String[] valueStrings = programData.end_time.split(":");
			int endHours=0, endMins=0;
			if (valueStrings.length >= 2) {
				endHours = CommUtils.convert2int(valueStrings[0]);
				endMins = CommUtils.convert2int(valueStrings[1]);
			}
			time = endHours*60*60 + endMins*60; 
		}
		return time;
	}
	
	/**
	 * Shows a yes/no dialog whose title depends on isOrder. Both buttons do nothing beyond
	 * dismissing it.
	 */
	private void Warning(boolean isOrder){
		String title;
		if(isOrder)
			title="是否添加预约";
		else
			title="是否取消预约";
		
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(title)
		.setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){		
			}
		})
		.setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	/**
	 * Returns the date in the form yyyy-MM-dd. Day 0 gives today's date, and any other day value,
	 * such as 3, gives tomorrow's date, one calendar day after now.
	 */
	private String getDate(int day){
		if(day==0){
			
	        Date date1=new Date();
	        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
			String dates =formatter.format(date1);
			return dates;
		}else{
			
		       Date curdate=new Date(); //当前日期
	            Calendar calendar=new GregorianCalendar();
	            calendar.setTime(curdate);
	            // Calendar.add rolls month and year over, so adding a day to the 31st of December
	            // gives the 1st of January of the next year.
	            calendar.add(Calendar.DATE,1);
	            Date date=calendar.getTime(); 
	            SimpleDateFormat formatter1=new SimpleDateFormat("yyyy-MM-dd");
		        String  dates1 =formatter1.format(date);
	            return dates1;
		}
		
	}
}
