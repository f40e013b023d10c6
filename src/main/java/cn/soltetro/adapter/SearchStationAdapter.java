/*
 * Binds a list of radio station records to list rows that show the logo, the name, the first
 * programme, its hosts and a listen count, and highlights the station that is currently playing.
 * getView casts each item to RadioData and caches child views in a RadioHolder kept as the row's
 * tag. Tapping a row's play area builds a play list from the radio items, starts playback at the
 * tapped one and sends a report of the tap. notifyPlayIndexChanged sets a flag for 500 ms, cleared
 * by the Handler, during which rows still bound to the same item only get their title colour
 * updated.
 */
package cn.soltetro.adapter;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetCtr;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.UploadgetCTR;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 电台适配器
 * 
 * 
 *         电台展示由电台名称、图片、节目组成
 */
public class SearchStationAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Shared with the caller. getCount and getItem read it directly, and the click handler
	 * rebuilds the play list from it when the tap happens, not when the row was bound.
	 */
	private ArrayList<GeneralBaseData> mDataList;

	private boolean LogoOn = false;

	public SearchStationAdapter(Context mContext,
			ArrayList<GeneralBaseData> mDataList, boolean LogoOn) {
		this.mContext = mContext;
		this.mDataList = mDataList;
		this.LogoOn = LogoOn;
	}
	
	protected static final int MsgWhatDataChanged = 10;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the adapter. Its only job is to clear mNotRefreshImage once the delayed message
	 * arrives.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MsgWhatDataChanged) {
				mNotRefreshImage = false;
			}
		}
		
	};
	private boolean mNotRefreshImage = false;
	/**
	 * Removing the pending message before posting a new one makes repeated calls extend the
	 * window. For example, calls at 0 ms and 300 ms keep the flag set until about 800 ms.
	 */
	public void notifyPlayIndexChanged() {
		mNotRefreshImage = true;
		mHandler.removeMessages(MsgWhatDataChanged);
		mHandler.sendEmptyMessageDelayed(MsgWhatDataChanged, 500);
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		final GeneralBaseData d = (GeneralBaseData) mDataList.get(position);
		
		final RadioData radioData = (RadioData) d;
		RadioHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new RadioHolder();

			convertView = View.inflate(mContext, R.layout.item_radio_info, null);

			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.dj = (TextView) convertView.findViewById(R.id.dj);
			viewHolder.playLayout = (RelativeLayout) convertView
					.findViewById(R.id.playLayout);
			viewHolder.dj_mark = (ImageView) convertView.findViewById(R.id.dj_mark);
			viewHolder.listened_mark = (ImageView) convertView.findViewById(R.id.listened_mark);
			viewHolder.listened_count = (TextView) convertView.findViewById(R.id.listened_count);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RadioHolder) convertView.getTag();
		}

		// 当前正在播放的电台标题高亮显示
		viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.comm_list_title_text));
		// A row is highlighted only when both url and id match the current play data. The default
		// colour is set first because recycled views may still carry the highlight from another
		// station.
		GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
		if (data.url.equals(radioData.url) && data.id.equals(radioData.id) ) {
			viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.tab_sel));
		} 
		
		// While the flag is set and the view already shows this item, only the title colour is
		// refreshed. Every other field keeps what the view last showed.
		if (mNotRefreshImage && viewHolder.boundData == radioData) {
			return convertView;
		}
		// Recorded before binding so that the identity check above can recognise this row during
		// the next no-refresh window.
		viewHolder.boundData = radioData;
		ImageLoader.getInstance()
				.displayImage(radioData.logo, viewHolder.headImage,
						SolteTroApplication.getAlbumOption());
		
		// Only the first programme in the list is shown. A station without programmes gets its
		// host line hidden and a placeholder text in the time field.
		if (radioData.programList != null && radioData.programList.size() > 0) {
			final ProgramData proData = radioData.programList.get(0);
			if (proData.start_time.length() <= 0) {
				setText(viewHolder.time, proData.name,viewHolder.dj_mark);
			} else {
				setText(viewHolder.time, proData.name,viewHolder.dj_mark);
			}

			if (proData.dj != null ) {
				String dj = "";
				// Host names are joined with a leading space. For example, two hosts A and B give
				// " A B". An empty host list gives "", which setText treats as blank and hides.
				for (int i = 0; i < proData.dj.size(); i++) {
					dj = dj + " " + ((DjData) proData.dj.get(i)).name;
				}
				setText(viewHolder.dj, dj,viewHolder.dj_mark);
			} else {
				setText(viewHolder.dj, "",viewHolder.dj_mark);
			}
		} else {
			setText(viewHolder.dj, "",viewHolder.dj_mark);
			viewHolder.time.setText("暂无节目信息");
		}
		// The listen count is hidden when it is empty or is exactly the string "0". Any other
		// string, including formatted counts, is shown as it is.
		if (TextUtils.isEmpty(radioData.listened_count) || radioData.listened_count.equals("0")) {
			viewHolder.listened_mark.setVisibility(View.GONE);
			viewHolder.listened_count.setText("");
		} else {
			viewHolder.listened_mark.setVisibility(View.VISIBLE);
			viewHolder.listened_count.setText(radioData.listened_count);
		}
		// In log mode the title turns multi-line and lists the name followed by every play URL and
		// its fluency. Otherwise the name is fitted to the view by CommUtils.
		if (LogUtils.LOG_ON) {
			String text = radioData.name + "\n";
			for (int i = 0; i < radioData.playUrlList.size(); i++) {
				text += radioData.playUrlList.get(i).url + "\n"+
				"流畅度:"+ radioData.playUrlList.get(i).fluency + "\n";
			}
			viewHolder.title.setSingleLine(false);
			viewHolder.title.setText(text);
		} else {
			CommUtils.autoAdjustSetText(viewHolder.title, radioData.name,
					0);
		}

		viewHolder.playLayout.setContentDescription("点击播放电台" + radioData.name);
		viewHolder.playLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (radioData != null) {
					RadioListData r = new RadioListData();
					int index = 0;
					// The play list holds only RadioData items, and index maps the row position
					// into that filtered list. For example, with items [radio, other, radio] and
					// position 2, the list ends with size 2 and index becomes 1.
					for (int i = 0; i < mDataList.size(); i++) {
						GeneralBaseData data = mDataList.get(i);
						if (data instanceof RadioData) {
							r.mList.add(data);
						}
						if (position== i) {
							index = r.mList.size() - 1;
						}
						
					}
					ActivityUtils.startPlayActivity(mContext, r, index, v, true);
					
					UploadgetCTR uploadgetcrt = new UploadgetCTR();

					// The report location is the source tag plus the position, or "LB_" plus the
					// position when there is no tag. For example, source "search" at position 3
					// gives loc "search_3" and tid "search".
					if (radioData.whereComeFrom.length() > 0) {
						uploadgetcrt.loc = radioData.whereComeFrom + "_"+ String.valueOf(position);
					} else {
						uploadgetcrt.loc = "LB_" + String.valueOf(position);
					}
					uploadgetcrt.rid = mDataList.get(position).id;
					uploadgetcrt.rtp = "radio";
					if (radioData.whereComeFrom.length() > 0) {
						uploadgetcrt.tid = radioData.whereComeFrom;
					} else {
						uploadgetcrt.tid = "LB";
					}
					// The adapter's Context must be a BaseFragmentActivity here, or this cast
					// throws when the row is tapped.
					GetCtr mPage = new GetCtr(uploadgetcrt, (BaseFragmentActivity)mContext);
					mPage.refresh(uploadgetcrt);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views. boundData remembers which record the row last showed, for the
	 * no-refresh check in getView.
	 */
	static class RadioHolder {
		ImageView headImage;
		TextView title;
		TextView time;
		TextView dj;
		RelativeLayout playLayout;
		ImageView dj_mark;
		ImageView listened_mark;
		TextView listened_count;
		GeneralBaseData boundData;
	}

	/**
	 * Both the time line and the host line pass the same dj_mark, so the later call in getView
	 * decides whether the mark is visible. str must not be null because it is trimmed, and a
	 * string of only spaces counts as empty.
	 */
	private static void setText(TextView tv, String str, ImageView dj_mark) {
		if (!str.trim().equals("")) {
			tv.setVisibility(View.VISIBLE);
			dj_mark.setVisibility(View.VISIBLE);
			tv.setText(str);
		} else {
			dj_mark.setVisibility(8);
			tv.setVisibility(View.GONE);
		}
	}
}
