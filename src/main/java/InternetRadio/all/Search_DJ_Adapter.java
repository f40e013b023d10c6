/*
 * Adapter that draws each search row as one DJ entry, taken from the list of rows it shares with
 * the fragment and using only the first item of each row. getView reuses item views through a
 * DjHolder tag and fills in the photo, name, listen count and a line listing the DJ's programs. It
 * also wires a click that runs the DJ's own onClick and then sends a GetCtr report for that
 * position.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Context;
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
import cn.soltetro.protocol.UploadgetCTR;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class Search_DJ_Adapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Replaced in the constructor by the fragment's list, so the fragment's edits show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ArrayList<GeneralBaseData>> data = new ArrayList<ArrayList<GeneralBaseData>>();
	private Context mContext;

	public Search_DJ_Adapter(Context context,
			ArrayList<ArrayList<GeneralBaseData>> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}


	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the first element of each row is drawn, so every row must hold at least one item.
		final GeneralBaseData d = data.get(position).get(0);
		DjHolder holder = null;
		// A recycled view is reused only when its tag is a DjHolder; otherwise a new item view is
		// inflated.
		if (convertView != null) {
			Object object = convertView.getTag();
			if (object != null && object instanceof DjHolder) {
				holder = (DjHolder) object;
			}
		}
		if (holder == null) {
			holder = new DjHolder();			
			convertView = View.inflate(mContext, R.layout.search_listitem_item_dj, null);
			holder.clickLayout = (RelativeLayout) convertView
					.findViewById(R.id.clickLayout);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.iv_default_dj_photo);
			holder.listened_mark = (ImageView) convertView
					.findViewById(R.id.listened_mark);
			holder.title = (TextView) convertView.findViewById(R.id.tv_dj_name);
			holder.listened_count = (TextView) convertView
					.findViewById(R.id.listened_count);
			holder.title1 = (TextView) convertView
					.findViewById(R.id.tv_dj_introduction);
		
			convertView.setTag(holder);
		}

	    // The cast requires each row's first item to be a DjData; any other type throws
	    // ClassCastException.
	    final DjData djData = (DjData) d;
		holder.headImage.setTag(djData.logo);
		// A count that CommUtils.getCount renders as "" or "0" hides the mark and clears the text.
		if (CommUtils.getCount(djData.listened_count).equals("")
				|| CommUtils.getCount(djData.listened_count).equals("0")) {
			holder.listened_mark.setVisibility(View.GONE);
			holder.listened_count.setText("");
		} else {
			holder.listened_mark.setVisibility(View.VISIBLE);
			holder.listened_count.setVisibility(View.VISIBLE);
			holder.listened_count.setText(CommUtils.getCount(djData.listened_count));
		}
		
		CommUtils.SetImage(holder.headImage, djData.logo, 2);
		holder.title.setText(djData.name);
		String tempDJPRO = "节目：";
		// Program names are joined with a trailing space; e.g. programs A and B give "节目：A B ".
		for (int i = 0; i < djData.ProgramList.size(); i++) {
			tempDJPRO += ((ProgramData) djData.ProgramList.get(i)).name + " ";
		}
		holder.title1.setText(tempDJPRO);
		// A new listener is set on each bind, so position and djData always match the row
		// currently shown.
		holder.clickLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				djData.onClick(v);
				UploadgetCTR uploadgetcrt = new UploadgetCTR();
				// The report location is "SS_" plus the row position; e.g. row 3 gives "SS_3".
				uploadgetcrt.loc = "SS_" + position;
				uploadgetcrt.rid = djData.id;
				uploadgetcrt.rtp = "dj";
				uploadgetcrt.tid = "SS";
				// The adapter's context is cast to BaseFragmentActivity, so the adapter must be
				// created with one.
				GetCtr mPage = new GetCtr(uploadgetcrt, (BaseFragmentActivity)mContext);
				mPage.refresh(uploadgetcrt);
			}
		});
		return convertView;
	}

	/**
	 * Empty; clicks are handled by the listener set for each row in getView.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Views of one DJ row, kept as the item view's tag for reuse.
	 */
	class DjHolder {
		RelativeLayout clickLayout;
		ImageView headImage;
		ImageView listened_mark;
		TextView listened_count;
		TextView title;
		
		TextView title1;
	}

	class DjHolderHor {
		ImageView iv_dj_gender;
		ImageView iv_dj_gender1;			
		RelativeLayout clickLayout1;
		RelativeLayout clickLayout2;
		ImageView headImage;
		ImageView headImage1;
		TextView title;
		TextView title1;
		TextView title2;
		TextView title21;
	}
	
	class DjHolderHor1 {
		ImageView iv_dj_gender;	
		RelativeLayout clickLayout;
		ImageView headImage;
		TextView title;
		TextView title1;
	}
}
