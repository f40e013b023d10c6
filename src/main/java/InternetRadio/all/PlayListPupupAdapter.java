/*
 * Supplies the rows of a play-list popup from the mList of a wrapped BaseListData, one title per
 * entry. getView reuses recycled rows through a holder stored in the view tag. Each row is
 * coloured by whether its entry equals PlayManager's current play item. Its text and content
 * description are set together. Entries with a non-HTTP url that are AodData or RecordItemBean
 * show their name after CommUtils.getDeleteExtraName.
 */
package InternetRadio.all;

import InternetRadio.all.bean.RecordItemBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayListPupupAdapter extends BaseAdapter implements View.OnClickListener 
{

    private Context mContext;

    /**
     * Kept by reference, and getCount, getItem and getView read its mList on every call, so it and
     * mList must be non-null whenever the list is drawn.
     */
    private BaseListData mDataList;

    public BaseListData getDataList()
    {
        return mDataList;
    }

    public PlayListPupupAdapter(Context aContext, BaseListData aList)
    {
        mContext = aContext;
        mDataList = aList;
    }

    @Override
    public int getCount()
    {
        return mDataList.mList.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return mDataList.mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        // The position doubles as the id, so an id follows the slot, not the entry, when the list
        // changes.
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2)
    {
        View view = convertView;
        ViewHolder2 holder;
        // Inflate and look up the title only for a fresh row; a recycled row brings its holder in
        // the tag and skips findViewById.
        if (view == null) {
        	view =  LayoutInflater.from(mContext).inflate(R.layout.play_list_item, null);
        	holder = new ViewHolder2();
        	holder.title = (TextView)view.findViewById(R.id.title);
        	view.setTag(holder);
        }else{
        	holder = (ViewHolder2)convertView.getTag();
        }
        GeneralBaseData item = mDataList.mList.get(arg0);
        // Both colours are set explicitly because a recycled row would otherwise keep the colour
        // of the entry it showed before.
        if(item.equals(PlayManager.getInstance().getCurPlayData())){
			holder.title.setTextColor(mContext.getResources().getColor(R.color.play_list_select));
		}else{
			holder.title.setTextColor(mContext.getResources().getColor(R.color.play_list_select1));
		}
        holder.title.setText(item.name);
        holder.title.setContentDescription("播放"+item.name);
        // HTTP entries keep the full name set above; local AOD and record entries overwrite both
        // the text and the spoken label with the trimmed name, keeping the two in step.
        if(item instanceof AodData && !CommUtils.isHttpAddress(item.url)){
        	holder.title.setText(CommUtils.getDeleteExtraName(item.name));
        	holder.title.setContentDescription("播放"+CommUtils.getDeleteExtraName(item.name));
        }else if(item instanceof RecordItemBean  && !CommUtils.isHttpAddress(item.url)){
        	holder.title.setText(CommUtils.getDeleteExtraName(item.name));
        	holder.title.setContentDescription("播放"+CommUtils.getDeleteExtraName(item.name));
        }
        return view;
    }

    private class ViewHolder2 {
        TextView title;
        TextView size;
        TextView length;
        TextView time;
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * Re-formats a "yyyy-MM-dd HH:mm:ss" string to its "yyyy-MM-dd" part; if parsing fails it
     * prints the stack trace and returns the empty string.
     */
    private String getDate(String creatTime)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        String result = "";
        try {
            Date d = format.parse(creatTime);

            result = format2.format(d);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
