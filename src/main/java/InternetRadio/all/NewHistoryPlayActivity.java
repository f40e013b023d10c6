/*
 * Shows the listening history as a list and lets the user delete entries in batches. getDataList
 * reloads records from a new NewHistoryPlayPage into mDataList, which is the same list object
 * handed to NewHistoryPlay_Adapter, so clearing and refilling it also updates the adapter. Edit
 * mode lives in the adapter's select state. The title edit button, a long press on a row
 * (inToEdit), exitEditState and onResume switch the play bar and edit bar. Delete reads the
 * adapter's per-row flags, passes them to the history page, then reloads the list and leaves edit
 * mode.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.HistoryPlayData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NewHistoryPlayPage;

import java.util.ArrayList;

/**
 * 收听历史
 */
public class NewHistoryPlayActivity extends BaseSecondFragmentActivity
{
	/**
	 * Built in onCreate after the first load, so onResume, which runs after onCreate, can use it
	 * without a null check.
	 */
	private NewHistoryPlay_Adapter adapter; 
	private final int LoadOK = 100;
	private ListView listView;
	private RelativeLayout playbar_layout,edit_bar;
	private CheckBox select_check; 
	private TextView select_count;
	private Button delete_btn;
	private LinearLayout failLayout;
	/**
	 * 历史播放记录
	 */
	NewHistoryPlayPage historyPlayPage;
	/*界面显示的数据*/
	public ArrayList<HistoryPlayData> mDataList = new ArrayList<HistoryPlayData>(); 
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historyplay);
        mCurActivityResId = R.id.menu_history;
        this.initTitleBar();
        initPlayState();
        initView();
        // Must run before the adapter is built, because the adapter sizes its selection flags from
        // mDataList's length in its constructor.
        getDataList();
        
        adapter = new NewHistoryPlay_Adapter(this, mDataList,select_check);
        listView.setAdapter(adapter);
        /**
         * 全选
         */
        select_check.setContentDescription("选择所有收听历史记录");
        select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This listener also fires when code calls setChecked on the box and the state
				// changes, as updateSelectCheck and the adapter's row handlers do.
				if(isChecked)
				{
					select_check.setContentDescription("取消全选");
					adapter.selectAll(isChecked);
					updateSelectCheck(true);
					updateSelectCount(adapter.getSelectCount());
				}
				else
				{
					// Flags are cleared only when every row is still selected. When one row is
					// deselected, the adapter unchecks this box, and this guard keeps the other
					// rows selected. Example: three rows all selected, the user taps row 2, so the
					// flags become [true,false,true]; the box is unchecked, isSelectAll is false,
					// and rows 1 and 3 stay selected.
					if(adapter.isSelectAll())
					{
						select_check.setContentDescription("选择所有收听历史记录");
						adapter.selectAll(isChecked);
						updateSelectCheck(false);
					    updateSelectCount(adapter.getSelectCount());
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
        /**
         * 编辑按钮：进入或退出编辑状态
         */
        setEditBtnImage(R.drawable.title_delete_btn);
        setContentDescription("点击进行批量删除");
        setEditBtnClickListenser(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Leaving edit mode; setSelectState(false) also resets every flag to false.
            	if(adapter.isSelectState())
            	{
            		setContentDescription("点击进行批量删除");
            		playbar_layout.setVisibility(View.VISIBLE);
            		edit_bar.setVisibility(View.GONE);
            		setEditBtnImage(R.drawable.title_delete_btn);
            		updateSelectCheck(false);
            		updateSelectCount(0);
            		adapter.setSelectState(false);
            		adapter.notifyDataSetChanged();
            	}
            	else
            	{
            		// Entering edit mode is refused with a toast when the list is empty.
            		if(adapter.getCount() > 0){
            			setContentDescription("点击退出编辑状态");
                		playbar_layout.setVisibility(View.GONE);
                		edit_bar.setVisibility(View.VISIBLE);
                		setEditBtnImage(R.drawable.title_delete_btn_ok);
                		adapter.setSelectState(true);
                		adapter.notifyDataSetChanged();
            		}else{
            			Toast.makeText(NewHistoryPlayActivity.this, "没有可编辑内容", Toast.LENGTH_SHORT).show();
            		}
            	}
            }
        });
        /**
         * 删除点击
         */
        delete_btn.setContentDescription("点击删除所选收听历史记录");
        delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // This is the adapter's live flag list, one entry per row, not a copy.
				 final ArrayList<Boolean> isDelete = adapter.getIsDelete();
				 if(isHaveDelete(isDelete)){
				    new AlertDialog.Builder(NewHistoryPlayActivity.this).setTitle("提示")
					.setMessage("是否要删除该收听历史")
					.setPositiveButton("确定",new DialogInterface.OnClickListener()
					
					 {
					     @Override
					     public void onClick(DialogInterface dialog,int which)
					
					     {
					    	// removeRecord must read the flags before setSelectState below clears
					    	// and refills that same list; in the other order it would receive
					    	// all-false flags.
					    	historyPlayPage.removeRecord(isDelete);
					    	// mDataList is refilled in place, so setDataList receives the instance
					    	// the adapter already holds.
					    	getDataList();
					    	adapter.setDataList(mDataList);
					    	adapter.setSelectState(false);
					    	adapter.notifyDataSetChanged();
					    	LogUtils.ShowToast(NewHistoryPlayActivity.this, 
					    			               NewHistoryPlayActivity.this.getString(R.string.Select_Del_Success), 
					    			               Toast.LENGTH_LONG);
					    	exitEditState();
					     }
					
					})
					
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {							
						}
					})
					.show();
				 }else{
					 CommUtils.showToast(getApplicationContext(), getResources().getString(R.string.mypage_nodata_edit_history));
				 }
				
			}
		});
    }

	/**
	 * 获取view
	 */
	private void initView() {
		setTitle(R.string.activty_title_history);
		listView = (ListView) findViewById(R.id.listView);
		playbar_layout = (RelativeLayout) findViewById(R.id.playbar_layout);
		edit_bar = (RelativeLayout) findViewById(R.id.edit_bar);
		select_check = (CheckBox) findViewById(R.id.select_check);
		select_count = (TextView) findViewById(R.id.select_count);
		delete_btn = (Button) findViewById(R.id.delete_btn);
		
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		
	}

	/**
	 * 获取数据集合
	 */
	private void getDataList() {
		// A fresh page is built on every call; the delete handler uses whichever page the latest
		// call assigned.
		historyPlayPage = new NewHistoryPlayPage();
		// Cleared and refilled rather than replaced, so the adapter's reference keeps seeing the
		// current rows.
		mDataList.clear();
		if(historyPlayPage != null && historyPlayPage.mData.size() > 0)
				{
			failLayout.setVisibility(View.GONE);	
		}else{
			
			failLayout.setVisibility(View.VISIBLE);
		}
		for(int i = 0; i < historyPlayPage.mData.size(); i++)
		{
			mDataList.add(historyPlayPage.mData.get(i));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the list is loaded twice on first start.
		// Later resumes pick up history added elsewhere.
		// Edit mode is left and the selection flags are rebuilt to the reloaded row count.
		getDataList();
		// Resizes the selection flags to the reloaded row count, keeping getView's position
		// lookups in range.
		adapter.setSelectState(false);
		setContentDescription("点击进行批量删除");
		exitEditState();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 是否有选中项
	 */
	private boolean isHaveDelete(ArrayList<Boolean> isDelete)
	{
		boolean isHaveDelete = false;
		// An empty flag list yields false, so the delete button shows the no-data toast.
		for (int i = 0; i < isDelete.size(); i++) 
		{
			if(isDelete.get(i))
			{
				isHaveDelete = true;
				break;
			}
		}
		return isHaveDelete;
	}
	/**
	 * 设置全选框状态
	 * @param isSelectAll
	 */
	public void updateSelectCheck(boolean isSelectAll)
	{
		// Fires the select-all listener when the state actually changes.
		select_check.setChecked(isSelectAll);
	}
	
	/**
	 * 显示已选数量
	 * @param count
	 */
	public void updateSelectCount(int count)
	{
		select_count.setText("已选" + count);
	}
	/**
	 * Restores the non-edit bars and resets the count and select-all box, but leaves the adapter's
	 * select state alone; the delete handler and onResume call setSelectState(false) themselves.
	 */
	public void exitEditState(){
		playbar_layout.setVisibility(View.VISIBLE);
		edit_bar.setVisibility(View.GONE);
		updateSelectCheck(false);
		updateSelectCount(0);
		setEditBtnImage(R.drawable.title_delete_btn);
	}
	/**
	 * Called on a row long press; it matches the entering branch of the edit button and does
	 * nothing when edit mode is already on.
	 */
	public void inToEdit(){
		if(!adapter.isSelectState()){
    		if(adapter.getCount() > 0){
    			playbar_layout.setVisibility(View.GONE);
        		edit_bar.setVisibility(View.VISIBLE);
        		setEditBtnImage(R.drawable.title_delete_btn_ok);
        		adapter.setSelectState(true);
        		adapter.notifyDataSetChanged();
    		}else{
    			Toast.makeText(NewHistoryPlayActivity.this, "没有可编辑内容", Toast.LENGTH_SHORT).show();
    		}
    		
    	}
	}
}
