/*
 * Drives one list view that shows an album in one of three modes: introduction, chapter list or
 * comments. setShowType picks the mode, and getCount and getView both switch on it so the row
 * count and row layouts agree. The hosting activity owns the chapter and comment data and reports
 * progress through setCommLoad, setIsCommLoadSuccess and setIsAlubmLoadSuccess. While data is
 * missing, a single placeholder row shows a spinner or a message. Rows are recycled through four
 * holder types kept as view tags, and the setters only store values, so the list redraws only
 * after notifyDataSetChanged.
 */
package InternetRadio.all;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.stickylist.CustomStickyListHeadersAdapter;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumInfoAdapter extends BaseAdapter implements View.OnClickListener, CustomStickyListHeadersAdapter,
        SectionIndexer{
	
	/**
	 * Mode values compared in getCount and getView; a mode matching none of them yields zero rows
	 * and getView returns the convertView it was given.
	 */
	public static final int Alubm_Intro= 0;//显示简介界面
	public static final int Alubm_Chapter= 1;//显示章节
	public static final int Alubm_Commtent= 2;//显示评论模块
	/**
	 * Starts on the chapter list and is changed only through setShowType.
	 */
	private int ShowType = Alubm_Chapter;//当前显示的页面
	private AlbumInfoActivity mContext;
	private AlbumChaptersListData mData;
	private ArrayList<CommentData> commData = new ArrayList<CommentData>();
	/**
	 * While false, comment mode shows only the spinner row, whatever isCommLoadSuccess holds.
	 */
	private boolean isCommLoad = false;//是否评论模块已加载
	/**
	 * -1 means still loading, 1 means loaded, and any other value is shown as a load failure.
	 */
	private int isCommLoadSuccess = -1;//评论数据是否加载成功
	/**
	 * Same three-state rule as isCommLoadSuccess; it decides the placeholder rows of both intro
	 * and chapter modes.
	 */
	private int isAlubmLoadSuccess = -1;//专辑信息是否加载成功
	private ArrayList<String> alertlist = new ArrayList<String>();
	
	/**
	 * Keeps references to the caller's chapter and comment objects, so later changes the activity
	 * makes to them show after a refresh; a null comm replaces the initial empty list with null,
	 * which getCount counts as empty.
	 */
	public AlbumInfoAdapter(AlbumInfoActivity context,AlbumChaptersListData data,ArrayList<CommentData> comm){
		mContext = context;
		mData = data;
		commData = comm;
		alertlist.add("分享");
		alertlist.add("下载");
	}
	

	/**
	 * In chapter or comment mode the list size is returned, or 1 when the list is null or empty so
	 * one placeholder row can show loading or a message; e.g. 0 chapters gives 1 row and 12
	 * chapters give 12 rows, while intro mode always has exactly 1 row.
	 */
	@Override
	public int getCount() {
		if(ShowType == Alubm_Intro){return 1;}
		if(ShowType == Alubm_Chapter){
			if(mData != null && mData.mList.size() > 0){
				return mData.mList.size();
			}
			return 1;
		}
		if(ShowType == Alubm_Commtent){
			if(commData != null && commData.size() > 0){
				return commData.size();
			}
			return 1;
		}
		return 0;
	}
	


	/**
	 * Returns the position itself, not a data object; getView reads chapters and comments straight
	 * from the lists.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//显示简介界面的ViewHolder
	private class IntroViewHolder{
        TextView intro;
        TextView upstatus;
        TextView from;
	}
	
	//显示评论模块的ViewHolder
	private class CommentViewHolder{
    	RelativeLayout rl_inner;
    	ImageView vi_photo;
    	ImageView sex_img;
    	TextView tv_nickname;
    	TextView tv_create_time;
    	TextView tv_content;
        ImageView reply;
	}
	//显示专辑界面、基本提示等用的ViewHolder
	private class ShowViewHolder{
        FrameLayout wait;
        TextView title;
        ImageView image;
	}
	//显示章节界面的ViewHolder
	private class ChapterViewHolder{
        LinearLayout playLayout;
        TextView title;
        TextView up_time;
        TextView duration_time;
        TextView praise_count;
        ImageView praise_image;
        ImageView duration_image;
        ImageView more;
	}

	/**
	 * Every branch reuses convertView only when its tag is the holder type that branch needs, and
	 * otherwise inflates a fresh layout and tags it, because all modes share one list and a
	 * recycled view may come from another layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (ShowType){
		case Alubm_Intro:{//显示简介模块，显示表头，简介信息等
		    // The placeholder is used while the introduction is missing and the album has not
		    // loaded successfully; once isAlubmLoadSuccess is 1 the intro layout is used even with
		    // no introduction, falling back to the default text below.
		    if((mData == null||mData.album == null||TextUtils.isEmpty(mData.album.introduction))&&isAlubmLoadSuccess != 1){
		    	ShowViewHolder holder = null;
		        if(convertView != null){
		            Object object = convertView.getTag();
		            if (object != null && object instanceof ShowViewHolder){
		                holder = (ShowViewHolder) object;
		            }
		        }
		        if(holder == null){
		            holder = new ShowViewHolder();
		            convertView = View.inflate(mContext, R.layout.album_list_info_show, null);
		            holder.title = (TextView) convertView.findViewById(R.id.title);
		            holder.image = (ImageView) convertView.findViewById(R.id.image);
		            holder.wait = (FrameLayout) convertView.findViewById(R.id.wait);
		            convertView.setTag(holder);
		        }
		        // Only -1 (spinner) or a failure value can reach here, since state 1 skips this
		        // branch.
		        if(isAlubmLoadSuccess == -1){
		            holder.image.setVisibility(View.GONE);
		            holder.wait.setVisibility(View.VISIBLE);
		            holder.title.setText("");
		        }else{
		            holder.image.setVisibility(View.VISIBLE);
		            holder.wait.setVisibility(View.GONE);
		            holder.title.setText("专辑信息加载失败");
		        }
		        break;
		    }
			IntroViewHolder holder = null;
	        if(convertView != null){
	            Object object = convertView.getTag();
	            if (object != null && object instanceof IntroViewHolder){
	                holder = (IntroViewHolder) object;
	            }
	        }
	        if(holder == null){
	            holder = new IntroViewHolder();
	            convertView = View.inflate(mContext, R.layout.album_list_info_intro, null);
	        	holder.intro = (TextView) convertView.findViewById(R.id.intro);
	            holder.upstatus = (TextView) convertView.findViewById(R.id.upstatus);
	            holder.from = (TextView) convertView.findViewById(R.id.from);
	            convertView.setTag(holder);
	        }
	        // Concatenating with "" turns the value into a String before it is set.
	        if(mData!=null&&mData.album !=null&& !TextUtils.isEmpty(mData.album.introduction)){
	        	holder.intro.setText("" + mData.album.introduction);
	        }else{
	        	holder.intro.setText("暂时没有简介信息");
	        }
	        if(mData!=null&&mData.album!=null&&!TextUtils.isEmpty(mData.album.uptime)){
	        	// When an update time exists it is appended in parentheses after the update
	        	// status.
	        	holder.upstatus.setText(""+mData.album.upStatus +" (上次更新:" + mData.album.uptime + ")");
	        }else{
	        	holder.upstatus.setText(mData.album.upStatus);
	        }
	        if(mData!=null&&mData.album!=null&&!TextUtils.isEmpty(mData.album.writer)){
	        	holder.from.setText(mData.album.writer);
	        }else{
	        	holder.from.setText("");
	        }
	        break;
		}
		case Alubm_Chapter:{//显示章节模块，显示章节信息，如有章节信息，则把所有数据以一个列表显示出来，如果无章节信息，则显示加载情况
			// A non-empty chapter list gets real chapter rows; an empty one gets the single
			// placeholder row that getCount reserved.
			if (mData.mList.size() > 0) {
				ChapterViewHolder holder = null;
		        if(convertView != null){
		            Object object = convertView.getTag();
		            if (object != null && object instanceof ChapterViewHolder){
		                holder = (ChapterViewHolder) object;
		            }
		        }
		        if(holder == null){
		            holder = new ChapterViewHolder();
		            convertView = View.inflate(mContext, R.layout.album_list_info_chapter, null);
		            holder.title = (TextView) convertView.findViewById(R.id.title);
		            holder.up_time = (TextView) convertView.findViewById(R.id.up_time);
		            holder.duration_time = (TextView) convertView.findViewById(R.id.duration_time);
		            holder.praise_count = (TextView) convertView.findViewById(R.id.praise_count);
		            holder.praise_image = (ImageView) convertView.findViewById(R.id.praise_image);
		            holder.duration_image = (ImageView) convertView.findViewById(R.id.duration_image);
		            holder.more = (ImageView) convertView.findViewById(R.id.more);
		            holder.playLayout = (LinearLayout) convertView.findViewById(R.id.playLayout);
		            convertView.setTag(holder);
		        }
		        // Position indexes mList directly because getCount returned its size in this mode.
		        final ChaptersData chapter = (ChaptersData) mData.mList.get(position);
		        // Final copy of the position for the click listeners below.
		        final int p = position;

		        // Highlights the chapter that is playing now, matched with equals; every other
		        // case sets the normal colour explicitly, since a recycled row would otherwise
		        // keep the previous row's highlight.
		        GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
		        if (data instanceof ChaptersData) {
		            ChaptersData cur = (ChaptersData)data;
		            if (chapter.equals(cur)) {
		            	holder.title.setTextColor(mContext.getResources().getColor(R.color.radio_check_text_color));
		            }else{
		                holder.title.setTextColor(mContext.getResources().getColor(R.color.comm_list_title_text));
		            }
		        }else{
		            holder.title.setTextColor(mContext.getResources().getColor(R.color.comm_list_title_text));
		        }
		        
		        holder.title.setText(chapter.name);
		        
				// An empty "time ago" result hides the time view; otherwise the text is computed
				// again and shown with a suffix.
				if(CommUtils.getTimeAgoDisplay(chapter.uptime, mContext).equals("")){
					holder.up_time.setVisibility(View.GONE);
				}else{
					holder.up_time.setVisibility(View.VISIBLE);
		            holder.up_time.setText("" + CommUtils.getTimeAgoDisplay(chapter.uptime, mContext) + "收录");
				}
				
		        // The duration and its icon are hidden when the formatted duration is empty.
		        if(!TextUtils.isEmpty(CommUtils.getTimeFormat(chapter.duration))){
		        	holder.duration_image.setVisibility(View.VISIBLE);
		        	holder.duration_time.setText(CommUtils.getTimeFormat(chapter.duration));
		        }else{
		        	holder.duration_time.setText("");
		        	holder.duration_image.setVisibility(View.GONE);
		        }
		        // Praise count and icon are hidden when the count is empty or exactly "0".
		        if(!TextUtils.isEmpty(chapter.praise_count) && !chapter.praise_count.equals("0")){
		        	holder.praise_image.setVisibility(View.VISIBLE);
		            holder.praise_count.setText(chapter.praise_count);
		        }else{
		        	holder.praise_count.setText("");
		        	holder.praise_image.setVisibility(View.GONE);
		        }
		        holder.playLayout.setContentDescription("点击播放" + chapter.name);
		        holder.more.setContentDescription("点击后在屏幕底部弹出菜单,分享章节,下载章节,或者点赞");
		        // New listeners are attached on every bind, so a recycled row always acts on its
		        // current chapter and position.
		        holder.more.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View arg0) {
		                if(mContext != null){
		                	mContext.showMorePopupWindow(chapter, p);
		                }
		            }
		        });
		        holder.playLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Under 500 chapters the whole album goes to playback with the clicked
						// index, and the list is redrawn to move the highlight.
						if(mData.mList.size() < 500){
							ActivityUtils.startPlayActivity(mContext, mData, p, arg0,true);
							notifyDataSetChanged();
						}else{
                            //章节过多时只取从点击位置开始的100条播放
                            AlbumChaptersListData listData=new AlbumChaptersListData();
                            listData.album=mData.album;
                            // Copies at most 100 chapters starting at the clicked one; e.g. size
                            // 700 and p = 620 copies indexes 620 to 699 (80 chapters), and size
                            // 1000 and p = 10 copies 10 to 109.
                            for(int i=p;i<mData.mList.size()&&i<p+100;i++){
                                listData.mList.add(mData.mList.get(i));
                            }
                            // Index 0 because the clicked chapter is first in the trimmed list.
                            ActivityUtils.startPlayActivity(mContext, listData, 0, arg0,true);
						}
					}
				});
		        
			}else{
			ShowViewHolder holder = null;
	        if(convertView != null){
	            Object object = convertView.getTag();
	            if (object != null && object instanceof ShowViewHolder){
	                holder = (ShowViewHolder) object;
	            }
	        }
	        if(holder == null){
	            holder = new ShowViewHolder();
	            convertView = View.inflate(mContext, R.layout.album_list_info_show, null);
	            holder.title = (TextView) convertView.findViewById(R.id.title);
	            holder.image = (ImageView) convertView.findViewById(R.id.image);
	            holder.wait = (FrameLayout) convertView.findViewById(R.id.wait);
	            convertView.setTag(holder);
	        }
	        // Three placeholder states: -1 shows the spinner, 1 means loaded with no chapters and
	        // shows a follow prompt, anything else shows the failure text.
	        if(isAlubmLoadSuccess == -1){
	            holder.image.setVisibility(View.GONE);
	            holder.wait.setVisibility(View.VISIBLE);
	            holder.title.setText("");
	        }else if(isAlubmLoadSuccess == 1){
	            holder.image.setVisibility(View.VISIBLE);
	            holder.wait.setVisibility(View.GONE);
	            holder.title.setText("精彩节目马上呈现，关注专辑获取最新动态");
	        }else{
	            holder.image.setVisibility(View.VISIBLE);
	            holder.wait.setVisibility(View.GONE);
	            holder.title.setText("专辑信息加载失败");
	        }
	        }
	        break;
		}
		case Alubm_Commtent:{//显示评论模块，先显示加载情况，加载完成显示评论信息，如果无评论信息，则显示表头，介绍无评论
			// Until the activity calls setCommLoad(true), comment mode shows one spinner row.
			if(!isCommLoad){
				ShowViewHolder holder = null;
		        if(convertView != null){
		            Object object = convertView.getTag();
		            if (object != null && object instanceof ShowViewHolder){
		                holder = (ShowViewHolder) object;
		            }
		        }
		        if(holder == null){
		            holder = new ShowViewHolder();
		            convertView = View.inflate(mContext, R.layout.album_list_info_show, null);
		            holder.title = (TextView) convertView.findViewById(R.id.title);
		            holder.image = (ImageView) convertView.findViewById(R.id.image);
		            holder.wait = (FrameLayout) convertView.findViewById(R.id.wait);
		            convertView.setTag(holder);
		        }
	            holder.title.setText("");
	            holder.image.setVisibility(View.GONE);
	            holder.wait.setVisibility(View.VISIBLE);
		        break;
			}
			// Comments have loaded but the list is empty: the row reflects isCommLoadSuccess with
			// the same three-state rule as the chapter placeholder.
			if(commData.size() == 0){
				ShowViewHolder holder = null;
		        if(convertView != null){
		            Object object = convertView.getTag();
		            if (object != null && object instanceof ShowViewHolder){
		                holder = (ShowViewHolder) object;
		            }
		        }
		        if(holder == null){
		            holder = new ShowViewHolder();
		            convertView = View.inflate(mContext, R.layout.album_list_info_show, null);
		            holder.title = (TextView) convertView.findViewById(R.id.title);
		            holder.image = (ImageView) convertView.findViewById(R.id.image);
		            holder.wait = (FrameLayout) convertView.findViewById(R.id.wait);
		            convertView.setTag(holder);
		        }
		        if(isCommLoadSuccess == -1){
		            holder.image.setVisibility(View.GONE);
		            holder.wait.setVisibility(View.VISIBLE);
		            holder.title.setText("");
		        }else if(isCommLoadSuccess == 1){
		            holder.image.setVisibility(View.VISIBLE);
		            holder.wait.setVisibility(View.GONE);
		            holder.title.setText("目前还没有留言，抢个沙发吧~");
		        }else{
		            holder.image.setVisibility(View.VISIBLE);
		            holder.wait.setVisibility(View.GONE);
		            holder.title.setText("评论信息加载失败");
		        }
		        break;
			}
			CommentViewHolder holder = null;
	        if(convertView != null){
	        	Object object = convertView.getTag();
	            if (object != null && object instanceof CommentViewHolder){
	            	holder = (CommentViewHolder) object;
	            }
	        }
	        if(holder == null){
	        	holder = new CommentViewHolder();
	            convertView = View.inflate(mContext, R.layout.comment_item, null);
	            holder.rl_inner = (RelativeLayout) convertView.findViewById(R.id.rl_inner);
	            holder.vi_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
	            holder.sex_img  = (ImageView) convertView.findViewById(R.id.sex_img);
	            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
	            holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
	            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
	            holder.reply = (ImageView)convertView.findViewById(R.id.reply);
	            convertView.setTag(holder);
	        }
			// Position indexes commData directly because getCount returned its size when it is
			// non-empty.
			final CommentData cData  = commData.get(position);
			CommUtils.SetImage(holder.vi_photo, cData.photo, 2);
	        holder.tv_nickname.setText(cData.nickname);
	        // Sets the icon only for the exact strings "male" and "female" and clears it
	        // otherwise, so a recycled row never keeps another commenter's icon.
	        if(cData.sex.equals("male")){
	        	holder.sex_img.setImageResource(R.drawable.sex_man);
	        }else if(cData.sex.equals("female")){
	        	holder.sex_img.setImageResource(R.drawable.sex_woman);
	        }else{
	        	holder.sex_img.setImageBitmap(null);
	        }
	        holder.tv_create_time.setText(CommUtils.getTimeDisplay(cData.create_time, mContext));
	        String content = cData.content;
	        //去掉评论中的制表符和换行
	        Pattern p = Pattern.compile("\t|\r|\n");
	        Matcher m = p.matcher(content);
	        content = m.replaceAll("");
	        holder.tv_content.setText(content);
	        // The spoken description joins nickname, display time and the cleaned content.
	        holder.rl_inner.setContentDescription(""+cData.nickname+""+CommUtils.getTimeDisplay(cData.create_time, mContext)+ "评论," +content);
	        holder.reply.setContentDescription("点击回复" + cData.nickname);
	        holder.reply.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	                // Logged-out users get the login dialog; logged-in users open the share screen
	                // with a comment targeting this album's id, type "album" and text prefilled
	                // with a reply to the commenter.
	                if(!UserManager.getInstance().isLogin()){
	            	    CommUtils.LoginDialog(mContext, mContext.getString(R.string.send_comment_no_login)); 
	                }else{
	                    String name = "";
	                    // The album name falls back to an empty string when no album is set.
	                    if(mData.album != null){
	                        name = ((AlbumData)mData.album).name;
	                    }
	                    UploadCommentData upLoadCommentData = new UploadCommentData();
	                    upLoadCommentData.rid =((AlbumData)mData.album).id;
	                    upLoadCommentData.rtp ="album";
	                    ActivityUtils.startShareActivity(mContext,upLoadCommentData,name,"回复 @"+cData.nickname+": ");
	                }
	            }
	        });
			break;
		}
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Row clicks are handled by the per-view listeners set in getView; this adapter-level handler
	 * does nothing.
	 */
	@Override
	public void onClick(View arg0) {
		
	}
	
	/**
	 * Only stores the mode; the list changes after notifyDataSetChanged.
	 */
	public void setShowType(int type) {
        this.ShowType = type;
    }
	
	public int getShowType(){
		return ShowType;
	}

	/**
	 * Every position maps to section 0 and back to position 0.
	 */
	@Override
	public int getPositionForSection(int arg0) {
		return 0;
	}


	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}


	@Override
	public Object[] getSections() {
		return null;
	}


	/**
	 * Returns a fresh empty View each time; with getHeaderId always 0, all rows share one blank
	 * sticky header.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = new View(mContext);
		return view;
	}


	@Override
	public long getHeaderId(int position) {
		return 0;
	}
	
	
	/**
	 * Must be set to true before the comment rows or their empty/failure messages can appear.
	 */
	public void setCommLoad(boolean isload) {
		this.isCommLoad = isload;
	}
	
	public void setIsCommLoadSuccess(int issucc){
		this.isCommLoadSuccess = issucc;
	}
	public void setIsAlubmLoadSuccess(int issucc){
		this.isAlubmLoadSuccess = issucc;
	}

}
