/*
 * Shows the albums for a category passed in the launching intent. onCreate reads the AlbumListData
 * extra, sets the title and starts an AlbumListPage request whose outcome comes back as messages
 * to mHandler. The handler hides the wait animation and either fills the list through
 * Classity_Adapter or shows the failure layout. Item clicks are forwarded to the data item's own
 * onClick, and onDestroy empties the page data and detaches the adapter.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.soltetro.adapter.Classity_Adapter;
import cn.soltetro.protocol.AlbumListData;
import cn.soltetro.protocol.AlbumListPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GeneralListPage;
import cn.soltetro.protocol.UpAlbumListData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.SettingManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class AlbumListActivity extends BaseSecondFragmentActivity{
	/**
	 * Key under which the launching intent stores the AlbumListData.
	 */
	public static final String S_DATA = "DATA";
	private ListView listview;
	private AlbumListData mAlbumListData;
	private LinearLayout failLayout;
	private AlbumListPage mPage;
    private Classity_Adapter adpater;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_albumlist);
		// 初始化标题栏
		initTitleBar();
		// 初始化waitGIF动画
		initWaitGIF();
		initPlayState();

		initData();
		InitView();
	}
	
	private void initData(){
        Bundle b = getIntent().getExtras();
        // With no extras, the title is left as is and no request is made.
        if (b != null) {
            mAlbumListData = (AlbumListData)b.getSerializable(S_DATA);
            // An empty category name falls back to a default title.
            if(!TextUtils.isEmpty(((AlbumListData) mAlbumListData).name)){
            	setTitle(((AlbumListData) mAlbumListData).name);
            }else{
            	setTitle("专辑列表");
            }
            refresh();
        }		
	}
	
	private void InitView(){
		listview = (ListView) findViewById(R.id.listview);
        failLayout = (LinearLayout)findViewById(R.id.failLayout);
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	
    private void initListView(){
		ArrayList<GeneralBaseData> list = mPage.mData;
        // Only the first item's type is checked: when it is 2, the list is filtered by the
        // channel-availability setting; this runs only after UpData has confirmed the page data is
        // non-empty.
        if (mPage.mData.get(0).type == 2) {
            boolean showAll = SettingManager.getInstance().isAvailableChannel();
            list = GeneralListPage.getRadioListByShowAll(list, showAll);
        }
		// The adapter is created on the first result and reused with new data afterwards.
		if(adpater == null){
		    adpater=new Classity_Adapter(this,list,false);
		    listview.setAdapter(adpater);
		}
		else{
		    adpater.setmDataList(list);
		    adpater.notifyDataSetChanged();
		}
		// Clicks index into this displayed (possibly filtered) list rather than mPage.mData, so
		// positions match the rows on screen.
		final ArrayList<GeneralBaseData> shown = list;
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
                // Positions beyond the shown list are ignored.
                if (arg2 < shown.size()) {
                	shown.get(arg2).onClick(arg1);
                }
			}
		});
	}
	
	private synchronized void UpData(){
	    // With no results and an existing adapter, the list is emptied and a toast shown; before
	    // any adapter exists nothing changes.
	    if(mPage == null || mPage.mData == null || mPage.mData.size() == 0){
	        if(adpater != null){
	            ArrayList<GeneralBaseData> list = new ArrayList<GeneralBaseData>();
	            adpater.setmDataList(list);
	            adpater.notifyDataSetChanged();
	            CommUtils.showToast(this, "没有相应数据");
	        }
	    }else{
	    	failLayout.setVisibility(View.GONE);
	        initListView();
	    }
	}
	
	public void refresh(){
		UpAlbumListData data = new UpAlbumListData();
		data.tid = ((AlbumListData)mAlbumListData).id;
		data.tag = ((AlbumListData)mAlbumListData).tag;
		data.ord = ((AlbumListData)mAlbumListData).order;
		// The request is built from the category's id, tag and order and sent to the category's
		// url.
		mPage = new AlbumListPage(((AlbumListData)mAlbumListData).url, data, mHandler, null, false);
		mPage.setShowWaitDialogState(false);
		mPage.refresh(data);
	}
	
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(AlbumListActivity.this == null|| AlbumListActivity.this.isFinishing()){
        		return;
        	}
            switch (msg.what) {                
                // Codes 250 and 252 are handled the same way: stop the wait animation and rebuild
                // the list from mPage.
                case 250:
                	hideWaitGIF();
                    UpData();
                    break;
                // Shows the failure layout only when there is no page data, so results already on
                // screen stay visible.
                case 251:
                	hideWaitGIF();
                    if(mPage == null ||mPage.mData.size() == 0){
                    	failLayout.setVisibility(View.VISIBLE);
                    }else{
                    	failLayout.setVisibility(View.GONE);
                    }
                    break;
                case 252:
                	hideWaitGIF();
                    UpData();
                    break;
                default:
                    break;
            }
            
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onDestroy() {
        clearData();
        super.onDestroy();
    }

    /**
     * Called from onDestroy: clears the page data, redraws the adapter and then detaches it from
     * the list.
     */
    private void clearData() {
        if(mPage != null){
            mPage.mData.clear();
        }
        if(adpater != null){
            adpater.notifyDataSetChanged();
        }
        listview.setAdapter(null);
    }
	
}
