/*
 * Backs a search-results list that mixes section headers, radio stations, DJs, albums and
 * chapters, each drawn with its own layout chosen from the item's numeric type. getView reuses or
 * inflates a holder for that layout. It highlights the title of the row that matches the currently
 * playing item, then binds text, images, listen counts and click listeners for that row type. Each
 * click listener sends a click record through GetCtr before opening or playing the target.
 * notifyPlayIndexChanged and notifyDataSetChanged share the mNotRefreshImage flag: a play change
 * redraws only titles at once and queues a full rebind 500 ms later on the handler.
 */
package cn.soltetro.adapter;

import InternetRadio.all.R;
import InternetRadio.all.SearchActivity;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetCtr;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.UploadgetCTR;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

public class SearchAllAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference, not copied. setData only swaps this reference and does not notify, so
     * callers must call notifyDataSetChanged afterwards for the list to redraw.
     */
    private ArrayList<GeneralBaseData> mDataList;

    public SearchAllAdapter(Context context, ArrayList<GeneralBaseData> data){
        this.mContext = context;
        mDataList = data;
    }

    public void setData(ArrayList<GeneralBaseData> data) {
        mDataList = data;
    }

    /**
     * Message code for the delayed full rebind that notifyPlayIndexChanged queues and
     * notifyDataSetChanged cancels.
     */
    protected static final int MsgWhatDataChanged = 10;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so
     * handleMessage, and with it the rebind, runs on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MsgWhatDataChanged) {
                notifyDataSetChanged();
            }
        }

    };

    /**
     * While true, getView updates only the title text and colour and skips images, counts,
     * listeners and all other type-specific binding.
     */
    private boolean mNotRefreshImage = false;

    /**
     * Each call cancels any pending rebind and queues a new one 500 ms out, so a burst of play
     * changes leads to a single full rebind 500 ms after the last one. It calls super directly
     * because the overridden notifyDataSetChanged would clear the flag again.
     */
    public void notifyPlayIndexChanged() {
        mNotRefreshImage = true;
        mHandler.removeMessages(MsgWhatDataChanged);
        mHandler.sendEmptyMessageDelayed(MsgWhatDataChanged, 500);
        super.notifyDataSetChanged();
    }

    /**
     * New data is bound in full (listeners too), even inside the window of notifyPlayIndexChanged.
     */
    @Override
    public void notifyDataSetChanged() {
        // Removing the queued message is safe because this full bind already covers what the
        // delayed one would have done.
        mNotRefreshImage = false;
        mHandler.removeMessages(MsgWhatDataChanged);
        super.notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // Maps item type 19 to 0 (header), 2 to 1 (radio), 4 to 2 (DJ), 6 to 3 (album) and 7 to 4
        // (chapter). Any other value yields 0, so that item is inflated and bound as a header row.
        int type = 0;
        switch (mDataList.get(position).type) {
            case 19:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
            case 4:
                type = 2;
                break;
            case 6:
                type = 3;
                break;
            case 7:
                type = 4;
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 to 4); the list only
        // recycles views between rows of the same type.
        return 5;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final GeneralBaseData data = mDataList.get(position);
        int type = getItemViewType(position);

        SearchHolder holder;

        // Each layout fills only its own holder fields and leaves the rest null, which is why the
        // binding below tests holder.title and holder.headImage for null. A recycled view always
        // comes from the same view type, so its tag holder matches the layout.
        if (convertView == null) {
            holder = new SearchHolder();
            switch (type) {
                case 0: {
                    // The header layout has no headImage, so the image step below does nothing for
                    // headers.
                    convertView = View.inflate(mContext, R.layout.item_search_all_title, null);
                    holder.clickLayout = (RelativeLayout)convertView.findViewById(R.id.clickLayout);
                    holder.title = (TextView)convertView.findViewById(R.id.title);
                    holder.titleall = (TextView)convertView.findViewById(R.id.titleall);
                    holder.gotodetil = (ImageView)convertView.findViewById(R.id.gotodetil);
                    convertView.setTag(holder);
                    break;
                }
                case 1: {
                    convertView = View.inflate(mContext, R.layout.item_radio_info, null);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    holder.dj = (TextView) convertView.findViewById(R.id.dj);
                    holder.playLayout = (RelativeLayout) convertView.findViewById(R.id.playLayout);
                    holder.dj_mark = (ImageView) convertView.findViewById(R.id.dj_mark);
                    holder.listened_mark = (ImageView) convertView.findViewById(R.id.listened_mark);
                    holder.listened_count = (TextView) convertView.findViewById(R.id.listened_count);
                    convertView.setTag(holder);
                    break;
                }
                case 2: {

                    convertView = View.inflate(mContext, R.layout.search_listitem_item_dj, null);
                    holder.clickLayout = (RelativeLayout)convertView.findViewById(R.id.clickLayout);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.iv_default_dj_photo);
                    holder.title = (TextView) convertView.findViewById(R.id.tv_dj_name);
                    holder.title1 = (TextView) convertView.findViewById(R.id.tv_dj_introduction);
                    holder.listened_count = (TextView) convertView.findViewById(R.id.listened_count);
                    holder.listened_mark = (ImageView) convertView.findViewById(R.id.listened_mark);

                    convertView.setTag(holder);
                    break;
                }
                case 3: {
                    convertView = View.inflate(mContext, R.layout.item_album_class, null);
                    holder.clickLayout1 = (LinearLayout)convertView.findViewById(R.id.clickLayout1);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.subTitle);
                    holder.listened_count = (TextView) convertView.findViewById(R.id.listened_count);
                    holder.listened_mark = (ImageView) convertView.findViewById(R.id.listened_mark);

                    convertView.setTag(holder);
                    break;
                }
                case 4: {

                    convertView = View.inflate(mContext, R.layout.item_album, null);
                    holder.clickLayout1 = (LinearLayout)convertView.findViewById(R.id.clickLayout1);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.subTitle);
                    convertView.setTag(holder);
                    break;
                }
                default:
                    break;
            }

        } else {
            holder = (SearchHolder) convertView.getTag();
        }

        // The highlight needs both url and id to match the play manager's current item, and both
        // are dereferenced directly on that item. Inside the notifyPlayIndexChanged window, header
        // rows show only their bare name here, because the count suffix is set further down in the
        // skipped block.
        if (holder.title != null) {
            int color = mContext.getResources().getColor(R.color.comm_list_title_text);
            GeneralBaseData rd = PlayManager.getInstance().getCurPlayData();
            if (rd.url.equals(data.url) && rd.id.equals(data.id)) {
                //当前正在播放的项目高亮
                color = mContext.getResources().getColor(R.color.tab_sel);
            }
            holder.title.setTextColor(color);
            holder.title.setText(data.name);
        }

        // Everything from here on runs only on a full bind, never during the 500 ms window after a
        // play change.
        if (!mNotRefreshImage) {
            if (holder.headImage != null) {
                // DJ rows use the DJ image option and all others the album option. Chapter rows
                // then set the image a second time below from their album, which replaces this
                // one.
                if (type == 2) {
                    CommUtils.setImage(holder.headImage, data.logo, SolteTroApplication.getDjOption());
                }
                else {
                    CommUtils.setImage(holder.headImage, data.logo, SolteTroApplication.getAlbumOption());
                }
            }
            if (type == 1) {
                // Only the first program in the station's list is shown.
                if (((RadioData)data).programList != null && ((RadioData)data).programList.size() > 0) {
                    ProgramData proData = ((RadioData)data).programList.get(0);
                    if (proData.start_time.length() <= 0) {
                        setText(holder.time, proData.name, holder.dj_mark);
                    }else {
                        setText(holder.time, proData.name, holder.dj_mark);
                    }

                    // Every DJ name is prefixed with a space, so DJs A and B give " A B". setText
                    // only trims to test for blankness and displays the leading space.
                    if (proData.dj != null) {
                        String dj = "";
                        for (int i = 0; i < proData.dj.size(); i++) {
                            dj = dj + " " + ((DjData)proData.dj.get(i)).name;
                        }
                        setText(holder.dj, dj, holder.dj_mark);
                    }
                    else {
                        setText(holder.dj, "", holder.dj_mark);
                    }

                }else {
                    // With no program the DJ line is hidden and the time line shows a placeholder
                    // message.
                    setText(holder.dj, "", holder.dj_mark);
                    holder.time.setText("暂无节目信息");
                }

                // The count is hidden both when it is empty and when it is exactly "0".
                if (!TextUtils.isEmpty(((RadioData) data).listened_count) && !((RadioData) data).listened_count.equals("0")) {
                    holder.listened_mark.setVisibility(View.VISIBLE);
                    holder.listened_count.setText(((RadioData) data).listened_count);
                } else {
                    holder.listened_mark.setVisibility(View.GONE);
                    holder.listened_count.setText("");
                }

                holder.playLayout.setContentDescription("点击播放电台"+data.name);
                // Playback gets a list made only of radio rows, so the adapter position has to be
                // remapped. For rows [header, radioA, header, radioB], a click at position 3 gives
                // the list [A, B] and index 1.
                holder.playLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 启动播放界面
                        final RadioData rd = (RadioData) data;
                        if (rd != null) {
                            RadioListData r = new RadioListData();
                            int index = 0;
                            for (int i = 0; i < mDataList.size(); i++) {
                                GeneralBaseData data = (GeneralBaseData)mDataList.get(i);
                                if (data instanceof RadioData) {
                                    r.mList.add(data);
                                }
                                if (position == i) {
                                    index = r.mList.size() - 1;
                                }
                            }
                            ActivityUtils.startPlayActivity(mContext, r, index, v, true);
                            UploadgetCTR uploadgetcrt = new UploadgetCTR();
                            // The click location is the station's whereComeFrom plus "_" and the
                            // position. When whereComeFrom is empty it falls back to "LB", so
                            // position 3 gives "LB_3", and tid follows the same fallback.
                            if(((RadioData)data).whereComeFrom.length() > 0){
                                uploadgetcrt.loc = ((RadioData)data).whereComeFrom + "_" + String.valueOf(position);
                            }else{
                                uploadgetcrt.loc = "LB" + "_" + String.valueOf(position);
                            }
                            uploadgetcrt.rid = mDataList.get(position).id;
                            uploadgetcrt.rtp = "radio";
                            if(((RadioData)data).whereComeFrom.length() > 0){
                                uploadgetcrt.tid = ((RadioData)data).whereComeFrom;
                            }else{
                                uploadgetcrt.tid = "LB";
                            }
                            // Every click handler casts mContext to BaseFragmentActivity, and
                            // header clicks also cast it to SearchActivity. The adapter must
                            // therefore be built with such an activity.
                            GetCtr mPage = new GetCtr(uploadgetcrt,(BaseFragmentActivity) mContext);
                            mPage.refresh(uploadgetcrt);
                        }
                    }
                });

            }else if(type == 2){

                String tempDJPRO = "节目：";
                for(int i = 0; i < ((DjData)data).ProgramList.size(); i++){
                    tempDJPRO = tempDJPRO + ((ProgramData)((DjData)data).ProgramList.get(i)).name + " ";
                }
                tempDJPRO = tempDJPRO + ((DjData)data).intro;
                holder.title1.setText(tempDJPRO);

                // Both the count and its mark are hidden when CommUtils.getCount returns "" or
                // "0"; otherwise the formatted count is shown.
                if (CommUtils.getCount(((DjData)data).listened_count).equals("") || CommUtils.getCount(((DjData)data).listened_count).equals("0")) {
                    holder.listened_mark.setVisibility(View.GONE);
                    holder.listened_count.setVisibility(View.GONE);
                } else {
                    holder.listened_mark.setVisibility(View.VISIBLE);
                    holder.listened_count.setVisibility(View.VISIBLE);
                    holder.listened_count.setText(CommUtils.getCount(((DjData)data).listened_count));
                }

                holder.clickLayout.setContentDescription("点击进入DJ"+data.name + "详情页");
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        UploadgetCTR uploadgetcrt = new UploadgetCTR();
                        uploadgetcrt.loc = "SS" + "_" + position;
                        uploadgetcrt.rid = ((DjData)data).id;
                        uploadgetcrt.rtp = "dj";
                        uploadgetcrt.tid = "SS";
                        GetCtr mPage = new GetCtr(uploadgetcrt,(BaseFragmentActivity)mContext);
                        mPage.refresh(uploadgetcrt);
                        ((DjData)data).onClick(v);
                    }
                });
                // Returning here gives the same result as falling through to the final return.
                return convertView;

            }else if(type == 3){

                // Unlike the DJ row, the visible text is the raw listened_count; getCount is used
                // only to decide visibility.
                holder.subtitle.setText(((AlbumData)data).intro);
                if (CommUtils.getCount(((AlbumData)data).listened_count).equals("") || CommUtils.getCount(((AlbumData)data).listened_count).equals("0")) {
                    holder.listened_mark.setVisibility(View.GONE);
                    holder.listened_count.setVisibility(View.GONE);
                } else {
                    holder.listened_mark.setVisibility(View.VISIBLE);
                    holder.listened_count.setVisibility(View.VISIBLE);
                    holder.listened_count.setText(((AlbumData)data).listened_count);
                }
                holder.clickLayout1.setContentDescription("点击进入专辑"+data.name);
                holder.clickLayout1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        UploadgetCTR uploadgetcrt = new UploadgetCTR();
                        uploadgetcrt.loc = "SS" + "_" + position;
                        uploadgetcrt.rid = ((AlbumData)data).id;
                        uploadgetcrt.rtp = "album";
                        uploadgetcrt.tid = "SS";
                        GetCtr mPage = new GetCtr(uploadgetcrt,(BaseFragmentActivity)mContext);
                        mPage.refresh(uploadgetcrt);
                        ((AlbumData)data).onClick(v);
                    }
                });

            }else if(type == 0){
                // Header rows carry the section name and its result count in HowManyPigs.
                final SearchAllHeaderData chaptersData = (SearchAllHeaderData)data;
                String whichPress = chaptersData.name;
                String cd = chaptersData.name;
                // A count at or above the value CommUtils.IntegerObject gives for "10" gets a "+"
                // after it; otherwise it appears plain, so a count of 3 for section X shows
                // "X(3)". The host section is displayed under a different label, and cd follows
                // that label.
                if(chaptersData.HowManyPigs >= CommUtils.IntegerObject("10")){
                    if(whichPress.equals("主持人")){
                        holder.title.setText("主播" + "(" + chaptersData.HowManyPigs + "+" + ")");
                        cd = "主播";
                    }else{
                        holder.title.setText(chaptersData.name + "(" + chaptersData.HowManyPigs + "+" + ")");
                    }
                }else{
                    if(whichPress.equals("主持人")){
                        holder.title.setText("主播" + "(" + chaptersData.HowManyPigs + ")");
                        cd = "主播";
                    }else{
                        holder.title.setText(chaptersData.name + "(" + chaptersData.HowManyPigs + ")");
                    }
                }
                // A non-breaking space keeps screen readers from reading the title on its own. The
                // "all" link's description names the section instead.
                holder.title.setContentDescription("\u00a0");
                holder.titleall.setText("全部");
                holder.titleall.setContentDescription("点击显示全部"+ cd);

                // Tells SearchActivity which section to expand. The host section is reported as
                // "DJ" rather than by its display name.
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        String temp = ((SearchAllHeaderData)chaptersData).name;
                        if(temp.equals("主持人")){
                            String newNameString = "DJ";
                            ((SearchActivity)mContext).whichHeaderPress(newNameString);
                        }else{
                            ((SearchActivity)mContext).whichHeaderPress(temp);
                        }
                    }
                });

            }else if(type == 4){

                // With an album the subtitle and image come from it. Without one the image is set
                // from an empty address and the chapter's own intro is shown.
                final ChaptersData chaptersData = (ChaptersData)data;
                if (chaptersData.album != null) {
                    holder.subtitle.setText(((AlbumData)chaptersData.album).name);
                    CommUtils.setImage(holder.headImage, chaptersData.album.logo, SolteTroApplication.getAlbumOption());
                }else {
                    CommUtils.setImage(holder.headImage, "", SolteTroApplication.getAlbumOption());
                    holder.subtitle.setText(chaptersData.intro);
                }
                // Like the other rows, the click is recorded before the chapter's own onClick
                // starts playback.
                holder.clickLayout1.setContentDescription("点击播放"+chaptersData.name);
                holder.clickLayout1.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        UploadgetCTR uploadgetcrt = new UploadgetCTR();
                        uploadgetcrt.loc = "SS" + "_" + position;
                        uploadgetcrt.rid = ((ChaptersData)data).id;
                        uploadgetcrt.rtp = "chapter";
                        uploadgetcrt.tid = "SS";
                        GetCtr mPage = new GetCtr(uploadgetcrt,(BaseFragmentActivity)mContext);
                        mPage.refresh(uploadgetcrt);
                        chaptersData.onClick(v);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Shows the text view and dj_mark together, or hides both when str is blank after trimming;
     * str must not be null. Radio rows call this for the time line and then the DJ line, so
     * dj_mark ends up following whichever call runs last.
     */
    private static void setText(TextView tv, String str, ImageView dj_mark) {
        if (!str.trim().equals("")) {
            tv.setVisibility(View.VISIBLE);
            dj_mark.setVisibility(View.VISIBLE);
            tv.setText(str);
        } else {
            dj_mark.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Covers every layout. Each instance has non-null values only in the fields its layout sets in
     * getView, and it lives as the row view's tag.
     */
    static class SearchHolder {
        ImageView  headImage, listened_mark, gotodetil, dj_mark;
        TextView title, title1, time, dj, listened_count, subtitle,titleall;
        RelativeLayout clickLayout, playLayout;
        LinearLayout clickLayout1;
    }
}
