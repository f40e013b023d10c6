/*
 * Renders a mixed list of GeneralBaseData items (categories, radios, programmes, DJs, audio,
 * albums, chapters and search headers) as rows of a ListView. getView hands every row to the
 * static staticGetView. That method picks a layout from show_type or type, and reuses a recycled
 * row only when its tag is the holder class for that layout. The only shared state is
 * mNotRefreshImage. notifyPlayIndexChanged raises it, and a delayed Handler message lowers it, so
 * that a redraw after the playing item changes skips reloading radio rows. Radio and DJ rows
 * attach click listeners that open playback or details and then upload a click statistic through
 * GetCtr.
 */
package cn.soltetro.adapter;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.CategoryData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetCtr;
import cn.soltetro.protocol.NewCategoryData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.UploadgetCTR;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.ClickUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * BaseAdapter whose row rendering lives in a static method, so that it depends only on the
 * arguments passed in and not on adapter fields.
 */
public class Classity_Adapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Read directly by getCount and getItem, so it must not be null. Its size sets the row count.
	 */
	private ArrayList<GeneralBaseData> mDataList;

	/**
	 * Chosen at construction and passed into staticGetView. It only affects second-level category
	 * rows: true loads the logo through CommUtils.SetImage at a fixed size, false loads it through
	 * ImageLoader.
	 */
	private boolean LogoOn = false;
	
	/**
	 * Only swaps the reference. The list view does not redraw until the caller also calls
	 * notifyDataSetChanged.
	 */
	public void setmDataList(ArrayList<GeneralBaseData> mDataList) {
		this.mDataList = mDataList;
	}

	public Classity_Adapter(Context context, ArrayList<GeneralBaseData> data,
			boolean onoff) {
		mContext = context;
		mDataList = data;
		LogoOn = onoff;
	}

	/**
	 * Holder for rows whose show_type is nonzero, all of which use item_classify.
	 */
	static class ClassifyHolder {
		ImageView headImage;
		TextView title;
		TextView title1;
	}
	
	/**
	 * Holder for top-level category headings.
	 */
	static class ClassifyTitleHolder {
		TextView title;
	}
	
	/**
	 * Holder for second-level category rows, shared by both LogoOn variants because both inflate
	 * classify_mian_item.
	 */
	static class ClassifyContentHolder {
		ImageView headImage;
		TextView title;
	}

	
	/**
	 * The what code of the message that ends the no-refresh window opened by
	 * notifyPlayIndexChanged.
	 */
	private static final int MsgWhatDataChanged = 10;
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the adapter. Its one job is to clear mNotRefreshImage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgWhatDataChanged:
				mNotRefreshImage = false;
				break;

			}
		}
	};
	
	/**
	 * While true, getView passes notRefreshImage = true. A radio row already bound to the same
	 * object then only updates its title colour.
	 */
	private boolean mNotRefreshImage = false;
	/**
	 * Raises the flag, cancels any pending reset and schedules a new one 500 ms later. Repeated
	 * calls therefore extend the window: calls at t = 0 and t = 300 ms clear the flag at t = 800
	 * ms. The final notifyDataSetChanged makes the list call getView while the flag is still set.
	 */
	public void notifyPlayIndexChanged() {
		mNotRefreshImage = true;
		mHandler.removeMessages(MsgWhatDataChanged);
		mHandler.sendEmptyMessageDelayed(MsgWhatDataChanged, 500);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Always uses the round album option for album, chapter and show_type images, and passes
		// no animation.
		return staticGetView(mDataList, position, convertView, mContext,
				LogoOn, SolteTroApplication.getAlbumRoundOption(mContext),
				null, mNotRefreshImage);
	}
	
	/**
	 * Static so that other lists can reuse the same row rendering. A nonzero show_type overrides
	 * d.type, and every such item is cast to NewCategoryData. When notRefreshImage is true, a radio
	 * row that already shows the same item keeps its content and click listener.
	 */
	public static View staticGetView(ArrayList<GeneralBaseData> mDataList,
			int position, View convertView, Context mContext, boolean LogoOn,
			DisplayImageOptions album_options, Animation animationRight,
			boolean notRefreshImage) {
		// position must be a valid index into mDataList, or get throws.
		GeneralBaseData d = mDataList.get(position);
		// Screen width in pixels. It is used only to size second-level category logos at w / 5
		// square, so a 1080-pixel screen gives 216 × 216.
		int w = CommUtils.getScreenWidth();
		// A nonzero show_type wins over d.type, and the item is then cast to NewCategoryData
		// regardless of its type.
		if (d.show_type != 0) {
			/** 频道分类 */
			ClassifyHolder mClassifyHolder = null;
			// A recycled row is reused only if its tag is this holder class. A row left over from
			// another layout fails the instanceof test and a new layout is inflated. Every branch
			// below follows the same pattern.
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ClassifyHolder) {
					mClassifyHolder = (ClassifyHolder) object;
				}
			}
			if (mClassifyHolder == null) {
				mClassifyHolder = new ClassifyHolder();
				convertView = View.inflate(mContext, R.layout.item_classify,
						null);
				mClassifyHolder.headImage = (ImageView) convertView
						.findViewById(R.id.headImage);
				mClassifyHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				mClassifyHolder.title1 = (TextView) convertView
						.findViewById(R.id.subTitle);
				convertView.setTag(mClassifyHolder);
			}
			NewCategoryData mClassifyData = (NewCategoryData) d;
			// The logo URL is stored on the ImageView as its tag before the image load starts.
			mClassifyHolder.headImage.setTag(mClassifyData.logo);
			ImageLoader.getInstance().displayImage(mClassifyData.logo,
					mClassifyHolder.headImage, album_options);
			mClassifyHolder.title.setText(mClassifyData.name);
			mClassifyHolder.title1.setText(mClassifyData.intro);
		} else {
			// Type codes handled: 1 category, 2 radio, 3 programme, 4 DJ, 5 audio, 6 album, 7
			// chapter, 19 search header. Any other code returns convertView exactly as it was
			// passed in.
			switch (d.type) {
			case 1:
				CategoryData categoryData = (CategoryData)d;
				// parent_id must be non-null. The value "0" marks a top-level category, which gets
				// a plain heading row.
				if (categoryData.parent_id.equals("0")) {// 为顶级分类
					ClassifyTitleHolder titleHolder = null;
					if (convertView != null) {
						Object object = convertView.getTag();
						if (object != null && object instanceof ClassifyTitleHolder) {
							titleHolder = (ClassifyTitleHolder) object;
						}
					}
					if (titleHolder == null) {
						titleHolder = new ClassifyTitleHolder();
						convertView = View.inflate(mContext, R.layout.classify_mian_title,null);
						titleHolder.title = (TextView) convertView.findViewById(R.id.title);
						convertView.setTag(titleHolder);
					}
					titleHolder.title.setText(categoryData.name);
				} else {// 为二级分类
					if (LogoOn) {
						ClassifyContentHolder contentHolder = null;
						if (convertView != null) {
							Object object = convertView.getTag();
							if (object != null && object instanceof ClassifyContentHolder) {
								contentHolder = (ClassifyContentHolder) object;
							}
						}
						if (contentHolder == null) {
							contentHolder = new ClassifyContentHolder();
							convertView = View.inflate(mContext,R.layout.classify_mian_item, null);
							contentHolder.headImage = (ImageView) convertView.findViewById(R.id.logo);
							contentHolder.title = (TextView) convertView.findViewById(R.id.name);
							convertView.setTag(contentHolder);
						}
						// INVISIBLE rather than GONE keeps the logo's space, so names stay aligned
						// whether or not a logo exists.
						if (TextUtils.isEmpty(categoryData.logo)) {
							contentHolder.headImage.setVisibility(View.INVISIBLE);
						} else {
							contentHolder.headImage.setVisibility(View.VISIBLE);
							contentHolder.headImage.setTag(categoryData.logo);
							CommUtils.SetImage(contentHolder.headImage, categoryData.logo, w / 5, w / 5);
						}
						contentHolder.title.setText(categoryData.name);
					}else { 
						ClassifyContentHolder contentHolder = null;
						if (convertView != null) {
							Object object = convertView.getTag();
							if (object != null && object instanceof ClassifyContentHolder) {
								contentHolder = (ClassifyContentHolder) object;
							}
						}
						if (contentHolder == null) {
							contentHolder = new ClassifyContentHolder();
							convertView = View.inflate(mContext,R.layout.classify_mian_item, null);
							contentHolder.headImage = (ImageView) convertView.findViewById(R.id.logo);
							contentHolder.title = (TextView) convertView.findViewById(R.id.name);
							convertView.setTag(contentHolder);
						}
						if (TextUtils.isEmpty(categoryData.logo)) {
							contentHolder.headImage.setVisibility(View.INVISIBLE);
						} else {
							contentHolder.headImage.setVisibility(View.VISIBLE);
							contentHolder.headImage.setTag(categoryData.logo);
							// Uses the global album option from SolteTroApplication rather than
							// the album_options argument.
							ImageLoader.getInstance().displayImage(categoryData.logo,contentHolder.headImage,SolteTroApplication .getAlbumOption());
						}
						contentHolder.title.setText(categoryData.name);
					}
				}
				break;
			case 2:
				/** 电台 */
				RadioHolder mRadioHolder = null;
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof RadioHolder) {
						mRadioHolder = (RadioHolder) object;
					}
				}
				final RadioData radioData = (RadioData) d;
				if (mRadioHolder == null) {
					mRadioHolder = new RadioHolder();
					convertView = View
							.inflate(mContext, R.layout.item_radio_info,
									null);
					mRadioHolder.headImage = (ImageView) convertView
							.findViewById(R.id.headImage);
					mRadioHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					mRadioHolder.radio_wifi_info = (ImageView) convertView
							.findViewById(R.id.radio_wifi_info);
					mRadioHolder.time = (TextView) convertView
							.findViewById(R.id.time);
					mRadioHolder.dj = (TextView) convertView
							.findViewById(R.id.dj);
					mRadioHolder.playLayout = (RelativeLayout) convertView
							.findViewById(R.id.playLayout);
					mRadioHolder.dj_mark = (ImageView) convertView
							.findViewById(R.id.dj_mark);
					mRadioHolder.listened_mark = (ImageView) convertView
							.findViewById(R.id.listened_mark);
					mRadioHolder.listened_count = (TextView) convertView
							.findViewById(R.id.listened_count);
					convertView.setTag(mRadioHolder);
				}
				// The title colour is worked out on every call, even when notRefreshImage skips
				// the rest. This keeps the highlight on the playing station current. getPlayUrl
				// must not return null, since equals is called on it.
				int color = mContext.getResources().getColor(
						R.color.comm_list_title_text);
				final String curUrl = PlayManager.getInstance().getPlayUrl();
				if (curUrl.equals(radioData.url)) {
					color = mContext.getResources().getColor(R.color.tab_sel);
				}
				mRadioHolder.title.setTextColor(color);
				// The check compares references, not ids. With notRefreshImage true and the holder
				// still bound to this exact RadioData object, the image, texts and listener are
				// all left as they are. Otherwise, for example after scrolling to a different
				// station, the whole row is rebound.
				if (!notRefreshImage || mRadioHolder.boundData != radioData) {
					mRadioHolder.boundData = radioData;
					ImageLoader.getInstance().displayImage(radioData.logo,
							mRadioHolder.headImage,
							SolteTroApplication.getRadioOption());

					if (radioData.programList != null
							&& radioData.programList.size() > 0) {
						// Only the first entry in programList is shown.
						ProgramData proData = radioData.programList.get(0);
						// Both branches put the first programme's name into time. setText hides
						// both time and dj_mark when that name is blank.
						if (proData.start_time.length() <= 0) {
							setText(mRadioHolder.time, proData.name,
									mRadioHolder.dj_mark);
						} else {
							setText(mRadioHolder.time, proData.name,
									mRadioHolder.dj_mark);
						}
						// Each DJ name is prefixed by a space, so ["A", "B"] becomes " A B".
						// dj_mark is shared with the time call above, so its final visibility
						// follows the DJ text, which is set last.
						if (proData.dj != null) {
							String dj = "";
							for (int i = 0; i < proData.dj.size(); i++) {
								dj += " " + proData.dj.get(i).name;
							}
							setText(mRadioHolder.dj, dj, mRadioHolder.dj_mark);
						} else {
							setText(mRadioHolder.dj, "", mRadioHolder.dj_mark);
						}
					} else {
						// Without programmes the DJ line and its mark are hidden, and time shows a
						// fixed placeholder.
						setText(mRadioHolder.dj, "", mRadioHolder.dj_mark);
						mRadioHolder.time.setText("暂无节目信息");
					}

					// 加载wifi图片
					if (radioData.playUrlList != null
							&& radioData.playUrlList.size() > 0) {
						// Only the first play URL's fluency is read. Per the inline note, 1 to 3
						// map to three signal icons, and any other number falls back to the first
						// icon. An empty string skips the update, so the icon already in the
						// recycled view stays.
						String fluency = radioData.playUrlList.get(0).fluency;
						if (!"".equals(fluency)) {// fluency 流畅度等级 1差 2中 3优
							int flu = CommUtils.IntegerObject(fluency);
							switch (flu) {
							case 1:
								mRadioHolder.radio_wifi_info
										.setImageResource(R.drawable.radio_list_wifi_s1);
								break;
							case 2:
								mRadioHolder.radio_wifi_info
										.setImageResource(R.drawable.radio_list_wifi_s2);
								break;
							case 3:
								mRadioHolder.radio_wifi_info
										.setImageResource(R.drawable.radio_list_wifi_s3);
								break;
							default:
								mRadioHolder.radio_wifi_info
										.setImageResource(R.drawable.radio_list_wifi_s1);
								break;
							}
						}
					}
					// 加载收听数
					if (TextUtils.isEmpty(radioData.listened_count)
							|| radioData.listened_count.equals("0")) {
						mRadioHolder.listened_mark.setVisibility(View.GONE);
						mRadioHolder.listened_count.setText("");
					} else {
						mRadioHolder.listened_mark.setVisibility(View.VISIBLE);
						mRadioHolder.listened_count
								.setText(radioData.listened_count);
					}

					// With logging on, the title becomes multi-line and lists the station name,
					// then each play URL with its fluency, one per line.
					if (LogUtils.LOG_ON) {
						String text = radioData.name + "\n";
						for (int i = 0; i < radioData.playUrlList.size(); i++) {
							text += radioData.playUrlList.get(i).url + "\n"
									+ "流畅度:"
									+ radioData.playUrlList.get(i).fluency
									+ "\n";
						}
						mRadioHolder.title.setSingleLine(false);
						mRadioHolder.title.setText(text);
					} else {
						CommUtils.autoAdjustSetText(mRadioHolder.title,
								radioData.name, 0);
					}
					mRadioHolder.playLayout
							.setContentDescription("点击播放电台"
									+ radioData.name);
					// A new listener is set only when the row is rebound. It captures this row's
					// position and radioData.
					mRadioHolder.playLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Ignores taps that ClickUtils counts as a fast double click.
									// Otherwise it starts playback of a one-item RadioListData at
									// index 0, then uploads the click statistic.
									if (!ClickUtils.isFastDoubleClick()) {
										if (radioData != null) {
											RadioListData r = new RadioListData();
											r.mList.add(radioData);
											ActivityUtils.startPlayActivity(
													mContext, r, 0, v, true);
											// 上传点击统计
											UploadgetCTR uploadgetcrt = new UploadgetCTR();
											// whereComeFrom must be non-null. Example:
											// whereComeFrom "HOME" at position 3 gives loc
											// "HOME_3" and tid "HOME". An empty value gives "LB_3"
											// and "LB".
											if (radioData.whereComeFrom.length() > 0) {
												uploadgetcrt.loc = radioData.whereComeFrom +
														"_"+ CommUtils.StringObject(position);
											} else {
												uploadgetcrt.loc = "LB_"+ CommUtils.StringObject(position);
											}
											// The id is read from the list at click time through
											// the captured list and position.
											uploadgetcrt.rid = mDataList.get(position).id;
											uploadgetcrt.rtp = "radio";
											if (radioData.whereComeFrom.length() > 0) {
												uploadgetcrt.tid = radioData.whereComeFrom;
											} else {
												uploadgetcrt.tid = "LB";
											}
											// The cast requires mContext to be a
											// BaseFragmentActivity. Otherwise the click throws
											// ClassCastException.
											GetCtr mPage = new GetCtr(uploadgetcrt,
													(BaseFragmentActivity) mContext);
											mPage.refresh(uploadgetcrt);
										}
									}
								}
							});
				}
				break;
			case 4:{
				/** DJ */
				DjHolder mDjHolder = null;
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof DjHolder) {
						mDjHolder = (DjHolder) object;
					}
				}
				if (mDjHolder == null) {
					mDjHolder = new DjHolder();
					convertView = View.inflate(mContext,
							R.layout.search_listitem_item_dj, null);
					mDjHolder.clickLayout = (RelativeLayout) convertView
							.findViewById(R.id.clickLayout);
					mDjHolder.headImage = (ImageView) convertView
							.findViewById(R.id.iv_default_dj_photo);
					mDjHolder.listened_mark = (ImageView) convertView
							.findViewById(R.id.listened_mark);
					mDjHolder.title = (TextView) convertView
							.findViewById(R.id.tv_dj_name);
					mDjHolder.listened_count = (TextView) convertView
							.findViewById(R.id.listened_count);
					mDjHolder.title1 = (TextView) convertView
							.findViewById(R.id.tv_dj_introduction);
					convertView.setTag(mDjHolder);
				}
				

				final DjData djData = (DjData) d;
				mDjHolder.headImage.setTag(djData.logo);
				CommUtils.SetImage(mDjHolder.headImage, djData.logo, 2);
				mDjHolder.title.setText(djData.name);
				mDjHolder.title1.setText(djData.intro);
				// getCount formats the raw count. The row hides the mark and the number when the
				// formatted result is empty or "0".
				if (CommUtils.getCount(djData.listened_count).equals("")
						|| CommUtils.getCount(djData.listened_count).equals(
								"0")) {
					mDjHolder.listened_mark.setVisibility(View.GONE);
					mDjHolder.listened_count.setVisibility(View.GONE);
				} else {
					mDjHolder.listened_mark.setVisibility(View.VISIBLE);
					mDjHolder.listened_count.setVisibility(View.VISIBLE);
					mDjHolder.listened_count.setText(CommUtils
							.getCount(djData.listened_count));
				}

				// Appends the djData object itself, so the description holds its toString() output
				// rather than a name.
				mDjHolder.clickLayout.setContentDescription("点击进入DJ"
						+ djData + "详情页");
				// Unlike radio rows, this listener is replaced on every bind and has no
				// double-click guard. It uploads loc "SS_" plus the position with tid "SS", then
				// hands the tap to djData.onClick.
				mDjHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										UploadgetCTR uploadgetcrt = new UploadgetCTR();
										uploadgetcrt.loc = "SS_" + position;
										uploadgetcrt.rid = djData.id;
										uploadgetcrt.rtp = "dj";
										uploadgetcrt.tid = "SS";
										GetCtr mPage = new GetCtr(uploadgetcrt,
												(BaseFragmentActivity) mContext);
										mPage.refresh(uploadgetcrt);
										djData.onClick(v);
									}
								});
				}
				break;
			case 5:{
				/** Aod */
				AodHolder mAodHolder = null;
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof AodHolder) {
						mAodHolder = (AodHolder) object;
					}
				}
				if (mAodHolder == null) {
					mAodHolder = new AodHolder();
					convertView = View.inflate(mContext, R.layout.item_aod,
							null);
					mAodHolder.headImage = (ImageView) convertView
							.findViewById(R.id.headImage);
					mAodHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					mAodHolder.title1 = (TextView) convertView
							.findViewById(R.id.title1);
					convertView.setTag(mAodHolder);
				}
				// Audio rows bind only the image, name and intro, and attach no listener.
				AodData aodData = (AodData) d;
				mAodHolder.headImage.setTag(aodData.logo);
				CommUtils.SetImage(mAodHolder.headImage, aodData.logo, 0);
				mAodHolder.title.setText(aodData.name);
				mAodHolder.title1.setText(aodData.intro);
			}
				break;
			case 6:{
				/** Album */
				AlbumHolder mAlbumHolder = null;
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof AlbumHolder) {
						mAlbumHolder = (AlbumHolder) object;
					}
				}
				if (mAlbumHolder == null) {
					mAlbumHolder = new AlbumHolder();
					convertView = View.inflate(mContext,
							R.layout.item_album_class, null);
					mAlbumHolder.clickLayout1 = (LinearLayout) convertView
							.findViewById(R.id.clickLayout1);
					mAlbumHolder.headImage = (ImageView) convertView
							.findViewById(R.id.headImage);
					mAlbumHolder.listened_mark = (ImageView) convertView
							.findViewById(R.id.listened_mark);
					mAlbumHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					mAlbumHolder.subtitle = (TextView) convertView
							.findViewById(R.id.subTitle);
					mAlbumHolder.listened_count = (TextView) convertView
							.findViewById(R.id.listened_count);
					convertView.setTag(mAlbumHolder);
				}
				// Album rows set a content description on clickLayout1 but no click listener.
				final AlbumData albumData = (AlbumData) d;				
				mAlbumHolder.headImage.setTag(albumData.logo);
				ImageLoader.getInstance().displayImage(albumData.logo,
						mAlbumHolder.headImage, album_options);

				mAlbumHolder.title.setText(albumData.name);
				mAlbumHolder.subtitle.setText(albumData.intro);
				if (CommUtils.getCount(albumData.listened_count).equals("")
						|| CommUtils.getCount(albumData.listened_count).equals(
								"0")) {
					mAlbumHolder.listened_mark.setVisibility(View.GONE);
					mAlbumHolder.listened_count.setVisibility(View.GONE);
				} else {
					mAlbumHolder.listened_mark.setVisibility(View.VISIBLE);
					mAlbumHolder.listened_count.setVisibility(View.VISIBLE);
					mAlbumHolder.listened_count.setText(CommUtils
							.getCount(albumData.listened_count));
				}
				mAlbumHolder.clickLayout1.setContentDescription("点击进入专辑:"
						+ albumData.name);
			}
				break;
			case 7:{
				/** Chapters */
				CharacterHolder mCharacterHolder = null;
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof CharacterHolder) {
						mCharacterHolder = (CharacterHolder) object;
					}
				}
				if (mCharacterHolder == null) {
					mCharacterHolder = new CharacterHolder();
					convertView = View.inflate(mContext,
							R.layout.item_chapters, null);
					mCharacterHolder.clickLayout1 = (LinearLayout) convertView
							.findViewById(R.id.clickLayout1);
					mCharacterHolder.headImage = (ImageView) convertView
							.findViewById(R.id.headImage);
					mCharacterHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					mCharacterHolder.subtitle = (TextView) convertView
							.findViewById(R.id.subTitle);
					convertView.setTag(mCharacterHolder);
					convertView.setTag(mCharacterHolder);
				}
				int color1 = mContext.getResources().getColor(
						R.color.comm_list_title_text);
				final ChaptersData chaptersData = (ChaptersData) d;
				// Same highlight rule as radio rows: the chapter title takes the selected colour
				// when its url equals the current play URL.
				final String curUrl1 = PlayManager.getInstance().getPlayUrl();
				if (curUrl1.equals(chaptersData.url)) {
					color1 = mContext.getResources().getColor(R.color.tab_sel);
				}
				mCharacterHolder.title.setTextColor(color1);
				mCharacterHolder.title.setText(chaptersData.name);
				// With an album attached, the subtitle and image come from the album. Without one,
				// ImageLoader is given an empty URI for the image and the chapter's own intro
				// fills the subtitle.
				if (chaptersData.album != null) {
					mCharacterHolder.subtitle
							.setText(chaptersData.album.name);
					ImageLoader.getInstance().displayImage(
							chaptersData.album.logo,
							mCharacterHolder.headImage, album_options);
				} else {
					ImageLoader.getInstance().displayImage("",
							mCharacterHolder.headImage, album_options);
					mCharacterHolder.subtitle.setText(chaptersData.intro);
				}
				mCharacterHolder.clickLayout1
						.setContentDescription("点击播放章节:"
								+ chaptersData.name);
			}
				break;
			case 3:{
				/** Programme */
				ProgrammeHolder mProgrammeHolder = null;
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof ProgrammeHolder) {
						mProgrammeHolder = (ProgrammeHolder) object;
					}
				}
				if (mProgrammeHolder == null) {
					mProgrammeHolder = new ProgrammeHolder();
					convertView = View.inflate(mContext,
							R.layout.item_programme, null);
					mProgrammeHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					mProgrammeHolder.title2 = (TextView) convertView
							.findViewById(R.id.title2);
					mProgrammeHolder.DJname = (TextView) convertView
							.findViewById(R.id.DJname);
					convertView.setTag(mProgrammeHolder);
				}
				ProgramData programData = (ProgramData) d;
				mProgrammeHolder.title.setText(programData.name);
				// An empty start_time hides title2, but its text is still set, to "-" plus
				// end_time.
				if (programData.start_time.length() <= 0) {
					mProgrammeHolder.title2.setVisibility(View.GONE);
				}
				mProgrammeHolder.title2.setText(programData.start_time + "-"+ programData.end_time);
				String tempname = "主持DJ：";
				// dj must be non-null. Each name is followed by a space, so ["A", "B"] gives the
				// prefix plus "A B ". An empty list appends a fixed placeholder instead.
				for (int i = 0; i < programData.dj.size(); i++) {
					tempname += programData.dj.get(i).name + " ";
				}
				if (programData.dj.size() <= 0) {
					tempname += "暂无DJ";
				}
				mProgrammeHolder.DJname.setText(tempname);
			}
				break;
			case 19:{
				/** SearchAllHeaderData */
				SearchAllHeaderHolder mSearchAllHeaderHolder = null;
				if(convertView!=null){
					Object object = convertView.getTag();
					if(object != null&&object instanceof SearchAllHeaderHolder){
						mSearchAllHeaderHolder = (SearchAllHeaderHolder)object;
					}
				}
				if(mSearchAllHeaderHolder==null){
					mSearchAllHeaderHolder  = new SearchAllHeaderHolder();
					convertView = View.inflate(mContext, R.layout.item_search_all_title, null);
					mSearchAllHeaderHolder.title = (TextView) convertView.findViewById(R.id.title);
					mSearchAllHeaderHolder.titleall = (TextView) convertView.findViewById(R.id.titleall);
					mSearchAllHeaderHolder.gotodetil = (ImageView) convertView.findViewById(R.id.gotodetil);
					convertView.setTag(mSearchAllHeaderHolder);
				}
				final SearchAllHeaderData chaptersData = (SearchAllHeaderData) d;
				String whichPress = chaptersData.name;
				// At 10 or more results the count gets a "+" suffix, so a name N with 12 results
				// shows "N(12+)" and with 3 shows "N(3)". A name equal to one fixed label is shown
				// under a different fixed label.
				if(chaptersData.HowManyPigs >= 10){
					if(whichPress.equals("主持人")){
						mSearchAllHeaderHolder.title.setText("主播"+"("+chaptersData.HowManyPigs+"+"+")");
					}
					else{
						mSearchAllHeaderHolder.title.setText(chaptersData.name+"("+chaptersData.HowManyPigs+"+"+")");

					}
				}
				else{
					if(whichPress.equals("主持人")){
						mSearchAllHeaderHolder.title.setText("主播"+"("+chaptersData.HowManyPigs+")");
					}
					else{
						mSearchAllHeaderHolder.title.setText(chaptersData.name+"("+chaptersData.HowManyPigs+")");
					}
				}
				// The second text is always the same fixed label. gotodetil is found, but nothing
				// is bound to it here.
				mSearchAllHeaderHolder.titleall.setText("全部");
				
			}
				break;
			default:
				break;
			}
		}
		// Either the reused row or the freshly inflated one, whichever the chosen branch ended
		// with.
		return convertView;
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
		// The position doubles as the id, so ids are not stable across changes to the data.
		return position;
	}

	/**
	 * DJ row views. clickLayout is the tap target that carries the statistics listener.
	 */
	static class DjHolder {
		TextView title1;
		TextView title;
		TextView listened_count;
		ImageView headImage;
		ImageView listened_mark;
		RelativeLayout clickLayout;
	}

	static class AodHolder {
		ImageView headImage;
		TextView title;
		TextView title1;
	}

	static class AlbumHolder {
		ImageView headImage;
		TextView title;
		TextView subtitle;
		TextView listened_count;
		ImageView listened_mark;
		LinearLayout clickLayout1;
	}

	/**
	 * Used for chapter rows (type 7). Only headImage, title, subtitle and clickLayout1 are filled
	 * in by staticGetView.
	 */
	static class CharacterHolder {
		ImageView headImage;
		TextView title;
		TextView title1;
		TextView title2;
		public TextView subtitle;
		public LinearLayout clickLayout1;

	}

	/**
	 * Radio row views. boundData holds the RadioData last fully bound to the row, which the
	 * reference check in staticGetView compares against.
	 */
	static class RadioHolder {
		TextView title;
		ImageView headImage;
		ImageView radio_wifi_info;
		TextView time;
		TextView dj;
		RelativeLayout playLayout;
		ImageView dj_mark;
		ImageView listened_mark;
		TextView listened_count;
		RadioData boundData;
	}

	/**
	 * Programme rows fill title, title2 and DJname only.
	 */
	static class ProgrammeHolder {
		TextView title;
		TextView title1;
		TextView title2;
		TextView DJname;
		ImageView headImage;
	}
	
	/**
	 * Search-section header views.
	 */
	static class SearchAllHeaderHolder {
		TextView title;
		TextView titleall;
		ImageView gotodetil;
	}

	/**
	 * Shows tv and the given mark together when str has any non-whitespace content, and hides both
	 * otherwise. Hiding leaves the old text in place. str must not be null, because trim is called
	 * on it.
	 */
	private static void setText(TextView tv, String str, ImageView dj_mark1) {
		if (!str.trim().equals("")) {
			tv.setVisibility(View.VISIBLE);
			dj_mark1.setVisibility(View.VISIBLE);
			tv.setText(str);
		} else {
			dj_mark1.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}
	}

}
