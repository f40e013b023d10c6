/*
 * Binds listening-history entries to list rows and keeps a delete selection for each row. isDelete
 * holds one flag per entry of mDataList and is rebuilt in the constructor and in setSelectState.
 * getView reads it by position in edit mode, so it must be resized whenever the data changes. For
 * each row, the saved play list is loaded from the entry's filePath to choose the download label
 * and what to play. Row taps either start playback and upload a click record, or toggle the
 * selection and push the select-all state and count back to NewHistoryPlayActivity.
 */
package InternetRadio.all;

import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GetCtr;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.protocol.UploadgetCTR;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.HistoryPlayData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;

import java.io.File;
import java.util.ArrayList;

public class NewHistoryPlay_Adapter extends BaseAdapter implements View.OnClickListener
{
    private Context mContext;
    /**
     * The activity passes its own list object here; rows are read from it by position both at bind
     * time and at click time.
     */
    private ArrayList<HistoryPlayData> mDataList;
    /**
     * When true, check icons are shown and row taps toggle selection instead of playing.
     */
    private boolean isSelectState = false;
    private ArrayList<Boolean> isDelete = new ArrayList<Boolean>();
    /**
     * The activity's select-all box, kept so row toggles can check or uncheck it directly.
     */
    private CheckBox selectAllBt;

    public NewHistoryPlay_Adapter(Context context, ArrayList<HistoryPlayData> data,CheckBox selectAllBt)
    {
        this.mContext = context;
        this.mDataList = data;
        this.selectAllBt = selectAllBt;
        // Starts with one false flag per row.
        for (int i = 0; i < mDataList.size(); i++) 
        {
			isDelete.add(false);
		}
    }
    
    public void setDataList(ArrayList<HistoryPlayData> list)
    {
    	// Swaps the reference without resizing isDelete; the delete handler calls setSelectState
    	// right after to realign the flags.
    	mDataList = list;
    }

    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int isPosition, View convertView, ViewGroup parent)
    {
        View view = convertView;
        final StationViewHolder holder;
        // A view is inflated and its child lookups cached in a holder tag only when no recycled
        // convertView is offered.
        if (view == null)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.historyplay_list_item, null);
            holder = new StationViewHolder();
            holder.selectCheck = (ImageView) view.findViewById(R.id.selectCheck);
            holder.playLayout = (RelativeLayout) view.findViewById(R.id.playLayout);
           
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subTitle = (TextView) view.findViewById(R.id.subTitle);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.downLoadText = (TextView) view.findViewById(R.id.downLoadText);
            holder.time_mark = (ImageView) view.findViewById(R.id.time_mark);
            
            view.setTag(holder);
        } else
        {
            holder = (StationViewHolder) view.getTag();
        }

        final HistoryPlayData data = mDataList.get(isPosition);
        holder.title.setText(data.name);
        // For downloaded entries the subtitle loses its file extension, and the label depends on
        // whether the local file still exists.
        if( data.isDownLoad) {
        	holder.subTitle.setText(getDeleteExtraName(data.subText));
        	
        	BaseListData listData =  getListData(data.type, data.filePath);
        	if(listData != null && listData instanceof AodListData){
        		AodListData aodListData = (AodListData)listData;
        		AodData aodData =(AodData) aodListData.getCurPlayData();
        		
        		// A url that doesn't start with "http" is treated as a local path; if that file is
        		// gone the label is "已删除". Remote urls and missing play data count as downloaded.
        		if(aodData != null && aodData.url.indexOf("http") != 0){
        			File file = new File(aodData.url);
                	if(!file.exists()){
                		holder.downLoadText.setText("已删除");
                	}else{
                		holder.downLoadText.setText("已下载");
                	}
        		}else{
        			holder.downLoadText.setText("已下载");
        		}
        	}else if(listData != null && listData instanceof RecordListData){
        		RecordListData aodListData = (RecordListData)listData;
        		RecordItemBean aodData =(RecordItemBean) aodListData.getCurPlayData();
        		
        		if(aodData != null && aodData.playbackPath.indexOf("http") != 0){
        			File file = new File(aodData.playbackPath);
                	if(!file.exists()){
                		holder.downLoadText.setText("已删除");
                	}else{
                		holder.downLoadText.setText("已下载");
                	}
        		}else{
        			holder.downLoadText.setText("已下载");
        		}
        	}else{
        		holder.downLoadText.setText("已下载");
        	}
        	
        }else {
        	holder.subTitle.setText(data.subText);
        	holder.downLoadText.setText("");
        }
        
        setSeekTimeText(holder.time, data.time, holder.time_mark);
        
        if(isSelectState)
        {
        	holder.selectCheck.setVisibility(View.VISIBLE);
        	// Needs isDelete to hold an entry for this position, which setSelectState guarantees
        	// after each reload.
        	if(isDelete.get(isPosition))
        	{
        		holder.playLayout.setContentDescription("点击取消选中" + holder.title.getText().toString() + holder.subTitle.getText());
        		CommUtils.setViewBackgroundResource(holder.selectCheck,R.drawable.comm_checkbox_checked);
        	}
        	else
        	{
        		holder.playLayout.setContentDescription("点击选中" + holder.title.getText().toString() + holder.subTitle.getText());
        		CommUtils.setViewBackgroundResource(holder.selectCheck,R.drawable.comm_checkbox_unchecked);
        	}
        }
        else
        {
        	holder.playLayout.setContentDescription("点击播放" + holder.title.getText().toString() + holder.subTitle.getText());
        	holder.selectCheck.setVisibility(View.GONE);
        }
        
        // Toggles this row, then syncs the select-all box. Its setChecked fires the activity's
        // listener, which leaves the other rows alone unless all of them were selected.
        holder.selectCheck.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectOneItem(isPosition);
                notifyDataSetChanged();
                
                if(isSelectAll())
                {
                	selectAllBt.setChecked(true);
                	// Goes through the activity to set the same box again, which is already in
                	// that state, so nothing more fires.
                	updateSelectCheck(true);
                }
                else
                {
                	selectAllBt.setChecked(false);
                	updateSelectCheck(false);
                }
                
                updateSelectCount(getSelectCount());
            }
        });
        
        holder.playLayout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Reread at click time rather than captured at bind time, so the click acts on the
				// list's current contents.
				HistoryPlayData data = mDataList.get(isPosition);
				BaseListData listData = getListData(data.type, data.filePath);
				if(listData != null)
				{
					if(!isSelectState)
					{
						if(listData instanceof AlbumChaptersListData){
							ActivityUtils.startPlayActivity(mContext, listData, listData.playIndex, v, true);
						}else if(listData instanceof AodListData){
							
							AodListData aodListData = (AodListData)listData;
			        		AodData aodData =(AodData) aodListData.getCurPlayData();
			        		
			        		// Same local-file test as at bind time; a missing file shows a toast
			        		// and returns before the click record is uploaded.
			        		if(aodData != null && aodData.url.indexOf("http") != 0){
			        			File file = new File(aodData.url);
			                	if(!file.exists()){
			                		Toast.makeText(mContext, "此文件已删除", Toast.LENGTH_SHORT).show();
			                		return;
			                	}
			        		}
							ActivityUtils.startPlayActivity(mContext, listData, listData.playIndex, v);
		        		}else if(listData instanceof RecordListData){
		        			
		        			RecordListData recordListData = (RecordListData)listData;
		        			RecordItemBean recordItemBean = recordListData.getCurRecordItemBean();
		        			// A recording counts as playable if its file exists either by name
		        			// under the app's audio folder or at the stored playback path.
		        			File newFile = new File(SolteTroApplication.gFileFolderAudio + "/" + recordItemBean.fileName);
		    				File oldFile = new File(recordItemBean.playbackPath);
		    				if(newFile.exists() || oldFile.exists()){
		    					ActivityUtils.startPlayActivity(mContext, listData, listData.playIndex, v, true);
		    				}else{
		    					Toast.makeText(mContext, "此文件已删除", Toast.LENGTH_SHORT).show();
		    				}
						} else{
							ActivityUtils.startPlayActivity(mContext, listData, listData.playIndex, v, true);
						}
						/**
             			 * 上传行为记录
             			 */
						UploadgetCTR uploadgetcrt=new UploadgetCTR();
						// The location tag is "LS_" plus the row index, for example row 3 gives
						// "LS_3".
						uploadgetcrt.loc = "LS_"+ String.valueOf(isPosition);
						uploadgetcrt.rid = mDataList.get(isPosition).id;
						uploadgetcrt.rtp = mDataList.get(isPosition).type;
						uploadgetcrt.tid="LS";
						// The cast requires the adapter's context to be a BaseFragmentActivity.
						GetCtr mPage=new GetCtr(uploadgetcrt, (BaseFragmentActivity)mContext);
						mPage.refresh(uploadgetcrt);
					}
					else
					{
						// Same toggle as selectOneItem, followed by the same select-all and count
						// sync as the check-icon handler.
						if(isDelete.get(isPosition))
			    		{
			    			isDelete.set(isPosition, false);
			    		}
			    		else
			    		{
			    			isDelete.set(isPosition, true);
			    		}
			    		
			    		notifyDataSetChanged();
			    		
			    		if(isSelectAll())
						{
			    			selectAllBt.setChecked(true);
			    			updateSelectCheck(true);
						}
						else
						{
							selectAllBt.setChecked(false);
							updateSelectCheck(false);
						}
			    		
			    		updateSelectCount(getSelectCount());
					}
				}
			} 
        });
        holder.playLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press enters edit mode only when the history activity hosts the list;
				// returning true consumes the press so no click follows.
				if(mContext instanceof NewHistoryPlayActivity){
					((NewHistoryPlayActivity)mContext).inToEdit();
					return true;
				}
				return false;
			}
		});
        return view;
    }

    private class StationViewHolder
    {
        ImageView selectCheck;
        RelativeLayout playLayout;
        ImageView time_mark;
        TextView title;
        TextView subTitle;
        TextView time;
        TextView downLoadText;
    }

	@Override
	public void onClick(View v)
	{
		
	}
	
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	
	/**
	 * 设置是否处于编辑状态
	 * @param isSelectState
	 */
	public void setSelectState(boolean isSelectState)
	{
		// Entering and leaving alike discard all selections and size the flags to the current
		// mDataList.
		this.isSelectState = isSelectState;
		isDelete.clear();
		for (int i = 0; i < mDataList.size(); i++) 
		{
			isDelete.add(false);
		}
	}
	/**
	 * 是否处于编辑状态
	 */
	public boolean isSelectState()
	{
		return this.isSelectState;
	}
	/**
	 * 全部选中或全部不选中
	 * @param isAll
	 */
	public void selectAll(boolean isAll)
	{
		// Changes only existing flags and never resizes the list.
		for (int i = 0; i < isDelete.size(); i++) 
		{
			isDelete.set(i, isAll);
		}
	}
	/**
	 * 是否全选中
	 */
	public boolean isSelectAll()
	{
		// An empty flag list counts as all selected.
		boolean isAll = true;
		for (int i = 0; i < isDelete.size(); i++) 
		{
			if(!isDelete.get(i))
			{
				isAll = false;
				break;
			}
		}
		return isAll;
	}
	/**
	 * 切换一项的选中状态
	 * @param position
	 */
	public void selectOneItem(int position)
	{
		// Flips one flag; the position must be within the flag list.
		boolean f = isDelete.get(position);
		isDelete.set(position, !f);
	}

	/**
	 * 获取各项的选中状态集合
	 */
	public ArrayList<Boolean> getIsDelete()
	{
		// Logs each flag and returns the field itself, so callers see later changes, including the
		// clear in setSelectState.
		for (int i = 0; i < isDelete.size(); i++) 
		{
			LogUtils.DebugLog("isDelete:getIsDelete" + i + "-" + isDelete.get(i));
		}
		return isDelete;
	}
	
	private void setSeekTimeText(TextView tv, int time, ImageView img)
	{
		// Zero or negative seconds hide both the time text and its icon.
		if(time <= 0)
		{
			tv.setText("");
			img.setVisibility(View.GONE);
		}
		else
		{
			// Zero parts are left out. Example: 3725 gives hour 1, minute (3725-3600)/60 = 2 and
			// second 5, so "1时2分5秒"; 3600 gives just "1时", and 65 gives "1分5秒".
			int hour = time / 3600;
			int minute = (time - hour * 3600) / 60;
			int second = time - hour * 3600 - minute * 60;
			String returnTime = "";
			if(hour > 0)
				returnTime = hour + "时";
			if(minute > 0)
				returnTime += minute + "分";
			if(second > 0)
				returnTime += second + "秒";
			
			img.setVisibility(View.VISIBLE);
			tv.setText(returnTime);
		}
	}
	
	private BaseListData getListData(String type, String savePath){
		BaseListData listData = null;
		// Returns null when nothing could be loaded or the object is none of the four list types
		// checked below.
		Object data = ObjectUtils.loadObjectData(savePath);
		if(data != null){
			if(data instanceof RadioListData){
				listData = (RadioListData)data;
			}else if(data instanceof AodListData){
				listData = (AodListData)data;
			}else if(data instanceof AlbumChaptersListData){
				listData = (AlbumChaptersListData)data;
			}else if(data instanceof RecordListData) {
				listData = (RecordListData)data;
			}
		}
		return listData;
	}
	
	/**
	 * 选中项数量
	 */
	public int getSelectCount()
	{
		int selectcount = 0;
		for (int i = 0; i < isDelete.size(); i++) 
		{
			if(isDelete.get(i))
			{
				selectcount ++;
			}
		}
		return selectcount;
	}
	
	/**
	 * 设置全选框状态
	 * @param isSelectAll
	 */
	public void updateSelectCheck(boolean isSelectAll)
	{
		if(mContext != null && mContext instanceof NewHistoryPlayActivity)
		{
			((NewHistoryPlayActivity)mContext).updateSelectCheck(isSelectAll);
		}
	}
	
	/**
	 * 显示已选数量
	 * @param count
	 */
	public void updateSelectCount(int count)
	{
		if(mContext != null && mContext instanceof NewHistoryPlayActivity)
		{
			((NewHistoryPlayActivity)mContext).updateSelectCount(count);
		}
	}
	private String getDeleteExtraName(String fileName){
		try {
			// "song.mp3" becomes "song". With no dot, lastIndexOf returns -1 and substring throws,
			// so the catch returns the name unchanged; a null name also comes back as it is.
			int index = fileName.lastIndexOf(".");
			fileName = fileName.substring(0, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}
}
