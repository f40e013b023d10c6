/*
 * Feeds a sticky-header search list: hot entries and then history entries are joined into one
 * list, hot rows show up to four keyword buttons and history rows show one keyword, and two
 * headers mark where each group starts. The constructor fixes the combined list, the per-position
 * header ids and the section boundaries once, and every other method reads that state, so a
 * changed hot or history list needs a new adapter. Each keyword tap records the keyword through
 * the fragment and opens the search screen with it under the "kwd" extra, while the history
 * header's delete button asks the fragment to clear history.
 */
package cn.soltetro.adapter;

import InternetRadio.all.R;
import InternetRadio.all.SearchActivity;
import InternetRadio.all.SearchFragment_Child;
import InternetRadio.all.bean.SearchListItemData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer,OnClickListener{

    private Context mContext = null;
    private ArrayList<SearchListItemData> mHotList = null;
    private ArrayList<SearchListItemData> mHisList = null;
    /**
     * Hot items followed by history items, copied into a new list at construction; getCount,
     * getItem and getView index into this list, not into the two source lists.
     */
    private ArrayList<SearchListItemData> dataList = null;
    /**
     * One entry per position in dataList, "1" for hot and "2" for history; getHeaderId parses it
     * as the header id.
     */
    private ArrayList<String> sectionList = null;
    private SearchFragment_Child fragment;

    private LayoutInflater mInflater;
    public SearchAdapter(Context context, ArrayList<SearchListItemData> hotList, ArrayList<SearchListItemData> hisList, SearchFragment_Child fragment ){
        mContext = context;
        mHotList = hotList;
        mHisList = hisList;
        this.fragment = fragment;
        mInflater = LayoutInflater.from(context);
        
        dataList = new ArrayList<SearchListItemData>();
        sectionList = new ArrayList<String>();
        dataList.addAll(hotList);
        dataList.addAll(hisList);
        // These calls read mHotList, so they must stay after the fields are assigned; with 3 hot
        // items the boundaries become {0, 3}.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        
        // Hot entries form header section 1, history entries section 2
        for(int i=0;i<dataList.size();i++){
        	if(i<hotList.size()){
        		sectionList.add("1");
        	}else{
        		sectionList.add("2");
        	}
        }
    }
    
    /**
     * Start positions of the hot and history sections, always two values: 0 and the hot count.
     */
    private int[] mSectionIndices;
    /**
     * Section objects returned by getSections, one per entry in mSectionIndices, so both arrays
     * keep the same length.
     */
    private Character[] mSectionLetters;

    private int[] getSectionIndices() {
        int[] sectionIndices = new int[] { 0, mHotList.size() };
        return sectionIndices;
    }

    private Character[] getSectionLetters() {
        Character[] letters = new Character[] { 'a', 'b' };
        return letters;
    }
    
    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with boundaries {0, 3}, section 5 becomes 1 and
        // returns 3, and section -1 becomes 0 and returns 0.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section before the first boundary greater than the position; with {0, 3},
        // position 2 stops at i = 1 and gives 0, while position 5 passes every boundary and falls
        // through to 1. With no hot items the boundaries are {0, 0} and every position lands in
        // section 1.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private class HotHolder {
    	TextView text;
    }
    /**
     * Holds the four keyword views of a hot row, or the single text and the clickable layout of a
     * history row.
     */
    private class HistoryHolder {
    	TextView text;
    	TextView text1;
    	TextView text2;
    	TextView text3;
    	RelativeLayout mainLayout;
    }
    
	class HeaderViewHolder {  
        TextView text;  
        TextView delete;
    }  

	@SuppressLint("ResourceAsColor") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Positions below the hot count are hot rows. convertView is never reused, so each call
		// inflates a fresh row and reattaches listeners and random colours.
		if (position < mSectionIndices[1]) {
			final HistoryHolder holder = new HistoryHolder();
			view = (View) mInflater.inflate(R.layout.search_content_item,  
                        parent, false);
			holder.text = (TextView) view.findViewById(R.id.text);
			holder.text1 = (TextView) view.findViewById(R.id.text1);
			holder.text2 = (TextView) view.findViewById(R.id.text2);
			holder.text3 = (TextView) view.findViewById(R.id.text3);
						
			final String title1 = dataList.get(position).title1;
			final String title2 = dataList.get(position).title2;
			final String title3 = dataList.get(position).title3;
			final String title4 = dataList.get(position).title4;
			// A slot is filled only when its title is not empty; otherwise the view keeps whatever
			// the layout defines.
			if (!"".equals(title1)){
				holder.text.setText(title1);
				holder.text.setContentDescription("点击搜索" + title1);
				// getRandomColor yields a colour resource id, resolved here, so the colour changes
				// each time the row is rebuilt.
				holder.text.setTextColor(mContext.getResources().getColor(getRandomColor()));
				CommUtils.setViewBackgroundResource(holder.text, R.drawable.search_btn_bg);
				holder.text.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String searchCondition = title1;
						// The keyword is recorded through the fragment before the search screen is
						// launched with it as the "kwd" extra.
						fragment.addHistory(searchCondition);
						// 搜索子页面
						Intent intent = new Intent();
						intent.setClass(mContext, SearchActivity.class);
						intent.putExtra("kwd", searchCondition);
						// Lets the start work when mContext is not an Activity, since Android
						// requires a new task flag for starting activities from other contexts.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ActivityUtils.startActivity(mContext, intent);
					}});
			}
			
			if (!"".equals(title2)){
				holder.text1.setText(title2);
				holder.text1.setContentDescription("点击搜索" + title2);
				holder.text1.setTextColor(mContext.getResources().getColor(getRandomColor()));
				CommUtils.setViewBackgroundResource(holder.text1, R.drawable.search_btn_bg);
				holder.text1.setContentDescription("点击搜索" + dataList.get(position).title2);
				holder.text1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String searchCondition = title2;
						fragment.addHistory(searchCondition);
						// 搜索子页面
						Intent intent = new Intent();
						intent.setClass(mContext, SearchActivity.class);
						intent.putExtra("kwd", searchCondition);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ActivityUtils.startActivity(mContext, intent);
						
					}});
			}
			
			if (!"".equals(title3)){
				holder.text2.setText(dataList.get(position).title3);
				holder.text2.setContentDescription("点击搜索" + title3);
				holder.text2.setTextColor(mContext.getResources().getColor(getRandomColor()));
				CommUtils.setViewBackgroundResource(holder.text2, R.drawable.search_btn_bg);
				holder.text2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String searchCondition = title3;
						fragment.addHistory(searchCondition);
						// 搜索子页面
						Intent intent = new Intent();
						intent.setClass(mContext, SearchActivity.class);
						intent.putExtra("kwd", searchCondition);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ActivityUtils.startActivity(mContext, intent);
					}});
			}
			
			if (!"".equals(title4)){
				holder.text3.setText(dataList.get(position).title4);
				holder.text3.setContentDescription("点击搜索" + title4);
				holder.text3.setTextColor(mContext.getResources().getColor(getRandomColor()));
				CommUtils.setViewBackgroundResource(holder.text3, R.drawable.search_btn_bg);
				holder.text3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String searchCondition = title4;
						fragment.addHistory(searchCondition);
						// 搜索子页面
						Intent intent = new Intent();
						intent.setClass(mContext, SearchActivity.class);
						intent.putExtra("kwd", searchCondition);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ActivityUtils.startActivity(mContext, intent);
					}});
			}
			
        } else {
        	// History rows use the second layout, where the whole row layout, not the text, takes
        	// the click and the accessibility description.
        	final HistoryHolder holder = new HistoryHolder();
        	view = (View) mInflater.inflate(R.layout.search_content_item1,  
                    parent, false);
        	holder.text = (TextView) view.findViewById(R.id.text);
        	holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
			final String title1 = dataList.get(position).title1;
        	holder.text.setText(title1);
        	holder.mainLayout.setContentDescription("点击搜索" + title1);
        	holder.mainLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					String searchCondition = title1;
					fragment.addHistory(searchCondition);
					// 搜索子页面
					Intent intent = new Intent();
					intent.setClass(mContext, SearchActivity.class);
					intent.putExtra("kwd", searchCondition);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ActivityUtils.startActivity(mContext, intent);
				}});
		}
        return view;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {  
        HeaderViewHolder holder;  
        // Header views are recycled through the holder stored in the tag, unlike the rows.
        if (convertView == null) {  
            holder = new HeaderViewHolder();  
            convertView = mInflater.inflate(R.layout.search_header_item, parent, false);  
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);  
        } else {  
            holder = (HeaderViewHolder) convertView.getTag();  
        }  
  
        String name = "";
        if(mSectionIndices.length<2){
        	name = "历史搜索";
			holder.delete.setVisibility(View.VISIBLE);
        }else{
        	// Positions from where history starts get the history label and the visible delete
        	// button. Earlier positions are labelled as hot.
        	if(position>=mSectionIndices[1]){
        		name = "历史搜索";
        		holder.delete.setVisibility(View.VISIBLE);
        	}else{
        		name = "热门搜索";
        		holder.delete.setVisibility(View.GONE);
        	}
        }
        holder.text.setText(name);
		// The title view gets a non-breaking space as its description, which replaces its visible
		// text for accessibility services.
		holder.text.setContentDescription("\u00a0");
		holder.delete.setContentDescription("点击清空历史搜索");
		// The listener is set on every bind, also on the hot header where the button is hidden,
		// and always clears history through the fragment.
		holder.delete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				fragment.clearHistory();
			}});
        return convertView;  
    }  

	@Override
	public long getHeaderId(int position) {
		// Consecutive positions with the same id share one sticky header, so hot rows group under
		// id 1 and history rows under id 2.
		return Integer.valueOf(sectionList.get(position)).intValue();
	}

	@Override
	public void onClick(View v) {
		// Acts only on views tagged with a keyword; the tag must be a String or the cast throws.
		// Unlike the row listeners it adds no new-task flag, and it calls finish on the fragment
		// after launching.
		if(v.getTag() != null)
		{
			String searchCondition = (String) v.getTag();
			fragment.addHistory(searchCondition);
			// 搜索子页面
			Intent intent = new Intent();
			intent.setClass(mContext, SearchActivity.class);
			intent.putExtra("kwd", searchCondition);
			ActivityUtils.startActivity(mContext, intent);
			fragment.finish();
		}
	}
	
	private int getRandomColor(){
		int[] arr = new int[]{R.color.random_color1,R.color.random_color2,R.color.random_color3,R.color.random_color4};
		// Math.random is below 1, so the index runs from 0 to 3; for example 0.6 * 4 = 2.4 picks
		// the third colour.
		int index = (int)(Math.random() * arr.length);
		int rand = arr[index];
		return rand;
	}
}
