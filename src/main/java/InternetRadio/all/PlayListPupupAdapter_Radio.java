package InternetRadio.all;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

/**
 * 播放列表弹出框中电台的节目单。没有节目单数据时用当前电台自带的节目列表。
 * 正在播出（直播）或正在回播的节目高亮。
 */
public class PlayListPupupAdapter_Radio extends BaseAdapter {

	private Context mContext;
	private ArrayList<ProgramData> mList = new ArrayList<ProgramData>();

	/**
	 * Items are copied into mList, so later changes to data.mList do not show here. Every item is
	 * cast, so data.mList must hold only ProgramData. With no data the current RadioData's
	 * programList is used; any other current item leaves the list empty.
	 */
	public PlayListPupupAdapter_Radio(Context context, RadioDetailsPageData data) {
		mContext = context;
		if (data != null) {
			for (int i = 0; i < data.mList.size(); i++) {
				mList.add((ProgramData) data.mList.get(i));
			}
		} else {
			GeneralBaseData cur = PlayManager.getInstance().getCurPlayData();
			if (cur instanceof RadioData) {
				mList.addAll(((RadioData) cur).programList);
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; items have no stable id here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.play_list_item_radio, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProgramData program = mList.get(position);
		holder.title.setText(program.name);
		// An empty start_time leaves the time blank; start_time must not be null.
		if (program.start_time.length() > 0) {
			holder.time.setText(program.start_time + "-" + program.end_time);
		} else {
			holder.time.setText("");
		}
		// Both colours are set on every call because recycled rows keep the previous row's colour.
		int color;
		if (isPlaying(program)) {
			color = mContext.getResources().getColor(R.color.play_list_select);
		} else {
			color = mContext.getResources().getColor(R.color.play_list_select1);
		}
		holder.title.setTextColor(color);
		holder.time.setTextColor(color);
		holder.title.setContentDescription(program.name);
		return convertView;
	}

	// 直播时是当前时段的节目，回播时是正在回播的节目
	private boolean isPlaying(ProgramData program) {
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 5) {
			GeneralBaseData cur = pm.getCurPlayData();
			return cur instanceof ProgramData && program.id.equals(((ProgramData) cur).id);
		}
		return program.isCurProgram();
	}

	private class ViewHolder {
		TextView title;
		TextView time;
	}
}
