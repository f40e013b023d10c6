/*
 * Shows one topic list, loaded by SpecialListProtocol for an id passed in the intent extras.
 * onCreate builds the views, an empty list header and an adapter that has no protocol yet.
 * initIntent then creates the protocol with mHandler. Messages 280 and 282 fill the header, bind
 * the protocol to the adapter and redraw it, while 281 shows the failure layout when no rows
 * arrived. The adapter draws each entry as one wide row or as a row of three grid cells, chosen by
 * mData.title.layout. The activity registers for play-info callbacks in onCreate and removes
 * itself in onDestroy, and those callbacks redraw the rows so the playing item's title changes
 * colour.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.HeaderListView1;
import InternetRadio.all.lib.ListViewHeaderInterface;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.SpecialListProtocol;
import cn.soltetro.protocol.SpecialThreeData;
import cn.soltetro.stickylist.CustomStickyListHeadersAdapter;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SecSpecialListActivity extends BaseSecondFragmentActivity implements ListViewHeaderInterface, AdapterView.OnItemClickListener, PlayManager.IPlayInfoChangeCallback {
    /**
     * Extra key for the list id; without it initIntent creates no protocol and no request is made.
     */
    public static final String SID_DATA = "sid";
    public static final String SID_Title = "title";
    private HeaderListView1 mListView;
    private ItemAdapter mRecomAdapter;
    private RelativeLayout failLayout;
    private SpecialListProtocol mSpecialListProtocol;
    private LinearLayout headView;
    private String title;
    private TextView titleText;
    private View line;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sec_page_special);
        // Paired with the removal in onDestroy; a callback can arrive before setAdapter runs,
        // which is why both callback methods check mRecomAdapter for null.
        PlayManager.getInstance().addPlayInfoChangeCallback(this);
        initTitleBar();
        initWaitGIF();
        initPlayState();
        // initView must run first because initHeadView and setAdapter both use mListView;
        // setAdapter runs before initIntent so the adapter exists when handler messages arrive.
        initView();
        initHeadView();
        setAdapter();
        initIntent(getIntent());
    }


    /**
     * Appends a blank footer 80dp high, converted to pixels by CommUtils; setting a null click
     * listener still makes the view clickable, so taps on the spacer are absorbed.
     */
    @SuppressWarnings("deprecation")
    private void addSpaceFootView() {
        View v = new View(this);
        int h = CommUtils.dip2px(this, 80);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, h));
        v.setOnClickListener(null);
        mListView.addFooterView(v);
    }

    /**
     * Adds an empty placeholder header; initHeadData later replaces its children instead of adding
     * a second header.
     */
    private void initHeadView() {
        headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_header_empty, null);
        mListView.addHeaderView(headView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayManager.getInstance().removePlayInfoChangeCallback(this);
    }

    private void initView() {
        mListView = (HeaderListView1) findViewById(R.id.mListView);
        failLayout = (RelativeLayout) findViewById(R.id.failLayout);
        mListView.mList.setVerticalFadingEdgeEnabled(false);
        // A cache colour hint of 0 is transparent, and the list draws no fading edge.
        mListView.mList.setCacheColorHint(0);
        line = findViewById(R.id.line);
        // Makes this activity receive scroll alpha through upDateTitleLayoutBack; initHeadData and
        // the 281 failure path set it back to null when the title bar must stay opaque.
        mListView.setTitleBackInterface(this);
    }

    /**
     * Has two modes, chosen by the header image URL. With a URL it inflates special_header, gives
     * its headerView to the list for scroll tracking, loads the image and sets the topic text.
     * Without one it clears the header, places the list under the title bar and turns the title
     * bar opaque. It reads mData.title without null checks.
     */
    private void initHeadData() {
        String imgUrl = mSpecialListProtocol.mData.title.pic_url;
        if (!TextUtils.isEmpty(imgUrl)) {
            if (headView != null) {
                headView.removeAllViews();
                View headLayout = LayoutInflater.from(this).inflate(R.layout.special_header, null);
                ImageView iv = (ImageView) headLayout.findViewById(R.id.image);
                View view = headLayout.findViewById(R.id.headerView);
                titleText = (TextView) headLayout.findViewById(R.id.title);
                // The list view uses this view to work out the alpha it reports to
                // upDateTitleLayoutBack.
                mListView.setHeadView(view);
                ImageLoader.getInstance().displayImage(imgUrl, iv,
                        SolteTroApplication.getAlbumHeadOption());
                titleText.setText(mSpecialListProtocol.mData.title.text);
                headView.addView(headLayout);
            }

        } else {
            if (headView != null) {
                headView.removeAllViews();
                mListView.setHeadView(null);
            }


            // mClientLayout and sec_title_layout come from the base activity; the BELOW rule lays
            // the content out under the title bar, because no header image is shown behind it.
            if (mClientLayout != null && sec_title_layout != null) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mClientLayout
                        .getLayoutParams();
                param.addRule(RelativeLayout.BELOW, sec_title_layout.getId());
                mClientLayout.setLayoutParams(param);
            }
            if (!TextUtils.isEmpty(mSpecialListProtocol.mData.title.text)) {
                setTitle(mSpecialListProtocol.mData.title.text);
            }
            // Alpha updates stop here so scrolling cannot fade the opaque bar set on the next
            // lines.
            mListView.setTitleBackInterface(null);
            line.setVisibility(View.VISIBLE);
            setTitleBackgoundColor(0xFFFC6137);
        }
    }

    /**
     * Shows the title from the extras at once; the topic title replaces it later only in the
     * no-image mode or during a scroll fade. The request is made only when an id is present.
     */
    private void initIntent(Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null) {
            String id = b.getString(SID_DATA);
            title = b.getString(SID_Title);
            setTitle(title);
            if (id != null) {
                mSpecialListProtocol = new SpecialListProtocol(null, id, mHandler, this);
                // The protocol's own wait dialog is turned off; the activity's wait GIF, hidden by
                // each handler case, is used instead.
                mSpecialListProtocol.setShowWaitDialogState(false);
                mSpecialListProtocol.refresh(id);
                // This runs before any data arrives and runs again in the 280/282 case, so the
                // click mode follows the layout value from the response.
                setOnItemClick();
            }

        }
    }


    /**
     * Receives protocol results. Messages are ignored once the activity is finishing, so the view
     * changes below never run on a closing screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!SecSpecialListActivity.this.isFinishing()) {
                switch (msg.what) {
                    // 282 shares the 280 handling; hiding the GIF twice does no harm.
                    case 282:
                        hideWaitGIF();
                        // falls through to the data refresh below
                    case 280: {

                        hideWaitGIF();
                        initHeadData();
                        setOnItemClick();
                        // Until this call the adapter's protocol is null and getCount returns 0,
                        // so the list stays empty.
                        mRecomAdapter.setmProtocol(mSpecialListProtocol);
                        // Layout 1 draws three-cell grid rows, so dividers are removed and the
                        // rows sit directly under each other.
                        if (mSpecialListProtocol.mData.title.layout == 1) {
                            mListView.setDividerHeight(0);
                        }
                        mRecomAdapter.notifyDataSetChanged();
                        break;
                    }
                    // A failure keeps any rows already loaded. With zero rows it shows failLayout
                    // and makes the title bar opaque with the intent title.
                    case 281: {
                        if (mSpecialListProtocol.mData.dataList.size() > 0) {
                            hideWaitGIF();
                        } else {
                            mListView.setTitleBackInterface(null);
                            failLayout.setVisibility(View.VISIBLE);
                            setTitileShow(title);
                            hideWaitGIF();
                        }
                        break;
                    }
                    default:
                        break;
                }


            }

        }
    };

    /**
     * In layout 0 whole-row taps go to onItemClick. Other layouts clear the row listener, and taps
     * are handled per cell through itemClick on each clickview.
     */
    private void setOnItemClick() {
        if (mSpecialListProtocol.mData.title.layout == 0) {
            mListView.setOnItemClickListener(this);
        } else {
            mListView.setOnItemClickListener(null);
        }
    }

    private void setAdapter() {
        mRecomAdapter = new ItemAdapter(mSpecialListProtocol);
        mListView.setAdapter(mRecomAdapter);

    }

    /**
     * Alpha comes from the list's scroll position. Above 0.01 the bar is orange and the title
     * white, both at alpha times 255, so 0.5 gives 127. At or below 0.01 both become fully
     * transparent and the title is cleared.
     */
    @Override
    public void upDateTitleLayoutBack(float alpha) {
        if (alpha > 0.01) {
            setTitleBackgoundColor(Color.argb((int) (alpha * 255), 252, 102, 56));
            if (mSpecialListProtocol != null && mSpecialListProtocol.mData != null && mSpecialListProtocol.mData.title != null && mTitleView != null) {
                mTitleView.setTextColor(Color.argb((int) (alpha * 255), 255, 255, 255));
                // Refits the topic text to the title view's current width on every alpha step.
                CommUtils.autoAdjustSetText(mTitleView, mSpecialListProtocol.mData.title.text, mTitleView.getWidth());
            }
        } else {
            setTitleBackgoundColor(0);
            mTitleView.setTextColor(0);
            setTitle("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check skips positions past the data rows, such as footer views. A tap opens
        // the row's first content item.
        if (position < mSpecialListProtocol.mData.dataList.size()) {
            GeneralBaseData c = mSpecialListProtocol.mData.dataList.get(position).contentList.get(0);
            c.onClick(view);
        }
    }

    /**
     * Used on the failure path to show an opaque bar with the given text regardless of scroll
     * alpha.
     */
    public void setTitileShow(String title) {
        setTitleBackgoundColor(0xFFFC6137);
        line.setVisibility(View.VISIBLE);
        CommUtils.autoAdjustSetText(mTitleView, title, mTitleView.getWidth());
    }

    /**
     * Holds the views of one cell. List rows fill rank, title, subTitle, image, image_more and
     * clickLayout. Grid cells fill title, subTitle, image, corner_live, corner_play and clickview.
     */
    private static class ViewItem {
        RelativeLayout layout;
        TextView rank;
        TextView title;
        TextView subTitle;
        RelativeLayout image_layout;
        ImageView image;
        View image_more;
        View clickview;
        RelativeLayout clickLayout;
        TextView corner_live;
        ImageView corner_play;
    }

    /**
     * One row container and its cells: three in grid mode, one in list mode.
     */
    private static class ThreeItem {
        LinearLayout ll;
        ArrayList<ViewItem> list = new ArrayList<ViewItem>();
    }

    /**
     * Stored as the row view's tag; pos records the position the row was built for, and itemClick
     * can also resolve a tap from it.
     */
    private static class ViewHolder {
        ArrayList<ThreeItem> list = new ArrayList<ThreeItem>();
        int pos;
    }

    /**
     * The sticky-header and section methods return fixed values, so every row reports section 0
     * and header id 0 and gets an empty header view.
     */
    private class ItemAdapter extends BaseAdapter implements CustomStickyListHeadersAdapter, SectionIndexer {
        protected static final int MsgWhatDataChanged = 10;
        private SpecialListProtocol mProtocol;

        /**
         * Message 10 ends the quiet period started by notifyPlayIndexChanged. Any other message is
         * ignored.
         */
        private Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null || msg.what != MsgWhatDataChanged)
                    return;
                mNotRefreshImage = false;
            }

        };

        private ItemAdapter(SpecialListProtocol mSpecialListProtocol) {
            this.mProtocol = mSpecialListProtocol;
        }

        /**
         * While true, list rows of type 2 only recolour their title and skip the image load and
         * click rebinding.
         */
        private boolean mNotRefreshImage = false;

        /**
         * Each call removes the pending message first, so rapid calls keep extending one 500 ms
         * window before normal binding resumes.
         */
        public void notifyPlayIndexChanged() {
            mNotRefreshImage = true;
            mHandler.removeMessages(MsgWhatDataChanged);
            mHandler.sendEmptyMessageDelayed(MsgWhatDataChanged, 500);
            super.notifyDataSetChanged();
        }

        private void setmProtocol(SpecialListProtocol mProtocol) {
            this.mProtocol = mProtocol;
        }

        @Override
        public int getCount() {
            return mProtocol != null ? mProtocol.mData.dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the data entry; callers read dataList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Both branches read the row for this position from mProtocol, which setmProtocol sets
            // before the first non-empty redraw.
            if (mProtocol.mData.title.layout == 1) {
                SpecialThreeData data = mProtocol.mData.dataList.get(position);
                if (convertView != null) {
                    ViewHolder h = (ViewHolder) view.getTag();
                    // A recycled view is reused only if it was built for this same position. A row
                    // built for position 2 and offered for position 5 is rebuilt, because each
                    // row's layout and removed corner views depend on its own data.
                    if (h == null || h.pos != position) {
                        convertView = null;
                    }
                }
                // no reuse view
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    holder.pos = position;
                    LayoutInflater lif = getLayoutInflater();
                    ThreeItem ti = new ThreeItem();
                    holder.list.add(ti);
                    GeneralBaseData c = data.contentList.get(0);
                    // Type 4 content uses the dj row layout with its own cell sizing, chosen from
                    // the row's first item.
                    if (c.type == 4) {
                        ti.ll = (LinearLayout) lif.inflate(R.layout.recom_three_layout_dj, parent, false);
                    } else {
                        ti.ll = (LinearLayout) lif.inflate(R.layout.recom_three_layout, parent, false);
                    }
                    for (int j = 0; j < 3; j++) {
                        ViewItem vi = new ViewItem();
                        ti.list.add(vi);
                        RelativeLayout rl = (RelativeLayout) lif.inflate(R.layout.special_grid_item_layout, parent, false);
                        // Each cell is a third of the screen minus 4 px; on a 1080 px screen that
                        // is 356.
                        rl.getLayoutParams().width = CommUtils.getScreenWidth() / 3 - 4;
                        vi.layout = rl;
                        ti.ll.addView(rl);
                        initLayout(rl, vi, data, j);
                    }
                    view = ti.ll;
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                // Layout setup runs only when a row is built, but data binding runs on every call.
                ThreeItem ti = holder.list.get(0);
                for (int j = 0; j < 3; j++) {
                    initData(ti.list.get(j), data, j);
                }

            } else {
                SpecialThreeData data = mProtocol.mData.dataList.get(position);
                if (convertView != null) {
                    ViewHolder h = (ViewHolder) view.getTag();
                    if (h == null || h.pos != position) {
                        convertView = null;
                    }
                }
                // no reuse view
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    ThreeItem ti = new ThreeItem();
                    holder.list.add(ti);
                    ViewItem vi = new ViewItem();
                    ti.list.add(vi);
                    holder.pos = position;
                    LayoutInflater lif = getLayoutInflater();
                    RelativeLayout rl = (RelativeLayout) lif.inflate(R.layout.special_list_item_layout, parent, false);
                    vi.layout = rl;
                    view = rl;
                    vi.rank = (TextView) rl.findViewById(R.id.rank);
                    vi.image_layout = (RelativeLayout) rl.findViewById(R.id.image_layout);
                    vi.image = (ImageView) rl.findViewById(R.id.image);
                    vi.title = (TextView) rl.findViewById(R.id.title);
                    vi.subTitle = (TextView) rl.findViewById(R.id.subtitle);
                    vi.clickLayout = (RelativeLayout) rl.findViewById(R.id.clickLayout);
                    vi.image_more = rl.findViewById(R.id.image_more);
                    if (data.contentList.size() > 0) {
                        GeneralBaseData c = data.contentList.get(0);
                        // Type 2 items hide the more-arrow image.
                        if (c.type == 2) {
                            vi.image_more.setVisibility(View.GONE);
                        }
                    }
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                if (data.contentList.size() > 0) {
                    final GeneralBaseData c = data.contentList.get(0);
                    ViewItem vi = holder.list.get(0).list.get(0);

                    // rank 1 numbers the rows from 1. The first three, positions 0 to 2, use the
                    // tab_sel colour and the rest use tab_def.
                    if (mSpecialListProtocol.mData.title.rank == 1) {
                        vi.rank.setVisibility(View.VISIBLE);
                        vi.rank.setText("" + (position + 1));
                        if (position < 3) {
                            vi.rank.setTextColor(getResources().getColor(R.color.tab_sel));
                        }else{
                            vi.rank.setTextColor(getResources().getColor(R.color.tab_def));
                        }
                    } else {
                        vi.rank.setVisibility(View.GONE);
                    }

                    vi.title.setText(c.name);
                    vi.subTitle.setText(c.intro);
                    int type = c.type;
                    if (type == 2) {
                        int color = getResources().getColor(R.color.comm_list_title_text);
                        // The title takes the selected colour when this item's url equals the url
                        // now playing.
                        String curUrl = PlayManager.getInstance().getPlayUrl();
                        if (curUrl.equals(c.url)) {
                            color = getResources().getColor(R.color.tab_sel);
                        }
                        vi.title.setTextColor(color);

                        // During the quiet period the row returns here, so the image and click
                        // listener from its last full bind stay in place.
                        if (mNotRefreshImage) {
                            return view;
                        }
                    }

                    if (type == 4) {
                        ImageLoader.getInstance().displayImage(c.logo, vi.image, SolteTroApplication.getDjOption());
                    } else
                        ImageLoader.getInstance().displayImage(c.logo, vi.image, SolteTroApplication.getAlbumRoundOption(SecSpecialListActivity.this));
                    // The listener holds the item that was current at bind time; every bind makes
                    // a new one.
                    vi.clickLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            c.onClick(v);
                        }
                    });
                }
            }
            return view;
        }

        /**
         * One-time setup of a grid cell when its row is built. An index past the content list
         * counts as type 0. The cell width is the screen minus 16dp, divided by 3 or by 4 for type
         * 4; a 1080 px screen at density 3 gives 1032, then 344 or 258.
         */
        private void initLayout(RelativeLayout ll, ViewItem item, SpecialThreeData data, int index) {
            if (ll != null) {
                GeneralBaseData c = null;
                if (index < data.contentList.size()) {
                    c = data.contentList.get(index);
                }
                int type = 0;
                if (c != null) {
                    type = c.type;
                }
                item.layout = ll;
                ll.setOnClickListener(null);
                item.corner_live = (TextView) ll.findViewById(R.id.corner_live);
                item.corner_play = (ImageView) ll.findViewById(R.id.corner_play);
                item.title = (TextView) ll.findViewById(R.id.title);
                item.image_layout = (RelativeLayout) ll.findViewById(R.id.image_layout);
                item.subTitle = (TextView) ll.findViewById(R.id.subtitle);
                item.title.setTextSize(13);
                item.subTitle.setTextSize(10);
                item.image = (ImageView) ll.findViewById(R.id.image);
                item.clickview = ll.findViewById(R.id.clickview);
                item.corner_live.setTextSize(8);
                int sw = CommUtils.getScreenWidth() - CommUtils.dip2px(ll.getContext(), 16);
                int w = sw / 3;
                int bgRes = R.drawable.comm_press_bg_recom_icon;
                int imageBgRes = R.drawable.bg_corners;
                if (type == 4) {
                    w = sw / 4;
                    bgRes = R.drawable.comm_press_bg_big_corner;
                    imageBgRes = R.drawable.bg_dj_corners;

                }
                item.image_layout.getLayoutParams().width = w;
                item.image_layout.getLayoutParams().height = w;
                CommUtils.setViewBackgroundResource(item.clickview, bgRes);
                CommUtils.setViewBackgroundResource(item.image_layout, imageBgRes);
                // Type 2 shows a LIVE corner and a play icon. Other types remove both corner views
                // from the cell for good, which is safe only because rows are never reused for
                // other positions.
                if (type == 2) {
                    String live = "LIVE";
                    item.corner_play.setVisibility(View.VISIBLE);
                    updateTv(item.corner_live, live);
                } else {
                    ll.removeView(item.corner_live);
                    ll.removeView(item.corner_play);
                }
            }

        }

        /**
         * Empty or null text hides the view instead of showing a blank line.
         */
        private void updateTv(TextView tv, String text) {
            if (TextUtils.isEmpty(text)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Binds one cell on every getView. Type 4 shows the name centred on one line above the
         * intro. Other types put the intro, up to two lines, in the title slot and the name below
         * it.
         */
        private void initData(ViewItem item, SpecialThreeData data, int index) {
            GeneralBaseData c = null;
            if (index < data.contentList.size()) {
                c = data.contentList.get(index);
            }
            if (c != null) {
                item.layout.setVisibility(View.VISIBLE);
                int type = c.type;
                if (type == 4) {
                    item.title.setGravity(Gravity.CENTER);
                    item.subTitle.setGravity(Gravity.CENTER);
                    item.title.setMaxLines(1);
                    updateTv(item.title, c.name);
                    updateTv(item.subTitle, c.intro);
                } else {
                    item.title.setMaxLines(2);
                    updateTv(item.title, c.intro);
                    updateTv(item.subTitle, c.name);
                }
                if (type == 4) {
                    ImageLoader.getInstance().displayImage(c.logo, item.image, SolteTroApplication.getDjOption());
                } else
                    ImageLoader.getInstance().displayImage(c.logo, item.image, SolteTroApplication.getAlbumOption());
                // itemClick reads this tag to find the item to open.
                item.clickview.setTag(c);
                item.clickview.setOnClickListener(itemClick);
            } else {
                // INVISIBLE keeps the cell's space, so in a row with two items the third slot
                // stays empty and the others keep their columns.
                item.layout.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public int getPositionForSection(int section) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return new View(SecSpecialListActivity.this);
        }

        @Override
        public long getHeaderId(int position) {
            return 0;
        }
    }

    /**
     * Chooses the handler by tag type: a content item opens itself, and a ViewHolder opens the
     * first item of the row at its pos.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            if (o instanceof GeneralBaseData) {
                GeneralBaseData c = (GeneralBaseData) v.getTag();
                c.onClick(v);
            } else if (o instanceof ViewHolder) {
                ViewHolder c = (ViewHolder) v.getTag();
                mSpecialListProtocol.mData.dataList.get(c.pos).contentList.get(0).onClick(v);
            }
        }
    };

    /**
     * A full redraw, with images and listeners bound again.
     */
    @Override
    public void playInfoChanged() {
        if (mRecomAdapter != null)
            mRecomAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws with the quiet period on, so title colours update without reloading list images.
     */
    @Override
    public void playIndexChanged() {
        if (mRecomAdapter != null)
            mRecomAdapter.notifyPlayIndexChanged();
    }
}
