/*
 * Shows an album's chapters as a checkable list for choosing which ones to download, and keeps
 * each row's download state, a select-all checkbox and a selected-count label in step. All
 * selection and download state lives on the shared ChaptersData objects in mData.mList, so
 * rebinding a row or calling any helper reads and writes the same flags. A chapter starts at state
 * -10 (unresolved); getView then runs a background task that looks for the chapter's file under
 * the download path and in the download manager's queue. When the task finishes it stores the
 * state and redraws the row it finds by tag. pauseWork can hold those tasks on a shared lock until
 * work is resumed or the task is cancelled.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

// 专辑下载管理的ListView Adapter
public class AlbumDownLoadControlAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Its mList holds ChaptersData objects whose isChecked, downloadState and isDownload fields
     * this adapter changes in place.
     */
    private AlbumChaptersListData mData;
    /**
     * Ticked or cleared after every row click from isSelectAll(), and cleared by
     * clearDeleteState().
     */
    private CheckBox selectAllBt;
    private TextView selectCount;
    /**
     * Background tasks look up row views in this list by the tags set in getView.
     */
    private ListView listView;
    
    // A lock used to pause background work.
    private final Object mPauseWorkLock = new Object();
    
    // A flag used to indicate the pause work is necessary.
    private boolean mPauseWork = false;

    public AlbumDownLoadControlAdapter(Context context, AlbumChaptersListData data, CheckBox selectAllBt, TextView selectCount, ListView listView)
    {
        this.context = context;
        mData = data;
        this.selectAllBt = selectAllBt;
        this.selectCount = selectCount;
        this.listView = listView;
        
        inflater = LayoutInflater.from(context);
        // The returned instance is discarded; getDownLoadState fetches it again when it needs the
        // queue.
        DownloadManager.getInstance();
    }

    @Override
    public int getCount()
    {
    	// A null mData gives an empty list, so getView is never asked for a row; other methods
    	// such as selectOneItem assume mData is set.
    	if ( mData != null )
    	{
    		return mData.mList.size();
    	}
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed position, not the chapter, so callers must index mList themselves.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.album_download_control_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)(convertView.findViewById(R.id.title));
            viewHolder.down_state = (TextView)(convertView.findViewById(R.id.down_state));
            viewHolder.up_time = (TextView)(convertView.findViewById(R.id.up_time));
            viewHolder.file_size = (TextView)(convertView.findViewById(R.id.file_size));
            viewHolder.duration_time = (TextView)(convertView.findViewById(R.id.duration_time));
            viewHolder.check_image = (ImageView)convertView.findViewById(R.id.check_image);
            viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.layout);
            convertView.setTag(viewHolder);
        }
        else
        {
            // A recycled row reuses its holder, so every field below must be reset for the new
            // chapter.
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final ChaptersData chapter = (ChaptersData) mData.mList.get(position);
        
        viewHolder.title.setText(chapter.name);
        viewHolder.file_size.setText(chapter.size);
        // An empty time-ago string hides the label entirely instead of showing only the suffix.
        if ( CommUtils.getTimeAgoDisplay(chapter.uptime, context).equals(""))
        {
        	viewHolder.up_time.setVisibility(View.GONE);
        }
        else
        {
        	viewHolder.up_time.setVisibility(View.VISIBLE);
        	viewHolder.up_time.setText(CommUtils.getTimeAgoDisplay(chapter.uptime, context) + "收录");
        }
        
        viewHolder.duration_time.setText(CommUtils.getTimeFormat(chapter.duration));
        
        // 记住标记
    	viewHolder.down_state.setTag(chapter.url);
    	// Together with the URL tag on down_state just above, this lets a finished task find the
    	// row now showing this chapter. Because rows are recycled, a lookup finds whichever row
    	// currently carries the URL, or none.
    	viewHolder.check_image.setTag(chapter.url + "img");
        
        // For queued or downloaded chapters this image is replaced by the disabled box further
        // down.
        if (chapter.isChecked)
        {
            viewHolder.check_image.setImageResource(R.drawable.comm_checkbox_checked);
        }
        else
        {
            viewHolder.check_image.setImageResource(R.drawable.comm_checkbox_unchecked);
        }
        
        // 下载状态,(-10:初始值 -1:未下载 0:已下载 1:已在下载队列中(正在下载) 2:已在下载队列中(未下载))
        if ( chapter.downloadState == -10)
        {
        	if ( chapter.isChecked )
        	{
        		viewHolder.layout.setContentDescription("点击取消选中" + chapter.name);
        	}
        	else
        	{
        		viewHolder.layout.setContentDescription("点击选中" + chapter.name);
        	}
        	
        	// The label stays blank until the task resolves the state. Each rebind of a
        	// still-unresolved row starts another task.
        	viewHolder.down_state.setText("");
        	
        	try
        	{
        		UpDateDownLoadState dls = new UpDateDownLoadState(context, chapter, listView);
            	dls.execute(new Void[] {null});
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	
        }
        // 已下载
        else if ( chapter.downloadState == 0 )
        {
        	// State 0 means the file was found on disk, but states 0, 1 and 2 all render the same
        	// label and disabled checkbox.
        	viewHolder.down_state.setText("已加入下载队列");
        	if ( !chapter.isChecked )
        	{
        		viewHolder.layout.setContentDescription( chapter.name + "已加入下载队列," + "无法再添加下载");
        	}
        	
        	
        	viewHolder.check_image.setImageResource(R.drawable.comm_checkbox_unenable);
        }
        // 正在下载
        else if ( chapter.downloadState == 1 )
        {
        	viewHolder.down_state.setText("已加入下载队列");
        	if ( !chapter.isChecked )
        	{
        		viewHolder.layout.setContentDescription( chapter.name + "已加入下载队列," + "无法再添加下载");
        	}
        	
        	viewHolder.check_image.setImageResource(R.drawable.comm_checkbox_unenable);
        }
        // 已加入下载未下载
        else if ( chapter.downloadState == 2 )
        {
        	viewHolder.down_state.setText("已加入下载队列");
        	if ( !chapter.isChecked )
        	{
        		viewHolder.layout.setContentDescription( chapter.name + "已加入下载队列," + "无法再添加下载");
        	}
        	
        	viewHolder.check_image.setImageResource(R.drawable.comm_checkbox_unenable);
        }
        else
        {
        	if ( chapter.isChecked )
        	{
        		viewHolder.layout.setContentDescription("点击取消选中" + chapter.name);
        	}
        	else
        	{
        		viewHolder.layout.setContentDescription("点击选中" + chapter.name);
        	}
        	
        	viewHolder.down_state.setText(chapter.size);
        }
        
        // 设置item可点击
        viewHolder.layout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
            	// Rows already on disk or queued cannot be selected: the flag is forced off and
            	// only a toast is shown, with no redraw.
            	if ( chapter.downloadState == 0 
    					|| chapter.downloadState == 1
    					|| chapter.downloadState == 2 )
    			{
            		chapter.isChecked = false;
            		Toast.makeText(context, "此章节已下载", Toast.LENGTH_SHORT).show();
    			}
            	else
            	{
            		// Toggle, refresh the count label, redraw, then set the select-all box from
            		// the new selection.
            		selectOneItem(position);
                    upDateSelectCount();
                    notifyDataSetChanged();

                    if (isSelectAll())
                    {
                        selectAllBt.setChecked(true);
                    }
                    else
                    {
                        selectAllBt.setChecked(false);
                    }
            	}
            }
        });
        
        return convertView;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * 设置全选或全不选
     * 
     * @param isAll true全选, false全不选
     * 
     */
    public void selectAll(boolean isAll)
    {
    	// Unresolved rows are resolved synchronously here, on the calling thread, scanning the
    	// download folder and queue for each row. Example: rows resolving to -1, 0 and 1, with
    	// isAll true, tick only the first. isAll false clears every row, queued ones included.
    	if ( mData != null && mData.mList.size() > 0 )
    	{
    		for (int i = 0; i < mData.mList.size(); i++)
    		{
    			ChaptersData cData = (ChaptersData) mData.mList.get(i);
    			if ( cData.downloadState == -10 )
    			{
    				cData.downloadState = getDownLoadState(cData);
    				// cData.downloadState == -1:真实未下载
    				// cData.downloadState == -10:初始值
    				if ( cData.downloadState != -1 && cData.downloadState != -10 )
    			    {
    					cData.isDownload = true;
    			    }
    			}
    			
    			if ( isAll )
    			{
    				if ( cData.downloadState == 0 
    						|| cData.downloadState == 1
    						 || cData.downloadState == 2 )
    				{
    				}
    				else
    				{
    					cData.isChecked = true;
    				}
    				
    			}
    			else
    			{
    				cData.isChecked = false;
    			}
    			
    		}
    	}
    	
    }

    /**
     * 是否全选
     */
    public boolean isSelectAll()
    {
        // True only when every row is checked or marked isDownload. A null or empty list gives
        // false. Example: checked, isDownload, unchecked stops at the third row with false. Like
        // selectAll, it also resolves any -10 rows.
        boolean isAll = true;
        if ( mData != null && mData.mList.size() > 0 )
    	{
    		for (int i = 0; i < mData.mList.size(); i++)
    		{
    			ChaptersData cData = (ChaptersData) mData.mList.get(i);
    			if ( cData.downloadState == -10 )
    			{
    				cData.downloadState = getDownLoadState(cData);
    				// cData.downloadState == -1:真实未下载
    				// cData.downloadState == -10:初始值
    				if ( cData.downloadState != -1 && cData.downloadState != -10)
    			    {
    					cData.isDownload = true;
    			    }
    			}
    			
    			if(!(cData.isChecked || cData.isDownload))
    			{
    				isAll = false;
    				return isAll;
    			}
    		}
    	}
        else
        {
        	isAll = false;
        }
        return isAll;
    }

    /**
     * 设置选中或不选中
     * 
     * @param position
     * 
     */
    public void selectOneItem(int position)
    {
    	// There is no bounds or null check, so position must index an existing chapter.
    	ChaptersData cData = (ChaptersData) mData.mList.get(position);
    	cData.isChecked = !cData.isChecked;        
    }

    /**
     * 获取被选中的列表
     * 
     * @return 选中的列表
     */
    public ArrayList<Boolean> getIsDelete()
    {
        // The flags are index-aligned with mList, so entry i is row i's isChecked. The list is
        // empty when there is no data.
        ArrayList<Boolean> isDelete = new ArrayList<Boolean>();
        if ( mData != null && mData.mList.size() > 0 )
    	{
        	for (int i = 0; i < mData.mList.size(); i++)
        	{
        		ChaptersData cData = (ChaptersData) mData.mList.get(i);
        	    boolean isChecked = cData.isChecked;
    			isDelete.add(isChecked);
        	}
    	}
        
        return isDelete;
    }

    /**
     * 清除选中状态的选择
     */
    public void clearDeleteState()
    {
    	// Only the flags, the count label and the select-all box are reset; rows are not redrawn
    	// here, so the caller must call notifyDataSetChanged to update the check images.
    	if ( mData != null && mData.mList.size() > 0 )
    	{
        	for (int i = 0; i < mData.mList.size(); i++)
        	{
        		ChaptersData cData = (ChaptersData) mData.mList.get(i);
        		cData.isChecked = false;
        	}
    	}

        upDateSelectCount();
        selectAllBt.setChecked(false);
    }

    /**
     * 获取选中数量
     */
    public int getSelectCount()
    {
        // Counts the isChecked flags only, so the label reads 已选0 for an empty list.
        int selectCount = 0;
        if ( mData != null && mData.mList.size() > 0 )
    	{
    		for (int i = 0; i < mData.mList.size(); i++)
    		{
    			ChaptersData cData = (ChaptersData) mData.mList.get(i);
    			if (cData.isChecked)
    			{
    				selectCount++;
    			}
    		}
    	}
        
        return selectCount;
    }

    /**
     * 更新已选中选项
     */
    public void upDateSelectCount()
    {
        selectCount.setText("已选" + getSelectCount());
    }
    
    /**
     * 获取章节的下载状态
     */
    public int getDownLoadState(ChaptersData cData)
    {
    	// Starts at -1 (not downloaded). It becomes 0 if a file named "<name>.mp3" exists anywhere
    	// under the download path. Otherwise it becomes -10 when the manager has no list, so the
    	// row stays unresolved and retries on a later bind. Otherwise queue entries are matched by
    	// URL: running gives 1, else 2.
    	int result = -1;
    	if ( hasDownloaded(cData.name + ".mp3", FileUtils.getDownloadPath()))
    	{
    		result = 0;
    	}
    	else
    	{
    		DownloadManager dm = DownloadManager.getInstance();
        	ArrayList<DownloadData> list =  dm.getFileList();
        	if ( list == null )
        	{
        		result = -10;
        	}
        	else
        	{
        		// There is no break, so if several entries share the URL, the last one decides
        		// between 1 and 2.
        		for ( int i = 0; i < list.size(); i++ )
        		{
        			DownloadData data = list.get(i);
        			if ( data.url.equals(cData.url) )
        			{
        				if ( data.running() )
        				{
        					result = 1;
        				}
        				else
        				{
        					result = 2;
        				}
        			}
        		}
        	}
    	}
    	
    	return result;
    }
    
    // 查询是否已经下载
    public static boolean hasDownloaded( String fileName, String path )
    {
    	// Depth-first search that returns on the first exact, case-sensitive name match. listFiles
    	// returns null for a missing path or a plain file, which gives false.
    	boolean result = false;
    	File file = new File(path);
		File files[] = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					result = hasDownloaded(fileName, files[i].getPath());
					if (result) {
						return true;
					}
				}
				else{
					if (files[i].getName().equals(fileName))
					{
						return true;
					}
				}
			}
		}
		return result;
    }
    
    /**
     * Caches one row's child views so a recycled row skips findViewById.
     */
    private class ViewHolder
    {
        TextView title;
        TextView down_state;
        TextView up_time;
        TextView file_size;
        TextView duration_time;
        ImageView check_image;
        LinearLayout layout;
    }
    
    /**
     * Resolves one chapter's download state off the UI thread and then updates that chapter's row
     * if it is still on screen.
     */
    class UpDateDownLoadState extends AsyncTask<Void, Integer, Integer>{
    	
    	private ChaptersData cData;
    	private ListView listView;
    	private Context context;
    	
    	UpDateDownLoadState(Context context, ChaptersData cData, ListView listView)
    	{
    		this.context = context;
    		this.cData = cData;
    		this.listView = listView;
    		
    	}
		@Override
		protected void onPreExecute() {

        }
		
        @Override
        protected void onCancelled(Integer result) {
        	super.onCancelled(result);
        	// Wakes threads waiting on the pause lock so a cancelled task can leave its wait loop
        	// instead of blocking.
        	synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        };

        @Override
        protected Integer doInBackground(Void... params) {
            // Wait here if work is paused and the task is not cancelled
            synchronized (mPauseWorkLock) {
                // The loop rechecks both conditions after every wake-up, so spurious wake-ups and
                // swallowed interrupts just send the task back to waiting.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // This runs on the background thread because it walks the file system and reads the
            // download queue.
            int result = getDownLoadState(cData);
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(Integer result) {       	
        	
        	// Runs on the UI thread. Storing the result makes later binds skip the task, except
        	// when it is still -10.
        	cData.downloadState = result;
        	
    		TextView tv = (TextView) listView.findViewWithTag(cData.url);
    		ImageView img = (ImageView) listView.findViewWithTag(cData.url + "img");
    		// A null view means the row scrolled away or now shows another chapter; the stored
    		// state is then drawn on the next getView.
    		if ( tv != null)
    		{
    			switch(result)
            	{
            	// -1 shows the size. The default case covers -10 and leaves the blank label until
            	// a later bind retries.
            	case -1:
            		tv.setText(cData.size);
            		break;
            	case 0:
            		tv.setText("已加入下载队列");
            		cData.isDownload = true;
            		
            		if (img != null) {
            			img.setImageResource(R.drawable.comm_checkbox_unenable);
					}
        			
            		break;
    			case 1:
    				tv.setText("已加入下载队列");
    				cData.isDownload = true;
    				
    				if (img != null) {
    					img.setImageResource(R.drawable.comm_checkbox_unenable);
					}
    			    break;
        		case 2:
        			tv.setText("已加入下载队列");
        			cData.isDownload = true;
        			
        			if (img != null) {
        				img.setImageResource(R.drawable.comm_checkbox_unenable);
					}
        			
            		break;
            	default:
            		break;
            	}
    		}
    	}
    	
    };
    
    /**
     * Used to pause or resume work
     * @param pauseWork true to pause or false to resume
     */
    public void pauseWork(boolean pauseWork) {
        // Setting true holds only tasks that have not yet passed the wait loop. Setting false
        // wakes every waiting task.
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

}
