/*
 * Binds downloaded files and folders to list rows. Each FileUtils.FileData becomes a row with a
 * title stripped of its extension, a size in megabytes or a folder file count, icons, a checkbox
 * in edit mode, and a highlight when it is the item now playing. getView reads
 * DownLoadRecordManager and PlayManager on every bind, so rows show the state of those singletons
 * only when the list is redrawn. The edit flag, the list and the logo string are set from outside
 * and take effect on the next bind; the list is held by reference.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.PlayManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class DownLond_Adapter1 extends BaseAdapter {
	private ArrayList<FileUtils.FileData> downloadFileList = new ArrayList<FileUtils.FileData>();
	
	private Context mContext;
	private boolean isOperate = false;

	private LayoutInflater inflater;
	
	/**
	 * When non-empty, every row hides its head layout and loads no album image; it is empty by
	 * default, so album logos show.
	 */
	private String logo = "";
	 
	public DownLond_Adapter1(Context context, ArrayList<FileUtils.FileData> downloadFileList) {
		mContext = context;
		this.downloadFileList = downloadFileList;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setLogo(String logo)
	{
		this.logo = logo;
	}
	
	public int getCount() {
		return downloadFileList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}
	@SuppressLint("UseValueOf")
	public View getView(final int position, View convertView, ViewGroup arg2) {

		ViewHolder mHolder;
		FileUtils.FileData data = downloadFileList.get(position);
		// A row is inflated only when no recycled view is offered. Its child views are looked up
		// once and cached in a ViewHolder tag, which the else branch reads back.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.download_adapter_child1, null);
			
			mHolder.size_tView = (TextView) convertView.findViewById(R.id.file_size);
			mHolder.count = (TextView) convertView.findViewById(R.id.count);
			mHolder.title_tView = (TextView) convertView.findViewById(R.id.file_title);
			mHolder.iView = (ImageView) convertView.findViewById(R.id.select_button);
			mHolder.fileOrFolder = (ImageView) convertView.findViewById(R.id.file_or_folder);
			mHolder.headlayout = (RelativeLayout) convertView.findViewById(R.id.headlayout);
			mHolder.have_upData = (ImageView) convertView.findViewById(R.id.have_upData);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.iView.setTag(new Integer(position));

		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The checkbox shows only in edit mode, but its checked or unchecked image follows
		// mIsDelete in both modes.
		if (isOperate) {
			mHolder.title_tView.setContentDescription("点击选中," + getDeleteExtraName(data.fileName));
			mHolder.iView.setVisibility(View.VISIBLE);
		} else {
			mHolder.iView.setVisibility(View.GONE);
		}

		if (data.mIsDelete) {
			CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_checked);
		} else {
			CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_unchecked);
		}

		// Converts bytes to megabytes: a length of 5242880 gives 5.0, printed later as "5.00M".
		double size = data.length / 1024.00 / 1024.00;
		
		// A set logo hides the per-row head image. Otherwise each row that is not the back entry
		// loads its album logo; this local logo shadows the field and stays null when there is no
		// album message or its logo is empty.
		if (!logo.equals(""))
		{
			mHolder.headlayout.setVisibility(View.GONE);
		}
		else
		{
			if (!data.isBackPath)
			{
				AlbumMessageData albumMsg = AlbumMessageData.getMessage(data.filePath);
				String logo = null;
				if (albumMsg != null && !albumMsg.logo.equals(""))
				{
					logo = albumMsg.logo;
				}
				mHolder.headlayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(logo, mHolder.fileOrFolder, SolteTroApplication.getAlbumRoundOption(mContext));
			}
		}
		// Files show their size, folders show their file count, and the back entry shows the last
		// segment of its path instead.
		if (!data.isPath) {
			mHolder.title_tView.setContentDescription("点击播放," + getDeleteExtraName(data.fileName));
			mHolder.size_tView.setText(String.format("%.2f", size) + "M");
			CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_file);
		} else {
			mHolder.title_tView.setContentDescription("点击进入," + getDeleteExtraName(data.fileName) + "下载列表");
			if (data.isBackPath) {
				// For "/a/b/music" with separator "/", lastIndexOf gives 4, so the text becomes
				// "music".
				mHolder.size_tView.setText(data.filePath.substring(data.filePath.lastIndexOf(File.separator)+File.separator.length()));
			} else {
				mHolder.size_tView.setText(data.fileCount + " 个文件");
			}
			CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_folder);
		}

		mHolder.size_tView.setContentDescription("\u00A0");
		// The back entry replaces the folder icon set above and never shows a checkbox, even in
		// edit mode, so this block must stay after the isPath branch.
		if (data.isBackPath) {
			CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_back);
			mHolder.iView.setVisibility(View.GONE);
		}

		if (DownLoadRecordManager.getInstance().isPlay(data.filePath)) {
			mHolder.have_upData.setVisibility(View.VISIBLE);
		} else {
			mHolder.have_upData.setVisibility(View.GONE);
		}

		// The title is highlighted only when the current playback is an AodData whose url equals
		// this file's path. Any other playback, or none, gives the normal colour.
		PlayManager pm = PlayManager.getInstance();
		GeneralBaseData playDate = pm.getCurPlayData();
		if (playDate instanceof AodData) {
			AodData bean = (AodData) playDate;
			if (bean.url.equals(data.filePath)) {
				mHolder.title_tView.setTextColor(mContext.getResources().getColor(R.color.radio_check_text_color));
			} else {
				mHolder.title_tView.setTextColor(mContext.getResources().getColor(R.color.comm_list_title_text));
			}
		} else {
			mHolder.title_tView.setTextColor(mContext.getResources().getColor(R.color.comm_list_title_text));
		}
		// The count badge appears only when the album is flagged for display and its count is
		// above zero.
		if (DownLoadRecordManager.getInstance().isAlbumShow(data.filePath)) {
			int count = DownLoadRecordManager.getInstance().getAlbumCount(data.filePath);
			if (count > 0) {
 				mHolder.count.setText(count+"");
				mHolder.count.setVisibility(View.VISIBLE);
			} else {
				mHolder.count.setVisibility(View.GONE);
			}

		} else {
			mHolder.count.setVisibility(View.GONE);
		}
		mHolder.title_tView.setText(getDeleteExtraName(data.fileName));
		if (data.isBackPlay) {
			String fileName = getDeleteExtraName(data.fileName);
			mHolder.title_tView.setText(getBackPlayName(fileName));
			mHolder.size_tView.setText(getBackPlayTime(fileName) + "　　" + String.format("%.2f", size) + "M");
		}
		// These descriptions replace the ones set earlier in this method, so in edit mode the
		// title always announces select or deselect.
		if(isOperate){
			if (data.mIsDelete) {
				mHolder.title_tView.setContentDescription("点击取消选中"+getDeleteExtraName(data.fileName));
			} else {
				mHolder.title_tView.setContentDescription("点击选中"+getDeleteExtraName(data.fileName));
			}
		}
		
		return convertView;
	}

	/**
	 * Child views of one row, cached on the row through setTag so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView    have_upData;
		TextView 	 count;
		TextView     size_tView;
		TextView 	 title_tView;
		TextView 	 length_tView;
		ImageButton  iButton;
		ImageView 	 iView;
		ImageView 	 fileOrFolder;
		RelativeLayout headlayout;
	}
	
	/**
	 * Changes only the flag; rows already drawn keep their look until they are bound again.
	 */
	public void setIsEdite(boolean isOperate) {
		this.isOperate = isOperate;
	}

	public void  setDownloadFileList(ArrayList<FileUtils.FileData> pDownloadFileList){
		downloadFileList = pDownloadFileList;
	}
	public ArrayList<FileUtils.FileData> getDownloadFileList(){
		return downloadFileList;
	}
	
	/**
	 * Drops everything from the last dot: "song.mp3" gives "song". With no dot, lastIndexOf
	 * returns -1, substring throws, the exception is caught and the name comes back unchanged.
	 */
	private String getDeleteExtraName(String fileName) {

		try {
			fileName = fileName.substring(0, fileName.lastIndexOf("."));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;

	}
	
	/**
	 * Returns the text before the first underscore. The name needs one, because an index of -1
	 * makes substring throw.
	 */
	private String getBackPlayName(String fileName) {

		int pos = fileName.indexOf("_");
		String name = fileName.substring(0, pos);

		return name;

	}
	
	/**
	 * Returns the text after the first underscore with each & turned into a colon, so "news_10&30"
	 * gives "10:30". With no underscore, pos + 1 is 0 and the whole name comes back.
	 */
	private String getBackPlayTime(String fileName) {

		int pos = fileName.indexOf("_");
		
		return fileName.substring(pos + 1, fileName.length()).replace("&", ":");
		
	}

}
