/*
 * Shows the saved "radio" favourites from the local database, either as a drag-sortable list or as
 * a grid depending on screen orientation, and lets the user reorder, batch-delete, edit custom
 * stations and sync with the server. Rows are loaded by CollectionManager.getCollList into
 * collectionLists, and the shared CollectionRadioEditAdapter renders them; updateCollectionList
 * reloads after each change. Order mode (isOrder) and batch-edit mode (mIsOperate) are kept apart
 * by the toolbar click handlers. Drag order stays in memory until order mode is left and is then
 * written back. The host activity is cast to MineCollecionActivity for the wait indicator and the
 * selection UI.
 */
package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.dslv.DragSortListView;
import cn.soltetro.protocol.GetCtr;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Lint is silenced for the anonymous Handler and for the constructor with an argument; Android
 * recreates fragments through the no-argument constructor, which leaves selectAllBt null.
 */
@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class CollectionFragment_Child extends BaseFragment
{
    private GetCtr mPage;    
	private LinearLayout failLayout;
	private Context mContext;
	private DragSortListView channel_list;
	// Holds the rows the adapter shows. updateCollectionList replaces it, and drops and deletes
	// index into it, so its positions must match the adapter's.
	public ArrayList<CollectionBean> collectionLists;
	// The grid position last long-pressed. Menu reads it to decide whether the edit entry is
	// offered.
	protected int longClickIndex;
	private View retView;
	private GridView gridView;
	private LinearLayout rl_add_custom_channel;
	// True while drag sorting is on; drops then change only collectionLists until this is switched
	// off again.
	private boolean isOrder = false;
	private ImageView orderImage;
	private TextView orderText;
	private ImageView deleteImage;
	private TextView deleteText;
	private LinearLayout deleteLayout;
	private LinearLayout orderLayout;
	// True while batch-delete mode is on. edite keeps it in step with the adapter's edit flag.
	private boolean mIsOperate;
	private CheckBox selectAllBt = null;
    private CollectionManager cManager;
    private DatabaseHelper dbHelper;
	public CollectionRadioEditAdapter collectionRadioEditAdapter;
	public CollectionFragment_Child()
	{
		
	}
	// The checkbox is handed to the adapter as the select-all control. With the default
	// constructor it stays null.
	public CollectionFragment_Child(CheckBox checkBox)
	{
		selectAllBt = checkBox;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtils.DebugLog("CollectionFragment_Child.java View created...");
        // The layout uses the same id, channel_list, in both orientations, so the cast below
        // depends on the orientation flag.
        retView = inflater.inflate(R.layout.collection_center_child_3, null);
		dbHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
		cManager = CollectionManager.getInstance();
		mContext = retView.getContext();
		collectionLists = cManager.getCollList(dbHelper, "radio");
		rl_add_custom_channel=(LinearLayout)retView.findViewById(R.id.customlayout);
		orderLayout = (LinearLayout) retView.findViewById(R.id.orderLayout);
	    deleteLayout = (LinearLayout) retView.findViewById(R.id.deleteLayout);
	    deleteText = (TextView) retView.findViewById(R.id.deleteText);
	    orderText = (TextView) retView.findViewById(R.id.orderText);
	    deleteImage = (ImageView) retView.findViewById(R.id.deleteImage);
	    orderImage = (ImageView) retView.findViewById(R.id.orderImage);
		// Only one of channel_list and gridView is assigned, which is why later code checks each
		// for null.
		if(SolteTroApplication.getScreenOrientation())
		{
			channel_list = (DragSortListView) retView.findViewById(R.id.channel_list);
			channel_list.setDropListener(onDrop);
			// Dragging stays off until the order button turns order mode on.
			channel_list.setDragEnabled(false);
		}
		else
		{
			gridView = (GridView) retView.findViewById(R.id.channel_list);
		}
		failLayout = (LinearLayout) retView.findViewById(R.id.failLayout);

	    rl_add_custom_channel.setContentDescription("点击添加自定义电台");
		rl_add_custom_channel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.startCustomRadioActivity(mContext);
			}
		});
		
        // Sync starts, and mHandler is registered for its progress messages, only when the device
        // is online and a user is logged in.
        if(CommUtils.isNetworkConnected(getActivity().getApplicationContext()) && UserManager.getInstance().isLogin())
        {
            startSync();
            CommUtils.SetFavorateHandler(mHandler);
        }
				
		// The adapter must exist before updateCollectionList, which calls setData and
		// notifyDataSetChanged on it.
		collectionRadioEditAdapter = new CollectionRadioEditAdapter(mContext, collectionLists,selectAllBt);
		updateCollectionList();
        return retView;
    }

	// Marks every row selected or unselected in the adapter.
	public void selectAllItem(boolean b) {
		collectionRadioEditAdapter.selectAll(b);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
	    super.onActivityCreated(savedInstanceState);
		if(SolteTroApplication.getScreenOrientation())
		{
			initListView();
			initListViewListener();
	    }
		else
		{
			initGridView();
			initGridViewListener();
		}
    	initListerner();
	}

	
	
	// Wires the two toolbar buttons. Delete is refused while order mode is on, and order is
	// refused while edit mode is on, so the two modes never run together.
	private void initListerner() 
	{
		deleteLayout.setContentDescription("点击进行批量删除操作");
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOrder) {
					Toast.makeText(getActivity(), "请先退出排序状态", Toast.LENGTH_SHORT).show();
				} else {
					// An empty list has nothing to edit, so batch mode is not entered.
					if(collectionLists == null || collectionLists.size() == 0){
				    	Toast.makeText(getActivity(), "没有可编辑文件", Toast.LENGTH_SHORT).show();
				        return;
					}
					deleteText.setText("完成");
					deleteLayout.setContentDescription("点击退出编辑状态");
					deleteImage.setImageResource(R.drawable.edit_ok);
					((MineCollecionActivity) getActivity()).edit();
				}
			}
		});
		orderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsOperate){
					Toast.makeText(getActivity(), "请先退出编辑状态", Toast.LENGTH_SHORT).show();
					return;
				}
			if(collectionLists == null || collectionLists.size() == 0){
		    	Toast.makeText(getActivity(), "没有可编辑文件", Toast.LENGTH_SHORT).show();
		        return;
			}
				// Leaving order mode: dragging is disabled, each row's list position i is saved
				// through updateIndex (rows 0, 1, 2 get 0, 1, 2), and the new order is passed to
				// upListSort.
				if (isOrder) {
					if (channel_list != null) channel_list.setDragEnabled(false);
					orderText.setText("排序");
					orderImage.setImageResource(R.drawable.col_order);
					isOrder = false;
					collectionRadioEditAdapter.setOrder( false);
					collectionRadioEditAdapter.notifyDataSetChanged();
					if(collectionLists != null){
						for (int i = 0; i < collectionLists.size(); i++) {
							cManager.updateIndex(dbHelper, collectionLists.get(i).rid, i);
						}	
					}
					CollectionManager.upListSort(collectionLists, "radio");
				} else {
					if (channel_list != null) channel_list.setDragEnabled(true);
					orderText.setText("完成");
					orderImage.setImageResource(R.drawable.edit_ok);
					isOrder = true;
					collectionRadioEditAdapter.setOrder( true);
					collectionRadioEditAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
    // Returns true only for a non-null, non-empty list.
    public Boolean isCanEdit() {
		if(collectionLists != null && collectionLists.size()>0){
			return true;
		}
		return false;
	}
    
    private void setCollectionList()
    {
    }
    // Builds the long-press menu. Items 0 and 2 to 5 are always added. Item 1, edit, is skipped
    // when the long-pressed row is null or CommUtils.isFromSrvRadio reports its ChannelID.
    private void Menu(ContextMenu menu) {
    	menu.setHeaderTitle(getString(R.string.Option));
    	menu.add(0, 0, 0, getString(R.string.del_current_favorate));
    	// Relies on longClickIndex having been set by the grid's long-click listener before the
    	// menu is created.
    	RadioItemBean data = collectionLists.get(longClickIndex);
    	if(data == null || CommUtils.isFromSrvRadio(data.ChannelID))
    	{
    		;//签约电台不提供修改功能
    	}
    	else
    	{
    		menu.add(0, 1, 1, getString(R.string.edit_define_radio));
    	}
    	menu.add(0, 2, 2, getString(R.string.channels_to_top));
    	menu.add(0, 3, 3, getString(R.string.channels_to_bottom));
    	menu.add(0, 4, 4, getString(R.string.channels_to_front));
    	menu.add(0, 5, 5, getString(R.string.channels_to_next));
    }
    /**
     * 更新频道集合数据
     */
    public void updateCollectionList(){
    	LogUtils.DebugLog("CollectionFragment_Child.java  start to update Collection list...");
		collectionLists = cManager.getCollList(dbHelper, "radio");
    	collectionRadioEditAdapter.setData(collectionLists);
    	LogUtils.DebugLog("CollectionFragment_Child.java  collectionLists==null?" + (collectionLists==null));
    	if (collectionLists != null && collectionLists.size()>0) {
			failLayout.setVisibility(View.GONE);
		}else {
			failLayout.setVisibility(View.VISIBLE);
		}
		collectionRadioEditAdapter.notifyDataSetChanged();

    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
      if (item.getItemId() == 0)
      {
    	  // Item 0 asks for confirmation before removing the row.
    	  AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	  RadioItemBean bean = collectionLists.get((int)menuInfo.id);
	      Warning(bean);
      }
      if (item.getItemId() == 1){
    	  AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	  RadioItemBean bean = collectionLists.get((int)menuInfo.id);
    	  // Editing goes ahead only when the ChannelID is longer than 6 characters; shorter ids
    	  // get a refusal toast.
    	  if(bean.ChannelID.length() > 6){
    		  EditDefineRadio(bean);
    	  }else{
    		  LogUtils.ShowToast(getActivity(), getString(R.string.no_define_no_edit),Toast.LENGTH_SHORT);
    	  }
      }
      if (item.getItemId() == 2){
    	  AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	  RadioItemBean bean = collectionLists.get((int)menuInfo.id);
		  // Item 2 re-adds the channel only when removal returned 1, then reloads the list.
		  int ret = CommUtils.RemoveChannelfromFavorateFile(bean);
		  if(ret == 1)
		  {
			  ret = CommUtils.AddChanneltoFavorateFile(bean);
			  if(ret < 0)
			  {
				  LogUtils.ShowToast(mContext, getString(R.string.to_error),Toast.LENGTH_SHORT);
			  }
			  updateCollectionList();
		  }
		  LogUtils.ShowToast(mContext, getString(R.string.to_ok),Toast.LENGTH_SHORT);
      }
      if (item.getItemId() == 3){
    	  AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	  RadioItemBean bean = collectionLists.get((int)menuInfo.id);
		  // Items 3 to 5 each call one CommUtils reorder routine and reload; a negative result
		  // shows an extra error toast.
		  int ret = CommUtils.AddChanneltoBottom(bean);
		  if(ret < 0)
		  {
			  LogUtils.ShowToast(mContext, getString(R.string.to_error),Toast.LENGTH_SHORT);
		  }
		  updateCollectionList();
		  LogUtils.ShowToast(mContext, getString(R.string.to_ok),Toast.LENGTH_SHORT);
      }
      if (item.getItemId() == 4){
    	  AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	  RadioItemBean bean = collectionLists.get((int)menuInfo.id);
		  int ret = CommUtils.UPfromFavorateFile(bean);
		  if(ret < 0)
		  {
			  LogUtils.ShowToast(mContext, getString(R.string.already_to_top),Toast.LENGTH_SHORT);
		  }
		  updateCollectionList();
		  LogUtils.ShowToast(mContext, getString(R.string.to_ok),Toast.LENGTH_SHORT);
      }
      if (item.getItemId() == 5){
    	  AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	  RadioItemBean bean = collectionLists.get((int)menuInfo.id);
		  int ret = CommUtils.DownfromFavorateFile(bean);
		  if(ret < 0)
		  {
			  LogUtils.ShowToast(mContext, getString(R.string.already_to_top),Toast.LENGTH_SHORT);
		  }
		  updateCollectionList();
		  LogUtils.ShowToast(mContext, getString(R.string.to_ok),Toast.LENGTH_SHORT);
      }
      return super.onContextItemSelected(item);
    }
    // Moves a dragged row inside collectionLists only. For from=5, to=2 the bean is inserted at 2,
    // the old copy shifts to 6 and is removed there. For from=1, to=3 it is inserted at 4 and
    // index 1 is removed, which leaves it at 3.
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if(from > to){
				CollectionBean bean = collectionLists.get(from);
				collectionLists.add(to, bean);
				collectionLists.remove(from+1);
				collectionRadioEditAdapter.notifyDataSetChanged();
			}else{
				CollectionBean bean = collectionLists.get(from);
				collectionLists.add(to+1, bean);
				collectionLists.remove(from);
				collectionRadioEditAdapter.notifyDataSetChanged();
			}
		}
	};

    // Confirmation dialog for removing one favourite. On yes it removes the bean through CommUtils
    // and reloads the list; no does nothing.
    private void Warning(final RadioItemBean bean) {
        new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.set_Warning)).setMessage(R.string.set_Confirmation)
        .setPositiveButton(R.string.Warn_Yes,
          new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int whichButton) {
            int ret = CommUtils.RemoveChannelfromFavorateFile(bean);
            if(ret < 0)
            {
            	LogUtils.ShowToast(mContext, getString(R.string.to_error),Toast.LENGTH_SHORT);
            }
            updateCollectionList(); 
            LogUtils.ShowToast(mContext, getString(R.string.to_ok),Toast.LENGTH_SHORT);
           }
          }).setNegativeButton(R.string.Warn_No1,
            new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog,
              int whichButton) { 
             }
            }).show();
    }
    
    // Receives sync progress from CommUtils. Code 7 hides the empty layout and shows the wait
    // indicator. Code 6 hides the indicator and reloads the list. Codes 8 and 9 only hide the
    // indicator.
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 6:
					((MineCollecionActivity)getActivity()).hideWaitGIF();
					updateCollectionList();
					break;			
				case 7:
						failLayout.setVisibility(View.GONE);						
						((MineCollecionActivity)getActivity()).showWaitGIF();
					break;
				case 8:
					((MineCollecionActivity)getActivity()).hideWaitGIF();
					break;
				case 9:
					((MineCollecionActivity)getActivity()).hideWaitGIF();
					break;
				default:
					break;
			}
			super.handleMessage(msg) ;
		}
	};
	
	@Override
	public void onResume()
	{
	    // The list is reloaded each time the fragment resumes, which replaces collectionLists with
	    // a fresh read from the database.
	    updateCollectionList();
		super.onResume();
		LogUtils.DebugLog("CollectionFragment_Child onResume");
	}
	@Override
	public void onStart()
	{
		super.onStart();
		LogUtils.DebugLog("CollectionFragment_Child onStart");
	}    
	private RadioButton radio1, radio2, radio3; 
	private RadioGroup  radiogroup;
	// Holds the option picked in the sync dialog as one of the three constants below. Merge is the
	// default.
	private int selectType = 0;
	final static private int SelectTypeMerge = 0; 
	final static private int SelectTypeSrv2Loc = 1; 
	final static private int SelectTypeLoc2Srv = 2;
	
	// Asks the user how favourites should be synced. selectType is reset to merge and radio1 is
	// checked to match, then the checked-change listener updates it. Yes runs the matching
	// CommUtils routine; the neutral button only closes the dialog.
	public void SynchronizationDialog()
	{
		selectType = SelectTypeMerge;
		View DialogView = LayoutInflater.from(getActivity()).inflate(R.layout.sync_favorate, null);
		radiogroup = (RadioGroup)DialogView.findViewById(R.id.radiogroup1);
		radio1 = (RadioButton)DialogView.findViewById(R.id.radiobutton1);
		radio2 = (RadioButton)DialogView.findViewById(R.id.radiobutton2);
		radio3 = (RadioButton)DialogView.findViewById(R.id.radiobutton3);
		radio1.setChecked(true);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if(checkedId == radio1.getId())
				{
					selectType = SelectTypeMerge;
				}
				else if(checkedId == radio2.getId())
				{
					selectType = SelectTypeSrv2Loc;
				}
				else if(checkedId == radio3.getId())
				{	
					selectType = SelectTypeLoc2Srv;
				}
			}	
		});
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
		.setMessage(R.string.save_select)			
		.setView(DialogView)
		.setPositiveButton(getActivity().getString(R.string.Warn_Yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if(selectType == SelectTypeMerge)
				{
					CommUtils.MergeFavorate();
				}
				else if(selectType == SelectTypeSrv2Loc)
				{
					CommUtils.RenameFavorate();
				}
				else if(selectType == SelectTypeLoc2Srv)
				{
					CommUtils.RunUploadThread();			
				}
			}
		})	
		.setNeutralButton(getActivity().getString(R.string.Warn_No1), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
	// Both sync toasts use getActivity() directly, so they need the fragment to be attached.
	public void ToastSyncOK()
	{
		LogUtils.ShowToast(getActivity(), getActivity().getString(R.string.loading_ok), Toast.LENGTH_LONG);
	}
	public void ToastSyncFaild()
	{
		LogUtils.ShowToast(getActivity(), getActivity().getString(R.string.loading_error), Toast.LENGTH_LONG);
	}

	@Override
	public void onDestroyView() 
	{
		// Unregisters mHandler so that CommUtils stops sending messages to this fragment's views
		// after they are gone.
		CommUtils.SetFavorateHandler(null); 
		super.onDestroyView();
	}
	// Starts the sync check with the application context, which outlives the fragment.
	public void startSync() 
	{
		CommUtils.SyncCheck(getActivity().getApplicationContext());
	}    
    // Dialog for editing a custom station's name and address, prefilled from the bean with the
    // cursor placed after the name.
    private void EditDefineRadio(final RadioItemBean bean)
    {
		View DialogView = LayoutInflater.from(getActivity()).inflate(R.layout.define_radio_edit_dialog, null);
		final EditText DefineRadioName = (EditText)DialogView.findViewById(R.id.radioname_id);
		DefineRadioName.setText(bean.ChannelName);
		DefineRadioName.setSelection(bean.ChannelName.length());
		final EditText DefineRadioAddress = (EditText)DialogView.findViewById(R.id.radioaddress_id);
		DefineRadioAddress.setText(bean.ChannelAddress);
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.edit_define_radio))			
		.setView(DialogView)
		.setPositiveButton(getString(R.string.Warn_Yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The bean is changed in place before the address is checked, so it keeps the
				// typed values even when validation fails. ChannelName and ChannelEnName both get
				// the same text.
				bean.ChannelName = DefineRadioName.getText().toString();
				bean.ChannelEnName = DefineRadioName.getText().toString();
				bean.ChannelAddress = DefineRadioAddress.getText().toString();
				// Validation uses a lowercased copy of the address; the stored address keeps the
				// case the user typed.
				if(!CommUtils.isUrl(bean.ChannelAddress.toLowerCase()))
				{
					LogUtils.ShowToast(getActivity(), getString(R.string.address_error),Toast.LENGTH_LONG);
					// keep the dialog open so the address can be corrected
					try
					{
						// Setting the private mShowing flag of the Dialog superclass to false
						// makes the following dismiss() do nothing. If reflection throws, the
						// exception is swallowed and the dialog closes as usual.
						Field field= dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
						dialog.dismiss();
					}			
					catch (Exception e)
					{
					}
				}
				else
				{
					LogUtils.DebugLog("修改后电台名称：" + bean.ChannelName);
					int ret = CommUtils.AddChanneltoFavorateFile(bean);
					if(ret < 0)
					{
						LogUtils.ShowToast(getActivity(), getString(R.string.modi_error),Toast.LENGTH_LONG);
					}
					else
					{
						LogUtils.ShowToast(getActivity(), getString(R.string.modi_ok),Toast.LENGTH_LONG);
						updateCollectionList();
					}
					try
					{
						// The flag is set back to true so that dismiss() really closes the dialog
						// after an earlier failed attempt left it false.
						Field field= dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
					}			
					catch (Exception e){
					}
				}

			}
		})	
		.setNeutralButton(getString(R.string.Warn_No1), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{
					// Resets the same flag for the neutral button, so cancel still closes the
					// dialog after a failed validation.
					Field field= dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				}			
				catch (Exception e)
				{
				}
				
		}}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
    }
    
	@Override
	public void onDestroy() 
	{
        super.onDestroy();
    	// Detaching the adapter from whichever view was created drops the view's reference to it.
    	if(channel_list != null){
		    channel_list.setAdapter(null);
    	}
    	if(gridView != null){
	    	gridView.setAdapter(null);  
    	}
    }
	private void initListView()
	{
		channel_list.setAdapter(collectionRadioEditAdapter);		
	}

	private void initListViewListener()
	{
		setCollectionList();
	}
	
	private void initGridView()
	{
		gridView.setAdapter(collectionRadioEditAdapter);		
	}

	private void initGridViewListener()
	{
		// A tap on a grid cell plays only that station: the bean is converted into a one-item list
		// and started at index 0. Positions beyond the list size are ignored.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				if(collectionLists != null && arg2 < collectionLists.size())
				{
	                if(collectionLists == null || collectionLists.size() <= 0)
	                {
	                    return;  
	                }
					ActivityUtils.startPlayActivity(getActivity(), RadioListData.createListData(collectionLists.get(arg2).convert2RadioData()), 0,arg1);
				}
			}
		});
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
        	// Returning false leaves the long press unconsumed, so the context menu listener below
        	// still runs with longClickIndex already set.
        	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
        		longClickIndex = arg2;
				return false;
            } 
        });  
        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
        	@Override 
        	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        		Menu(menu);		                            
        	}
        }); 
        
	}
	// Toggles batch-edit mode. It returns true only when edit mode was entered, and false when the
	// list is empty or edit mode was left.
	public boolean setEdit() {
		if(!mIsOperate){
				if(!isCanEdit()){
					CommUtils.showToast(getActivity(), "没有可编辑文件");
					return false;
				}
				edite(true);
				return true;
		}else{
			edite(false);
		}
		return false;
	}
	// Does nothing when the mode is unchanged. Entering from the normal state first clears every
	// selection, then updates the delete button's label, description and icon and pushes the flag
	// to the adapter.
	public void edite(boolean isEdite){
			if(mIsOperate != isEdite){
				if(!mIsOperate){
					select(false);
				}
				if (isEdite) {
					deleteText.setText("完成");
					deleteLayout.setContentDescription("点击退出编辑状态");
					deleteImage.setImageResource(R.drawable.edit_ok);
				} else {
					deleteText.setText("编辑");
					deleteLayout.setContentDescription("点击进行批量删除操作");
					deleteImage.setImageResource(R.drawable.col_delete);
				}
				mIsOperate = isEdite;
				collectionRadioEditAdapter.setIsEdite(isEdite);
				collectionRadioEditAdapter.notifyDataSetChanged();
			}
	}
	// After changing the adapter's selection, the activity's select-all checkbox and count are
	// refreshed from the adapter, not from the argument.
	public void select(boolean isSelect) {
		collectionRadioEditAdapter.selectAll(isSelect);
		if(collectionRadioEditAdapter.isSelectAll()){
			updateSelectCheck(true);
		}else{
			updateSelectCheck(false);
		}
		updateSelectCount(collectionRadioEditAdapter.getSelectCount());
		collectionRadioEditAdapter.notifyDataSetChanged();
	}
	// These forwarding methods do nothing when the fragment is detached or hosted by another
	// activity type.
	public void updateSelectCheck(boolean isSelect) {
		if(getActivity() != null && getActivity() instanceof MineCollecionActivity){
			((MineCollecionActivity)getActivity()).updateSelectCheck(isSelect);
		}
	}
	public void updateSelectCount(int selectCount) {
		if(getActivity() != null && getActivity() instanceof MineCollecionActivity){
			((MineCollecionActivity)getActivity()).updateSelectCount(selectCount);
		}
	}
	public void exitEditState() {
		if(getActivity() != null && getActivity() instanceof MineCollecionActivity){
			((MineCollecionActivity)getActivity()).exitEditState();
		}
	}
	public boolean isAllSelect() {
		return collectionRadioEditAdapter.isSelectAll();
	}
	
	// Deletes every row whose isDelete flag is set after the user confirms. isDelete is indexed in
	// step with collectionLists. A logged-in user's removal is recorded through cManager.add with
	// "delete"; otherwise the row is removed by rid. The list is then reloaded and edit mode is
	// left.
	public void delete() {
		if(isHaveDelete()){
			new AlertDialog.Builder(getActivity()).setTitle("提示")
			.setMessage("是否要删除该收藏吗")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<Boolean> isDelete = collectionRadioEditAdapter.isDelete;
					for (int i = 0; i < isDelete.size(); i++) {
						if(isDelete.get(i)){
							CollectionBean bean = collectionLists.get(i);
							if(UserManager.getInstance().isLogin()){
								cManager.add(dbHelper,bean, "delete");
							}else{
								cManager.delete(dbHelper,bean.rid);
							}
						}
					}
					updateCollectionList();
					collectionRadioEditAdapter.notifyDataSetChanged();
					CommUtils.showToast(getActivity(), R.string.Select_Del_Success);
					exitEditState();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}else{
			CommUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.mypage_nodata_edit));
		}
		
	}

	// Returns true when at least one flag is set; an empty flag list gives false.
	private boolean isHaveDelete() {
		boolean isHave = false;
		ArrayList<Boolean> isDelete = collectionRadioEditAdapter.isDelete;
		for (int i = 0; i < isDelete.size(); i++) {
			if(isDelete.get(i)){
				isHave = true;
			}
		}
		return isHave;

	}
	
	// Null-safe, because the adapter only exists once onCreateView has run.
	public void notifyDataSetChanged()
    {
	    if(collectionRadioEditAdapter != null)
	    {
	        collectionRadioEditAdapter.notifyDataSetChanged();
	    }
    }
	
	// Asks the adapter to redraw the playing marker; it is skipped before the adapter exists.
	public void playIndexChanged()
	{
	    if(collectionRadioEditAdapter != null)
        {
            collectionRadioEditAdapter.notifyPlayIndexChanged();
        }
	}
}
