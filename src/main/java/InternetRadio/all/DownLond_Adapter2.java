/*
 * Binds active download tasks to list rows. Each DownloadData shows its name, a status label, a
 * start or pause button, a progress bar and size text whose form depends on whether the task is a
 * type 2 playback file. In edit mode the button gives way to a checkbox that reflects mIsDelete.
 * Taps and long presses go to the owning DownLondFragment_Child2 by row position, and isOperate
 * decides at click time which ones pass. updateView refreshes the progress, sizes and title of one
 * visible row in place through the ListView, and falls back to a full notifyDataSetChanged when
 * the row no longer matches the list.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class DownLond_Adapter2 extends BaseAdapter {
	private ArrayList<DownloadData> downloadFileList = new ArrayList<DownloadData>();
	
	private Context mContext;
	private boolean isOperate = false;
	
    private DownLondFragment_Child2 fragment;
	private LayoutInflater inflater;
	
	/**
	 * The list this adapter feeds; updateView reads its visible range and child views.
	 */
	private ListView mListView;
	 
	public DownLond_Adapter2(Context context, DownLondFragment_Child2 fragment, ArrayList<DownloadData> downloadFileList, ListView mListView) {
		mContext = context;
		
		this.fragment = fragment;
		this.downloadFileList = downloadFileList;
		
		this.mListView = mListView;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return downloadFileList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}
	
	@SuppressLint("UseValueOf")
	public View getView(final int position, View convertView, ViewGroup arg2) {

		ViewHolder mHolder;
		// A row is inflated only when no recycled view is offered, and its child views are cached
		// in a ViewHolder tag for reuse.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.download_adpater_child2, null);
			
			mHolder.per_tView = (TextView) convertView.findViewById(R.id.file_per);
			mHolder.title_tView = (TextView) convertView.findViewById(R.id.file_title);
			mHolder.size_tView = (TextView) convertView.findViewById(R.id.file_totalSize);
			mHolder.curSize_tView = (TextView) convertView.findViewById(R.id.file_curSize);
			mHolder.iView = (ImageView) convertView.findViewById(R.id.select_button);
			mHolder.play_btn = (TextView) convertView.findViewById(R.id.play_btn);
			
			mHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			
			mHolder.loadProgress = (ProgressBar) convertView.findViewById(R.id.loadProgress);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final int index = position;
		mHolder.iView.setTag(new Integer(position));

		DownloadData data = downloadFileList.get(index);
		// Each bind writes the row's current position into its data item.
		data.index = position;
		
		// Edit mode swaps the play button for the checkbox. Outside edit mode, the row's spoken
		// description follows the task state: running, waiting or paused.
		if (isOperate) {			
			
			mHolder.iView.setVisibility(View.VISIBLE);
			mHolder.play_btn.setVisibility(View.GONE);
			
			if (data.mIsDelete) {
				mHolder.layout.setContentDescription("点击取消选中"+data.name);
				CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_checked);
			} else {
				mHolder.layout.setContentDescription("点击选中"+data.name);
				CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_unchecked);
			}
		} else {
			if(data.running()){
				mHolder.layout.setContentDescription(data.name+"正在下载,"
						+ "可以点击右侧按钮暂停开始");
			}else{
				mHolder.layout.setContentDescription("点击选中"+data.name);
				if(data.getIsWaiting()){
					mHolder.layout.setContentDescription(data.name+"等待下载,"+"可以点击右侧按钮优先下载");
				}else{
					mHolder.layout.setContentDescription(data.name+"暂停下载,"
							+ "可以点击右侧按钮开始下载");
				}
			}
			mHolder.play_btn.setVisibility(View.VISIBLE);
			mHolder.iView.setVisibility(View.GONE);
		}
		
		// Sets the status label and button. Running shows 下载中 (downloading) with a red 暂停 (pause)
		// button. Waiting shows 等待下载 with a grey 开始 (start) button. Anything else shows 暂停下载
		// (paused) with the same grey start button.
		if (data.running()) 
		{
			mHolder.per_tView.setText("下载中");
			
			mHolder.play_btn.setText("暂停");
			mHolder.play_btn.setContentDescription("点击暂停"+data.name+"下载");
			mHolder.play_btn.setTextColor(mContext.getResources().getColor(R.color.radio_check_text_color));
			CommUtils.setViewBackgroundResource(mHolder.play_btn, R.drawable.comm_button_red_background);
		} 
		else if(data.getIsWaiting())
		{
			mHolder.per_tView.setText("等待下载");
			
			mHolder.play_btn.setContentDescription("点击开始"+data.name+"下载");
			mHolder.play_btn.setText("开始");
			mHolder.play_btn.setTextColor(mContext.getResources().getColor(R.color.radio_uncheck_text_color));
			CommUtils.setViewBackgroundResource(mHolder.play_btn, R.drawable.comm_button_grey_background);
		}
		else 
		{
			mHolder.play_btn.setText("开始");
			
			mHolder.per_tView.setText("暂停下载");
			mHolder.play_btn.setContentDescription("点击开始"+data.name+"下载");
			mHolder.play_btn.setTextColor(mContext.getResources().getColor(R.color.radio_uncheck_text_color));
			CommUtils.setViewBackgroundResource(mHolder.play_btn, R.drawable.comm_button_grey_background);
		}

		// INVISIBLE rather than GONE keeps the bar's space in the layout while a task is not
		// running.
		if (data.running()) 
		{
			mHolder.loadProgress.setVisibility(View.VISIBLE);
		} 
		else 
		{
			mHolder.loadProgress.setVisibility(View.INVISIBLE);
		}

		// 类型2：回放文件
		if (data.type == 2) 
		{
			// Playback files show a percentage instead of sizes: curSize 250 of fileSize 1000
			// gives (int) 25.0, shown as "25%". A zero fileSize skips the division and shows
			// showSize or "0%". A percent outside 0 to 100 is still printed but leaves the bar
			// where it was.
			if (data.fileSize != 0) 
			{
				double size = (double) data.fileSize;
				
				int percent = (int) (data.curSize * 100.0 / size);
				mHolder.curSize_tView.setText(percent + "%");

				if (percent >= 0 && percent <= 100) {
					mHolder.loadProgress.setProgress(percent);
				}

			} 
			else 
			{
				mHolder.loadProgress.setProgress(0);
				
				if (!TextUtils.isEmpty(data.showSize)) 
				{
					mHolder.curSize_tView.setText(data.showSize);
				} 
				else 
				{
					mHolder.curSize_tView.setText("0%");
				}

			}

			// Clears the total-size text so a recycled row shows no leftover size.
			mHolder.size_tView.setText("");
		} 
		else 
		{

			// Other files show sizes in megabytes. fileSize 4194304 and curSize 1048576 give
			// "4.00M", "1.00M/" and 25 on the bar, so the two texts read as current over total.
			if (data.fileSize != 0) 
			{
				double size = (double) data.fileSize;
				mHolder.size_tView.setText(String.format("%.2f", size / 1024.00 / 1024.00) + "M");

				int percent = (int) (data.curSize * 100.0 / size);

				if (percent >= 0 && percent <= 100) {
					mHolder.loadProgress.setProgress(percent);
				}

			} 
			else 
			{
				// Without a known total, the bar is reset and showSize, or "0", takes the total's
				// place.
				mHolder.loadProgress.setProgress(0);
				if (!TextUtils.isEmpty(data.showSize)) 
				{
					mHolder.size_tView.setText(data.showSize);
				} 
				else 
				{
					mHolder.size_tView.setText("0");
				}
			}

			double size = (double) data.curSize / 1024.00 / 1024.00;
			// With nothing downloaded, the current text is "0/" rather than a formatted zero.
			if (data.curSize != 0) 
			{
				mHolder.curSize_tView.setText(String.format("%.2f", size) + "M/");

			} else {
				mHolder.curSize_tView.setText("0/");
			}

		}

		if (data.type != 2)
		{
			mHolder.title_tView.setText(data.name);
		} 
		else 
		{
			mHolder.title_tView.setText(getBackPlayName(data.name) + " " + getBackPlayTime(data.name));
		}
		
		// Listeners are set on every bind so the captured position matches the data now in this
		// recycled row. isOperate is read when the click happens, not when the row is bound. A row
		// tap counts only in edit mode.
		mHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isOperate) {
					fragment.onItemClick(position);
				} 
			}
		});
		
		// Outside edit mode, a long press reports to the fragment's onItemLongClick. Returning
		// true consumes the press in either mode.
		mHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {				
				if (!isOperate) {
					fragment.onItemLongClick();
				} 
				return true;
			}
		});
		
		// The button tap sends the same onItemClick(position) as an edit-mode row tap, but only
		// outside edit mode, so one fragment method serves both and gets no flag telling them
		// apart.
		mHolder.play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
					if (!isOperate) {
						fragment.onItemClick(position);
					} 
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView   size_tView;
		TextView   curSize_tView;
		TextView   per_tView;
		TextView   title_tView;
		TextView 	 length_tView;
		TextView    play_btn;
		ImageView 	 iView;
		RelativeLayout layout;

		ProgressBar loadProgress;
	}
	
	public void setIsEdite(boolean isOperate) {
		this.isOperate = isOperate;
	}
	public void  setDownloadFileList(ArrayList<DownloadData> pDownloadFileList){
		downloadFileList = pDownloadFileList;
	}
	public ArrayList<DownloadData> getDownloadFileList(){
		return downloadFileList;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * 单独更新某一项
	 * @param itemIndex
	 * @param name
	 */
	public void updateView(int itemIndex, String name) {
		
		// 得到第一个可显示控件的位置
		int visiblePosition = mListView.getFirstVisiblePosition();
		int visibleLast = mListView.getLastVisiblePosition();

		// 只有当要更新的view在可见的位置时才更新,不可见时，跳过不更新
        if (itemIndex >= visiblePosition || visibleLast <= itemIndex) {
            // getChildAt counts from the first visible row: with rows 5 to 9 on screen, itemIndex
            // 7 maps to child 2. A missing child, or one without a holder tag, leaves nothing to
            // update.
            View view = mListView.getChildAt(itemIndex - visiblePosition);// 在listview中取数据 
            if (view == null) {
            	return;
            }
    		Object obj = view.getTag();
    		if (obj == null) {
    			return;
    		}
    		ViewHolder mHolder = (ViewHolder) view.getTag();
    		// An index past the end of the list means the list has changed under the row, so the
    		// whole list is rebound instead.
    		if (itemIndex >= downloadFileList.size())
    		{
    			notifyDataSetChanged();
    			return;
    		}
    		DownloadData data = downloadFileList.get(itemIndex);
           
            // A non-empty name that differs from the item's name also triggers a full rebind; an
            // empty name skips this check.
            if (!name.equals("") && !name.equals(data.name))
            {
            	notifyDataSetChanged();
    			return;
            }

			// Only the bar, sizes and title are refreshed here. The status label, button and
			// spoken descriptions change only on a full bind through getView.
			if (data.running()) {
				mHolder.loadProgress.setVisibility(View.VISIBLE);
			} else {
				mHolder.loadProgress.setVisibility(View.INVISIBLE);
			}

			if (data.type == 2) {
				if (data.fileSize != 0) {
					double size = (double) data.fileSize;
					
					int percent = (int) (data.curSize * 100.0 / size);
					mHolder.curSize_tView.setText(percent + "%");

					if (percent >= 0 && percent <= 100) {
						mHolder.loadProgress.setProgress(percent);
					}
				} else {
					mHolder.loadProgress.setProgress(0);
					if (!TextUtils.isEmpty(data.showSize)) {
						mHolder.curSize_tView.setText(data.showSize);
					} else {
						mHolder.curSize_tView.setText("0%");
					}

				}

				mHolder.size_tView.setText("");
			} else {

				// Here a zero total leaves the bar's progress as it was, and a task with nothing
				// downloaded reads "0.00/".
				if (data.fileSize != 0) {
					double size = (double) data.fileSize;
					mHolder.size_tView.setText(String.format("%.2f", size / 1024.00 / 1024.00) + "M");

					int percent = (int) (data.curSize * 100.0 / size);

					if (percent >= 0 && percent <= 100) {
						mHolder.loadProgress.setProgress(percent);
					}

				} else {
					mHolder.size_tView.setText("0");
				}

				double size = (double) data.curSize / 1024.00 / 1024.00;
				if (data.curSize != 0) {
					mHolder.curSize_tView.setText(String.format("%.2f", size) + "M/");

				} else {
					mHolder.curSize_tView.setText(String.format("%.2f", size) + "/");
				}

			}

			if (data.type != 2) {
				mHolder.title_tView.setText(data.name);
			} else {
				mHolder.title_tView.setText(getBackPlayName(data.name) + " " + getBackPlayTime(data.name));
			}
        }
	}
	
	/**
	 * Returns the text before the first underscore: "news_10&30" gives "news". The name needs an
	 * underscore, because -1 would make substring throw.
	 */
	private String getBackPlayName(String fileName) {

		int pos = fileName.indexOf("_");
		String name = fileName.substring(0, pos);

		return name;

	}
	
	/**
	 * Returns the text after the first underscore with & turned into a colon: "news_10&30" gives
	 * "10:30". With no underscore, pos + 1 is 0 and the whole name comes back.
	 */
	private String getBackPlayTime(String fileName) {

		int pos = fileName.indexOf("_");
		
		return fileName.substring(pos + 1, fileName.length()).replace("&", ":");
		
	}

}
