/*
 * Lists the followed DJs held in PlayHeartBeatManager's friend list and lets the user select and
 * delete them in an edit mode. When the user is logged in, onCreate starts a GetFriendListPage
 * request; its replies arrive on mHandler, which merges each entry into the manager and reloads
 * the list. The title edit button toggles isEditState, which swaps the edit bar for the play bar
 * and puts the adapter into selection mode. The delete button opens the confirmation dialog built
 * in warn, which deletes the selected entries, re-reads the list and leaves edit mode.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.MyFollowedAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.FriendsPageData;
import cn.soltetro.protocol.GetFriendListPage;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayHeartBeatManager;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

/*
 * 关注主播
 */

public class MineAttentionActivity extends BaseSecondFragmentActivity{
	private ListView listView ;
	private MyFollowedAdapter adapter;
	private UserManager uManager;
	private ArrayList<DjData> dList;
	private LinearLayout failLayout;
	private PlayHeartBeatManager hManager;
	/**
	 * Changed only while the list has entries; setEditLayoutVisibleOrNot reads it, and it is
	 * pushed to the adapter after each change.
	 */
	private boolean isEditState = false ;
	private RelativeLayout playbar_layout;
	
	private Button deleteButton = null;//在editbar上
	private CheckBox select_check;//全选
	private TextView select_count;//已选数量
	
	private RelativeLayout editBarLayout;
	/**
	 * Built once in warn, and shown each time the delete button is tapped.
	 */
	private Dialog dialog;//删除对话框
	/**
	 * Stays null when the user is not logged in; mHandler reads page.mData only for the messages
	 * this request posts.
	 */
	private GetFriendListPage page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.DebugLog("Welcome.onCreate " + this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		if(UserManager.getInstance().isLogin())
		{
			page = new GetFriendListPage("", "", mHandler,this);
			page.refresh("", "", mHandler,this);
		}
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		editBarLayout = (RelativeLayout) findViewById(R.id.edit_bar);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		deleteButton.setText("删除");
		select_count = (TextView) findViewById(R.id.select_count);
		select_check = (CheckBox) findViewById(R.id.select_check);
		playbar_layout = (RelativeLayout) findViewById(R.id.playbar_layout);
		hManager = PlayHeartBeatManager.getInstance(getApplicationContext());
		uManager = UserManager.getInstance();
		dList = new ArrayList<DjData>();
		// The dialog must exist before the delete button can be tapped; warn builds it here, ahead
		// of setListener.
		warn();
		// Runs before the adapter exists, so it only reloads dList and hides failLayout if entries
		// exist. The adapter is then built on that dList.
		initData(true);
		
		initTitleBar();
		initPlayState();
		setTitle("关注主播");
		initListener();
		listView = (ListView) findViewById(R.id.cList);
		adapter = new MyFollowedAdapter(dList, this, select_check);
		listView.setAdapter(adapter);
		setListener();
	}

	private void initListener()
	{
		setEditBtnImage(R.drawable.title_delete_btn);
		setContentDescription("点击进行批量删除");
		setEditBtnClickListenser(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The edit button does nothing on an empty list, so edit mode can only start when
				// there are entries.
				if(dList != null && dList.size() > 0)
				{
					if(!isEditState)
					{
						setContentDescription("点击退出编辑状态");
						setEditState(true);
					}
					else
					{
						setContentDescription("点击进行批量删除");
						setEditState(false);
					}
					setEditLayoutVisibleOrNot();
					if(adapter != null)
					{
						adapter.setEditState(isEditState);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		initData(false);
	};
	
	private void setEditLayoutVisibleOrNot()
	{
		if(isEditState)
		{
			editBarLayout.setVisibility(View.VISIBLE);
			setEditBtnImage(R.drawable.title_delete_btn_ok);
			playbar_layout.setClickable(false);//点击无效，控件不会消失
			playbar_layout.setVisibility(View.GONE);
		}
		else
		{
			setEditBtnImage(R.drawable.title_delete_btn);
			editBarLayout.setVisibility(View.GONE);
			playbar_layout.setClickable(true);
			playbar_layout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setListener() 
	{
		select_check.setContentDescription("选择所有主播");
		select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isSelect) 
			{
				if(adapter != null)
				{
					if(isSelect)
					{
						select_check.setContentDescription("取消全选");
						adapter.isSelectAll(true);
						adapter.notifyDataSetChanged();
					}
					else 
					{
						// Unchecking clears every selection only while the adapter reports
						// select-all; otherwise the adapter's current selections are left as they
						// are.
						if(adapter.isSelectAll())
						{							
							select_check.setContentDescription("选择所有专辑");
							adapter.isSelectAll(false);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		deleteButton.setContentDescription("点击删除所选主播");
		deleteButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.show();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			{
			}
		});
	}
	private void warn()
	{
		dialog = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("是否要取消关注DJ")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				if(adapter != null)
				{
					// Online and logged in uses deleteSelectedItem; any other case uses
					// deleteSelectedItemNoLogin.
					if(CommUtils.isNetworkConnected(SolteTroApplication.mContext)
							&& UserManager.getInstance().isLogin())
					{
						adapter.deleteSelectedItem();
					}
					else
					{
						adapter.deleteSelectedItemNoLogin();
					}
					// The list is re-read from the manager after deletion and handed to the
					// adapter, so the screen shows what the manager now holds.
					dList.clear();
					dList = hManager.getFriendsList();
					
					adapter.setAdapter(dList);
					adapter.setEditState(false);
					adapter.notifyDataSetChanged();
			
					// Edit mode is left after every confirmed delete, and the edit bar and play
					// bar are switched back.
					setEditState(false);
					setEditLayoutVisibleOrNot();
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
		}).create();
	}
	
	/**
	 * Re-reads dList from the manager. An empty list shows failLayout except at creation, a
	 * non-empty list hides it, and the adapter is refreshed only once it exists. For example,
	 * resuming with zero follows shows failLayout, while creating with zero leaves it in the
	 * layout's initial state.
	 */
	private void initData(boolean isOnCreate)
	{
		if(dList != null)
		{
			dList = hManager.getFriendsList();
			if(dList.size() == 0 && !isOnCreate)
			{
				failLayout.setVisibility(View.VISIBLE);
			}
			else if(dList.size() > 0)
			{
				failLayout.setVisibility(View.GONE);
			}
			if(adapter != null)
			{
				adapter.setAdapter(dList);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Only stores the flag; callers must also call setEditLayoutVisibleOrNot and
	 * adapter.setEditState to update the screen.
	 */
	public void setEditState(boolean isEditState)
	{
		this.isEditState = isEditState;
	}
	/**
	 * Shows the count it is given after the 已选 prefix.
	 */
	public void updateSelectCount(int count)
	{
		select_count.setText("已选" + count);
	}
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
            	// friend list page loaded or refreshed
            	case 680:
            	case 682:
                {
                	// Each returned entry is merged into the manager by rid, and initData(false)
                	// then re-reads the list, so an empty result shows failLayout.
                	ArrayList<FriendsPageData> list = page.mData;
                	for(int i = 0;i<list.size();++i)
                	{
                		hManager.updateFriendsByRid(list.get(i));
                	}
                	initData(false);
            		break;
            	}
            	default:
            		break;
            }
        }
	};
}
