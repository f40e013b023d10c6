/*
 * A ListView for a recommendation page: a swipeable slide header sits above rows that are either
 * title bars or three-across cards. Two protocol objects fetch slide and row data and post result
 * codes to mHandler, which records refresh times, rebuilds the header or hands the rows to
 * ItemAdapter, and tells the optional refreshComplete listener. initRecomListView must run first,
 * because it sets mActivity and mUpData and then calls initView, which creates the protocols,
 * adapter and header and starts refreshData. Card and "more" clicks send StatService events and
 * then pass control to the clicked item's own OnClick.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPageData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentItem;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomThreeData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.ClickUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The two attribute-set constructors leave mActivity, mUpData and both protocols null, so callers
 * must invoke an initRecomListView overload before refreshData or the click listeners do anything
 * useful.
 */
public class SecRecomListView extends ListView{
	/**
	 * Message code that makes mHandler run initView on the handler's thread.
	 */
	private static final int MSG_INITVIEW = 0x0001;
	
	protected static final String TAG = "SecRecomListView";
	
	private BaseFragmentActivity mActivity;

	/**
	 * Shared by every card's clickview and by corner_play; the Content read from the tag is the
	 * one initAlbumData or initDjData stored there.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {	
		public void onClick(View v) {
			Content c = (Content)v.getTag();
			
			if(c != null){
				// With an empty actionList, type stays 0 and no statistics event is sent.
				int type = 0;
				if (c.background.actionList.size() > 0) {
					type = c.background.actionList.get(0).iData.type;
				}
				// tid is filled only for types 11, 6, 7 and 8; for every other type it stays
				// empty, so none of the category events below match.
				String tid = "";
				if(type == 9){
					StatService.onEvent(mActivity, "clk_home_radio_album", "点击首页直播推荐位", 1);
				}else if(type == 4){
					StatService.onEvent(mActivity, "clk_home_dj", "点击首页优主播推荐位", 1);
				}else if(type == 11){
					// Each cast assumes iData's class agrees with its type number; a mismatch
					// throws ClassCastException before any navigation happens.
					tid = ((AlbumData)((AlbumDetailsPageData)c.background.actionList.get(0).iData).mData.album).type_id;
				}else if(type == 6){
					tid = ((AlbumData)c.background.actionList.get(0).iData).type_id;
				}else if(type == 7){
					tid = ((ChaptersData)c.background.actionList.get(0).iData).type_id;
				}else if(type == 8){
					tid = ((ChaptersData)c.background.actionList.get(0).iData).type_id;
				}
				// Each listed category id sends one fixed event; any other id sends nothing, and
				// the click still proceeds below.
				if("1".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_1", "点击首页爆笑剧场推荐位", 1);
				}else if("12".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_12", "点击首页综艺娱乐推荐位", 1);
				}else if("25".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_25", "点击首页新闻时评推荐位", 1);
				}else if("11".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_11", "点击首页商业财经推荐位", 1);					
				}else if("26".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_26", "点击首页相声小品推荐位", 1);
				}else if("6".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_6", "点击首页歌曲音乐推荐位", 1);
				}else if("9".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_9", "点击首页教育学习推荐位", 1);
				}else if("2".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_2", "点击首页情感两性推荐位", 1);
				}else if("4".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_4", "点击首页小说故事推荐位", 1);					
				}else if("8".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_8", "点击首页文化杂谈推荐位", 1);
				}else if("27".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_27", "点击首页儿童乐园推荐位", 1);
				}else if("7".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_7", "点击首页军情解码推荐位", 1);
				}else if("3".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_3", "点击首页戏曲评书推荐位", 1);
				}else if("10".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_10", "点击首页健康生活推荐位", 1);
				}else if("18".equals(tid)){
					StatService.onEvent(mActivity, "clk_home_audio_album_cat_18", "点击首页校广联盟推荐位", 1);
				}
				// Statistics are side effects only: the actual action of a non-null Content runs
				// through its background OnClick in every case.
				c.background.OnClick(v);
			}
		}
	}; 
	
	/**
	 * Cards per row: each card row's ViewHolder gets exactly this many ViewItems, so contentList
	 * entries past index 2 are never shown.
	 */
	public static final int LineCount = 3;
	
	/**
	 * Builds rows from RecomBaseData.type: 0 is a title bar, 1 and 3 are album card rows, and 2 is
	 * a DJ card row.
	 */
	class ItemAdapter extends BaseAdapter {
		private ArrayList<RecomBaseData> mList;
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		public ItemAdapter() {
		}
		
		public void setList(ArrayList<RecomBaseData> list){
			// ArrayList.clone is shallow: the adapter keeps its own list object, so later changes
			// to the protocol's list show only after setList runs again, but the elements are
			// shared.
			mList = (ArrayList<RecomBaseData>)list.clone();
			this.notifyDataSetChanged();
		}
		
        @Override  
        public int getItemViewType(int position) {  
        	// The type value is returned as the view type, so it must lie in 0..3 to match
        	// getViewTypeCount; ListView then recycles only rows of the same type, which keeps the
        	// holder casts in createView valid.
        	RecomBaseData data = mList.get(position);
        	return data.type;
        }
        
        @Override  
        public int getViewTypeCount() {  
        	return 4;  
        }  
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			return createView(position, convertView, parent);
	    }
		
		
		/**
		 * A row is inflated and its child views cached in a ViewHolder tag only when convertView
		 * is null; recycled rows skip straight to the refresh step, which rebinds every child from
		 * the current data.
		 */
		private View createView(int position, View convertView, ViewGroup parent){
			View view = convertView;
			
			RecomBaseData data = mList.get(position);
	        
	        if(data.type == 0){
	            RecomTitleData td = (RecomTitleData)data;
        		ViewHolder holder;
        		if (convertView == null) {
        			Log.d(TAG, "createView new type: " + data.type + " position: " + position);
        			holder = new ViewHolder();
        			view = inflater.inflate(R.layout.sec_recom_item_list, parent, false);
        			holder.title = (TextView)view.findViewById(R.id.title);
        			holder.more = (Button)view.findViewById(R.id.more);
        			view.setTag(holder);
        		}else{
        			holder = (ViewHolder)view.getTag();
        		}
        		refreshTitleView(holder, td);
	        }else if(data.type == 1){
	            RecomThreeData td = (RecomThreeData)data;
        		ViewHolder holder;
        		if (convertView == null) {
        			Log.d(TAG, "createView new type: " + data.type + " position: " + position);
        			holder = new ViewHolder();
	    			LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.recom_three_layout, parent, false);
	    			view = ll;
	    			ll.setOnClickListener(null);
	    			
	    			for ( int j = 0; j < LineCount; j++){
	    				ViewItem vi = new ViewItem();
	    				holder.ti.list.add(vi);
	        			RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.sec_recom_grid_item_layout, parent, false);
	        			// Row slot width: screen width minus 4dp, split in three; e.g. a 1080 px
	        			// screen at density 3 gives (1080 - 12) / 3 = 356 px per slot.
	        			int w = CommUtils.getScreenWidth() - CommUtils.dip2px(getContext(), 4);
	        			rl.getLayoutParams().width = w / 3;
	        			ll.addView(rl);
	        			
	        			// Layout setup only caches views and sizes them; the data is bound by
	        			// refreshAlbumView below, so recycled rows are rebound too.
	        			initAlbumLayout(rl, holder.ti.list.get(j), td, j);
	    			}
        			view.setTag(holder);
        		}else{
        			holder = (ViewHolder)view.getTag();
        		}
        		// Type 1 passes true and type 3 passes false as albumType; otherwise the two row
        		// kinds are built the same way.
        		refreshAlbumView(holder, td, true);
	        }else if(data.type == 3){
	            RecomThreeData td = (RecomThreeData)data;
        		ViewHolder holder;
        		if (convertView == null) {
        			Log.d(TAG, "createView new type: " + data.type + " position: " + position);
        			holder = new ViewHolder();
	    			LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.recom_three_layout, parent, false);
	    			view = ll;
	    			ll.setOnClickListener(null);
	    			
	    			for ( int j = 0; j < LineCount; j++){
	    				ViewItem vi = new ViewItem();
	    				holder.ti.list.add(vi);
	        			RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.sec_recom_grid_item_layout, parent, false);
	        			int w = CommUtils.getScreenWidth() - CommUtils.dip2px(getContext(), 4);
	        			rl.getLayoutParams().width = w / 3;
	        			ll.addView(rl);
	        			
	        			initAlbumLayout(rl, holder.ti.list.get(j), td, j);
	    			}
        			view.setTag(holder);
        		}else{
        			holder = (ViewHolder)view.getTag();
        		}
        		refreshAlbumView(holder, td, false);
	        }else if(data.type == 2){
	            RecomThreeData td = (RecomThreeData)data;
        		ViewHolder holder;
        		if (convertView == null) {
        			Log.d(TAG, "createView new type: " + data.type + " position: " + position);
        			holder = new ViewHolder();
	    			LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.recom_three_layout, parent, false);
	    			// DJ rows get an 8dp top padding while keeping the layout's own left, right
	    			// and bottom padding.
	    			ll.setPadding(ll.getPaddingLeft(), CommUtils.dip2px(getContext(), 8), ll.getPaddingRight(), ll.getPaddingBottom());
	    			view = ll;
	    			ll.setOnClickListener(null);
	    			
	    			for ( int j = 0; j < LineCount; j++){
	    				ViewItem vi = new ViewItem();
	    				holder.ti.list.add(vi);
	        			RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.sec_recom_grid_dj_layout, parent, false);
	        			int w = CommUtils.getScreenWidth() - CommUtils.dip2px(getContext(), 4);
	        			rl.getLayoutParams().width = w / 3;
	        			ll.addView(rl);
	        			
	        			initDjLayout(rl, holder.ti.list.get(j), td, j);
	    			}
        			view.setTag(holder);
        		}else{
        			holder = (ViewHolder)view.getTag();
        		}
        		refreshDjView(holder, td);
	        }
	        
	        // Stripes follow the item's own index field, not the list position: an even index
	        // gives white and an odd one light grey, e.g. index 3 gives 0xffeeeeee.
	        setItemViewBackground(view, data.index);
			return view;
		}
		
		private void setItemViewBackground(View v, int pos){
			if(pos % 2 ==0){
				v.setBackgroundColor(Color.WHITE);
			}else{
				v.setBackgroundColor(0xffeeeeee);
			}
		}

		/**
		 * The "more" button carries data.shortcut as its tag so moreClick can read that
		 * ContentItem's actionList.
		 */
		private void refreshTitleView(ViewHolder holder, RecomTitleData data){
			holder.title.setText(data.title);
			holder.more.setText(data.shortcut.text);
			holder.more.setTag(data.shortcut);
			holder.more.setOnClickListener(moreClick);
			
            // A lone non-breaking space replaces the title's content description, while the
            // button's description carries the title text instead.
            holder.title.setContentDescription("\u00a0");
            holder.more.setContentDescription("点击进入" + data.title);
		}
		
		private void refreshAlbumView(ViewHolder holder, RecomThreeData data, boolean albumType){
			// Loops over the holder's cached slots, not over contentList, so slots without content
			// are handled (hidden) by initAlbumData.
			for ( int j = 0; j < holder.ti.list.size(); j++){
				initAlbumData(holder.ti.list.get(j), data, j, albumType);
			}
		}

		private void refreshDjView(ViewHolder holder, RecomThreeData data){
			for ( int j = 0; j < holder.ti.list.size(); j++){
				initDjData(holder.ti.list.get(j), data, j);
			}
		}
		
		/**
		 * Runs once per slot when a row is first inflated; it also stores listen_bg_view's layout
		 * height in listenHeight so initAlbumData can restore it after collapsing it to 0.
		 */
		private void initAlbumLayout(RelativeLayout ll, ViewItem item, RecomThreeData data, int index){
			if(ll != null){
				item.layout = ll;
				item.image_layout = (RelativeLayout)ll.findViewById(R.id.image_layout);
				item.corner_sw = (TextView) ll.findViewById(R.id.corner_sw);
				item.corner_live = (TextView) ll.findViewById(R.id.corner_live);
				item.listen_bg_view = ll.findViewById(R.id.listen_bg_view);
				item.listenHeight = item.listen_bg_view.getLayoutParams().height;
				item.listen_img = (ImageView) ll.findViewById(R.id.listen_img);
				item.corner_ne = (TextView) ll.findViewById(R.id.listen_count);
				item.corner_play = (ImageView) ll.findViewById(R.id.corner_play);
				item.title = (TextView)ll.findViewById(R.id.title);
				item.subTitle = (TextView)ll.findViewById(R.id.subtitle);
				item.clickview = ll.findViewById(R.id.clickview);

				// setTextSize(float) uses scaled pixels, so these sizes follow the user's font
				// scale.
				item.title.setTextSize(12.0F);
				item.corner_ne.setTextSize(9.0F);
				item.corner_live.setTextSize(8.0F);
				item.subTitle.setTextSize(12.0F);
				item.corner_sw.setTextSize(10.0F);
				
				item.image = (ImageView)ll.findViewById(R.id.image);
				// The SDK string is parsed to an int; View.setRotation exists from API 11, so
				// older devices get a padded background and a zero top margin for the corner label
				// instead of the -45 degree tilt.
				if(Integer.parseInt(Build.VERSION.SDK)>=11){
					item.corner_sw.setRotation((float) -45);
				}else{
					int sp = CommUtils.dip2px(ll.getContext(), 3);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)item.corner_sw.getLayoutParams();
					item.corner_sw.setPadding(sp, 0, sp, 0);
					CommUtils.setViewBackgroundResource(item.corner_sw, R.drawable.bg_sw_corners);
					lp.topMargin = 0; 
				}
				
				// Square image side is (screen - 16dp) / 3; for 1080 px at density 3 that is (1080
				// - 48) / 3 = 344 px, a little under the 356 px slot.
				int sw = CommUtils.getScreenWidth() - CommUtils.dip2px(getContext(), 16);
				int w = sw / 3;
				
				item.image_layout.getLayoutParams().width = w;
				item.image_layout.getLayoutParams().height = w;
				
	            CommUtils.setViewBackgroundResource(item.clickview, R.drawable.comm_press_bg_recom_icon);
			}
			
		}
		
		private void initDjLayout(RelativeLayout ll, ViewItem item, RecomThreeData data, int index){
			if(ll != null){
				item.layout = ll;
				item.image_layout = (RelativeLayout)ll.findViewById(R.id.image_layout);
				item.title = (TextView)ll.findViewById(R.id.title);
				item.subTitle = (TextView)ll.findViewById(R.id.subtitle);
				item.clickview = ll.findViewById(R.id.clickview);
				
				item.title.setTextSize(12.0F);
				item.subTitle.setTextSize(12.0F);
				
				item.image = (ImageView)ll.findViewById(R.id.image);
				int sw = CommUtils.getScreenWidth() - CommUtils.dip2px(getContext(), 16);
				int w = sw / 3;
				
				// DJ images use 80% of the album side with integer math: 344 * 80 / 100 = 275
				// (275.2 truncated).
				w = w * 80 / 100;
				
				item.image_layout.getLayoutParams().width = w;
				item.image_layout.getLayoutParams().height = w;
				
	            CommUtils.setViewBackgroundResource(item.clickview, R.drawable.comm_press_bg_big_corner);
			}
			
		}
		
		/**
		 * Null or empty text gives GONE, so the view takes no space; any other text is set and
		 * shown.
		 */
		private void updateTv(TextView tv, String text){
	        if(TextUtils.isEmpty(text)){
	        	tv.setVisibility(View.GONE);
	        }else{
	        	tv.setText(text);
	        	tv.setVisibility(View.VISIBLE);
	        }
		}

		/**
		 * An index at or past contentList's size leaves c null and the slot GONE, so a row with
		 * two contents shows two slots and collapses the third.
		 */
		private void initAlbumData(ViewItem item, RecomThreeData data, int index, boolean albumType){
			Content c = null;
			if(index < data.contentList.size())
				c = data.contentList.get(index);
			
			if(c != null){
				item.layout.setVisibility(View.VISIBLE);
				
				// _do comes from the first action only; with no actions it stays 0, which is
				// outside 8..11, so no play icon is shown.
				int _do = 0;
				if (c.background.actionList.size() > 0) {
					_do = c.background.actionList.get(0)._do;
				}
				updateTv(item.corner_live, "");
				
				if(!TextUtils.isEmpty(c.corner_sw.text)){
					item.corner_sw.setVisibility(View.INVISIBLE);
					item.corner_sw.setText(c.corner_sw.text);
				}else{
					item.corner_sw.setVisibility(View.INVISIBLE);
				}

				// The listen background is collapsed to height 0 when corner_ne is empty and
				// restored to the cached listenHeight otherwise, because a recycled slot may still
				// carry the collapsed height from earlier content.
				if(TextUtils.isEmpty(c.corner_ne.text)){
					item.listen_bg_view.getLayoutParams().height = 0;
					item.listen_bg_view.setVisibility(View.INVISIBLE);
					item.listen_img.setVisibility(View.GONE);
					item.corner_ne.setVisibility(View.GONE);
				}else{
					item.listen_bg_view.getLayoutParams().height = item.listenHeight;
					item.listen_bg_view.setVisibility(View.INVISIBLE);
					item.listen_img.setVisibility(View.GONE);
					item.corner_ne.setVisibility(View.GONE);
					item.corner_ne.setText(c.corner_ne.text);
				}
				
				boolean showPlay = false;
				
				// _do 8, 9 and 10 show the play icon directly; 11 shows it only when the album
				// details' first list entry has a non-empty url, e.g. an empty mList keeps it
				// hidden.
				if(_do >= 8 && _do <= 11){
					if(_do == 11){
						if(c.background.actionList.size() > 0){
							// Assumes a _do 11 action carries AlbumDetailsPageData as its iData.
							AlbumDetailsPageData d = (AlbumDetailsPageData)c.background.actionList.get(0).iData;
							if(d.mData.mList.size() > 0 && !TextUtils.isEmpty(((GeneralBaseData)d.mData.mList.get(0)).url)){
								showPlay = true;
							}
						}
					}else{
						showPlay = true;
					}
				}
				
				if(showPlay)
					item.corner_play.setVisibility(View.VISIBLE);
				else
					item.corner_play.setVisibility(View.GONE);
				
	            // In album cards the upper title view shows subtitle1 and the lower one shows
	            // title, the reverse of initDjData.
	            updateTv(item.title, c.subtitle1.text);
	            updateTv(item.subTitle, c.title.text);
	            
	            item.title.setContentDescription("\u00a0");
	            item.subTitle.setContentDescription("\u00a0");
	            

				DisplayImageOptions op = SolteTroApplication.getAlbumOption();
				// The image tag holds the last URL requested for this ImageView, so a recycled
				// view bound to the same URL issues no new load request.
				Object ob = item.image.getTag();
				if(ob != null){
					String logoUrl = ob.toString();
					if(!logoUrl.equals(c.background.pic_url)){
					    ImageLoader.getInstance().displayImage(c.background.pic_url, item.image, op);
						item.image.setTag(c.background.pic_url);
					}
				}else{
				    ImageLoader.getInstance().displayImage(c.background.pic_url, item.image, op);
					item.image.setTag(c.background.pic_url);
				}
				
				// Both tags are read back by itemClick to find the clicked Content.
				item.clickview.setTag(c);
				item.corner_play.setTag(c);
				// With the play icon visible, both the icon and the card get itemClick; _do 9
				// gives both a play-station description, while other values describe the icon as
				// play-album and the card as enter-album.
				if(item.corner_play.getVisibility() == View.VISIBLE){
					item.corner_play.setOnClickListener(itemClick);
					item.clickview.setOnClickListener(itemClick);
					if(_do == 9){
			            item.corner_play.setContentDescription("点击播放电台-" + c.title.text + "-" + c.subtitle1.text);
			            item.clickview.setContentDescription("点击播放电台-" + c.title.text + "-" + c.subtitle1.text);
					}else{
			            item.corner_play.setContentDescription("点击播放专辑-" + c.title.text + "-" + c.subtitle1.text);
			            item.clickview.setContentDescription("点击进入专辑-" + c.title.text);
					}
				}else{
					item.clickview.setOnClickListener(itemClick);
					if(_do == 9){
			            item.clickview.setContentDescription("点击播放电台-" + c.title.text + "-" + c.subtitle1.text);
					}else{
			            item.clickview.setContentDescription("点击进入专辑-" + c.title.text);
					}
				}
			}else{
				item.layout.setVisibility(View.GONE);
			}
			
		}
		
		/**
		 * Same slot hiding and URL-tag reuse as initAlbumData, but with the DJ image options, no
		 * corner badges, and title and subtitle in their natural order.
		 */
		private void initDjData(ViewItem item, RecomThreeData data, int index){
			Content c = null;
			if(index < data.contentList.size())
				c = data.contentList.get(index);
			
			if(c != null){
				item.layout.setVisibility(View.VISIBLE);
				
	            updateTv(item.title, c.title.text);
	            updateTv(item.subTitle, c.subtitle1.text);

	            item.title.setContentDescription("\u00a0");
	            item.subTitle.setContentDescription("\u00a0");

				DisplayImageOptions op = SolteTroApplication.getDjOption();
				Object ob = item.image.getTag();
				if(ob != null){
					String logoUrl = ob.toString();
					if(!logoUrl.equals(c.background.pic_url)){
					    ImageLoader.getInstance().displayImage(c.background.pic_url, item.image, op);
						item.image.setTag(c.background.pic_url);
					}
				}else{
				    ImageLoader.getInstance().displayImage(c.background.pic_url, item.image, op);
					item.image.setTag(c.background.pic_url);
				}
				
					item.clickview.setTag(c);
					item.clickview.setOnClickListener(itemClick);
			            item.clickview.setContentDescription("点击查看主播" + c.title.text);
			}else{
				item.layout.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	/**
	 * Handles the title bar's "more" button: isFastDoubleClick drops rapid repeats, the first
	 * action's typeStr picks a statistics event, and for "category" the GeneralBaseData id picks a
	 * per-category event.
	 */
	public View.OnClickListener moreClick = new View.OnClickListener() {	
		public void onClick(View v) {
			if(!ClickUtils.isFastDoubleClick()){
				ContentItem c = (ContentItem)v.getTag();
				
				if(c != null){
						// An empty actionList throws IndexOutOfBoundsException here, and a null
						// typeStr throws NullPointerException on equals.
						String type_str = c.actionList.get(0).iData.typeStr;
						if(type_str.equals("radio")){
							StatService.onEvent(mActivity, "entry_radio_reco_by_home", "通过首页进入直播推荐页", 1);
						}else if(type_str.equals("star_dj")){
							StatService.onEvent(mActivity, "entry_dj_reco_by_home", "通过首页进入优主播推荐页", 1);
						}else if(type_str.equals("category")){
							String gid = ((GeneralBaseData)c.actionList.get(0).iData).id;
							if("1".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_1_by_home", "通过首页进入爆笑剧场推荐页", 1);
							}else if("12".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_12_by_home", "通过首页进入综艺娱乐推荐页", 1);
							}else if("25".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_25_by_home", "通过首页进入新闻时评推荐页", 1);
							}else if("11".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_11_by_home", "通过首页进入商业财经推荐页", 1);					
							}else if("26".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_26_by_home", "通过首页进入相声小品推荐页", 1);
							}else if("6".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_6_by_home", "通过首页进入歌曲音乐推荐页", 1);
							}else if("9".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_9_by_home", "通过首页进入教育学习推荐页", 1);
							}else if("2".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_2_by_home", "通过首页进入情感两性推荐页", 1);
							}else if("4".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_4_by_home", "通过首页进入小说故事推荐页", 1);					
							}else if("8".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_8_by_home", "通过首页进入文化杂谈推荐页", 1);
							}else if("27".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_27_by_home", "通过首页进入儿童乐园推荐页", 1);
							}else if("7".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_7_by_home", "通过首页进入军情解码推荐页", 1);
							}else if("3".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_3_by_home", "通过首页进入戏曲评书推荐页", 1);
							}else if("10".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_10_by_home", "通过首页进入健康生活推荐页", 1);
							}else if("18".equals(gid)){
								StatService.onEvent(mActivity, "entry_audio_sub_cat_18_by_home", "通过首页进入校广联盟推荐页", 1);
							}
						}
				}
				
				// Navigation runs through the shortcut's own OnClick after the statistics event.
				c.OnClick(v);
			}
		}
	}; 
	
	/**
	 * Header container added to the list once; slides are swapped inside it, so the ListView
	 * header itself is not re-added on refresh.
	 */
	private LinearLayout headContent;
	
	/**
	 * Current slide pager; initHeaderView pauses and replaces it on every rebuild with slides.
	 */
	private CustomViewpager mViewPager;

	private ItemAdapter mRecomAdapter;
	
	private RecommendSlideProtocol mSlideProtocol;
	
	private RecommendTripleProtocol mTripleProtocol;
	
	/**
	 * Request data passed to both protocols at construction and on every refresh.
	 */
	private UpRecommendTripleData mUpData;
	
	private ImageView[] imageViewIndicators;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so protocol
	 * results posted here are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg){
			Log.d(TAG, "handleMessage msg.what: " + msg.what);
			switch(msg.what){
			case MSG_INITVIEW:
				initView();
				break;
				
			// slide protocol refreshed
			case 480:
				lastUpdataSlideTime = System.currentTimeMillis();
				initHeaderView();
				break;
				
			// Records the slide refresh time without rebuilding the header.
			case 482:
				lastUpdataSlideTime = System.currentTimeMillis();
				break;
				
			// triple protocol refreshed
			case 280:
				lastUpdataTripleTime = System.currentTimeMillis();
		    	// The activity title changes only when the refreshed data carries non-empty title
		    	// text.
		    	if(TextUtils.isEmpty(mTripleProtocol.mData.title.text) == false)
		    		mActivity.setTitle(mTripleProtocol.mData.title.text);
		    	if(mRecomAdapter != null)
		    		mRecomAdapter.setList(mTripleProtocol.mData.dataList);
		    	if(mListenser != null)
		    	    mListenser.complete();
		    	if(mActivity != null)
		    		mActivity.hideWaitGIF();
				break;
				
			// This code leaves lastUpdataTripleTime unchanged, so the next refreshData fetches the
			// rows again; failLayout is shown only when no rows are held at all.
			case 281:
				Log.d(TAG, "size1:" + mTripleProtocol.mData.dataList.size());
				if(mTripleProtocol.mData.dataList.size() <= 0 && failLayout != null)
				    failLayout.setVisibility(View.VISIBLE);
		    	if(mListenser != null)
		    	    mListenser.complete();
		    	if(mActivity != null)
		    		mActivity.hideWaitGIF();
				break;

			// Records the row refresh time but leaves the adapter's list as it is.
			case 282:
				lastUpdataTripleTime = System.currentTimeMillis();
		    	if(mListenser != null)
		    	    mListenser.complete();
		    	if(mActivity != null)
		    		mActivity.hideWaitGIF();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Times in milliseconds of the last handled refresh; starting at 0 makes the first refreshData
	 * request both protocols.
	 */
	private long lastUpdataSlideTime = 0;
	private long lastUpdataTripleTime = 0;

	private RelativeLayout failLayout;
	
	private SecRecomListView(Context context) {
		super(context);
	}

	public SecRecomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SecRecomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SecRecomListView(Context context, UpRecommendTripleData data) {
		super(context);
		initRecomListView(context, data);
	}
	
	/**
	 * failLayout is stored before initRecomListView so the handler can show it once a fetch ends
	 * with no rows.
	 */
	public SecRecomListView(Context context, UpRecommendTripleData data, boolean useOneItem, RelativeLayout failLayout) {
		super(context);
	    this.failLayout = failLayout;
		initRecomListView(context, data);
	}

	public void initRecomListView(Context context, UpRecommendTripleData data){
		// The context must be a BaseFragmentActivity, or this cast throws ClassCastException.
		mActivity = (BaseFragmentActivity)context;
		mUpData = data;
    	this.setDividerHeight(0);
		this.setVerticalFadingEdgeEnabled(false);
		this.setCacheColorHint(Color.TRANSPARENT);
		initView();
	}
	/**
	 * Same setup as the two-argument overload, plus the failLayout that mHandler shows when the
	 * row list stays empty.
	 */
	public void initRecomListView(Context context, UpRecommendTripleData data, RelativeLayout failLayout){
	    this.failLayout = failLayout;
		mActivity = (BaseFragmentActivity)context;
		mUpData = data;
    	this.setDividerHeight(0);
		this.setVerticalFadingEdgeEnabled(false);
		this.setCacheColorHint(Color.TRANSPARENT);
		initView();
	}
	
	/**
	 * Protocols and adapter are created only when null, so repeated calls reuse them; setList
	 * shows whatever data the protocol already holds before the network refresh finishes.
	 */
	private void initView(){
		if(mSlideProtocol == null){
			mSlideProtocol = new RecommendSlideProtocol(null, mUpData, mHandler, mActivity);
			mSlideProtocol.setShowWaitDialogState(false);
		}

		if(mTripleProtocol == null){
			mTripleProtocol = new RecommendTripleProtocol(null, mUpData, mHandler, mActivity);
			mTripleProtocol.setShowWaitDialogState(false);
			if(TextUtils.isEmpty(mTripleProtocol.mData.title.text) == false)
				mActivity.setTitle(mTripleProtocol.mData.title.text);
		}
		
		if(mRecomAdapter == null)
			mRecomAdapter = new ItemAdapter();
		
		mRecomAdapter.setList(mTripleProtocol.mData.dataList);
		
		initHeaderEmptyView();
		
		initHeaderView();
		
		// The header is added before setAdapter, which older ListView versions require for
		// addHeaderView; the adapter is set only once.
		if(getAdapter() == null)
			this.setAdapter(mRecomAdapter);
		
		refreshData();
	}
	
	private void initHeaderEmptyView(){
		headContent = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.list_header_empty, this, false);
		addHeaderView(headContent);
	}
	
	/**
	 * With slides, clears headContent, drops the old pager and inflates a new header whose height
	 * is half the screen width (1080 px gives 540 px); with no slides, the container is emptied
	 * and the header collapses.
	 */
	private void initHeaderView(){
		if(mSlideProtocol.mData.size() > 0){
			headContent.removeAllViews();
			if(mViewPager != null){
				mViewPager.onPause();
				mViewPager = null;
			}
			
			RelativeLayout mHeaderLayout = (RelativeLayout)mActivity.getLayoutInflater().inflate(R.layout.home_header_layout, this, false);
			ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
			lp.height = CommUtils.getScreenWidth()/2;
			ViewGroup indicatorGroup = (ViewGroup) mHeaderLayout.findViewById(R.id.page_indicator);
			headContent.addView(mHeaderLayout);
			// findViewById on this list finds the pager only because the header layout was just
			// added to headContent.
			mViewPager = (CustomViewpager)findViewById(R.id.viewpager);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					LogUtils.DebugLog("onPageSelected " + arg0);
					updatePageIndicator(arg0);
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					LogUtils.DebugLog("onPageScrollStateChanged " + arg0);
					// The pager's own onPause runs while the user drags or the page settles, and
					// onResume runs once scrolling is idle.
					if(arg0 == ViewPager.SCROLL_STATE_IDLE){
						mViewPager.onResume();
					}else{
						mViewPager.onPause();
					}
				}
			});
			
			initPageIndicator(indicatorGroup);
			
			mViewPager.setAdapter(new ImagePagerAdapter(mSlideProtocol, mActivity));
			// Starting at size * 100 still maps to slide 0 under index % size, e.g. 5 slides start
			// at item 500 and 500 % 5 = 0.
			mViewPager.setCurrentItem(mSlideProtocol.mData.size() * 100);
			
			// replace the pager's scroller to control the paging speed
	        try {
	            // Any exception from the reflection is swallowed, leaving the pager with its
	            // default scroller.
	            Field localField = ViewPager.class.getDeclaredField("mScroller");
	            localField.setAccessible(true);
	            FixedSpeedScroller localFixedSpeedScroller = new FixedSpeedScroller(mViewPager.getContext(), new DecelerateInterpolator());
	            localField.set(mViewPager, localFixedSpeedScroller);
	        } catch (Exception localException) {
	        }
		}else{
			headContent.removeAllViews();
		}
	}
	
	/**
	 * Creates one ImageView per slide with 3dp padding on each side, then marks the first as
	 * focused.
	 */
	private void initPageIndicator(ViewGroup indicatorGroup){
		indicatorGroup.removeAllViews();
		int c = mSlideProtocol.mData.size();
		imageViewIndicators = new ImageView[c];
		int offX = CommUtils.dip2px(getContext(), 3);
		for (int i = 0; i < c; i++) {
			ImageView imageViewIndicator = new ImageView(mActivity);
			imageViewIndicator.setPadding(offX, 0, offX, 0);
			imageViewIndicators[i] = imageViewIndicator;
			indicatorGroup.addView(imageViewIndicators[i]);
		}
		updatePageIndicator(0);
	}
	
	private void updatePageIndicator(int index){
		if(imageViewIndicators != null){
			for (int i = 0; i < imageViewIndicators.length; i++) {  
				// The pager position is reduced modulo the slide count, so a large position still
				// lights the right dot, e.g. 503 of 5 slides lights dot 3.
				if (i == index % mSlideProtocol.mData.size()) {
					imageViewIndicators[i].setImageResource(R.drawable.recom_page_indicator_focused); 
				} else {    
					imageViewIndicators[i].setImageResource(R.drawable.recom_page_indicator); 
				}    
			}
		}
	}
	
	/**
	 * onPause and onResume only forward to the current pager; the host must call them from its own
	 * lifecycle.
	 */
	public void onPause(){
		if(mViewPager != null)
			mViewPager.onPause();
	}

	public void onResume(){
		if(mViewPager != null)
			mViewPager.onResume();
	}

	/**
	 * Each protocol is refreshed only when its last recorded refresh is older than
	 * REFRESH_TIMER_OUT; before initView has created both protocols this does nothing.
	 */
	public void refreshData(){
		if(mSlideProtocol == null || mTripleProtocol == null){
			return;
		}
		
        long curTime = System.currentTimeMillis();
    	
    	if(curTime - lastUpdataSlideTime > CommUtils.REFRESH_TIMER_OUT){
    		Log.d(TAG, "mSlideProtocol refreshData");
            mSlideProtocol.refresh(mUpData);
    	}
    	
    	if(curTime - lastUpdataTripleTime > CommUtils.REFRESH_TIMER_OUT){
    		Log.d(TAG, "mTripleProtocol refreshData");
            mTripleProtocol.refresh(mUpData);
    	}
	}
	
	/**
	 * Unlike refreshData, refreshes both protocols regardless of their timestamps.
	 */
	public void downRefreshData(){
	    if(mSlideProtocol == null || mTripleProtocol == null)
	        return ;
		mSlideProtocol.refresh(mUpData);
		mTripleProtocol.refresh(mUpData);
	}
	
	/**
	 * Notified with complete() after handler cases 280, 281 and 282.
	 */
	private refreshComplete mListenser;
	public void setrefreshCompleteListenser(refreshComplete listenser){
		mListenser = listenser;
	}
	
	public void refresh(){
		downRefreshData();
	}

	/**
	 * Title rows use title and more; card rows use only ti.list.
	 */
	private static class ViewHolder{
		TextView title;
		Button more;
		ThreeItem ti = new ThreeItem();
	}
	
	private static class ThreeItem{
		ArrayList<ViewItem> list = new ArrayList<ViewItem>();
	}

	private static class ViewItem{
		RelativeLayout layout;
		
		RelativeLayout image_layout;
		
		TextView corner_sw;
		
		TextView corner_live;
		
		View listen_bg_view;
		
		ImageView listen_img;
		
		TextView corner_ne;
		
		ImageView corner_play;
		
		TextView title;

		TextView subTitle;

		ImageView image;
		
		View clickview;
		
		/**
		 * Height cached from the layout before any collapse, used to restore listen_bg_view.
		 */
		int listenHeight;
	}

	/**
	 * With mRecomAdapter null, a later 280 message skips setList thanks to its null check.
	 */
	public void clearData() {
		setAdapter(null);
		mRecomAdapter = null;
	}
}
