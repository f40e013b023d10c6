/*
 * Describes one recorded audio file in the application's audio folder, with its format and
 * playback-position fields. It implements the local-file operations: full path, display name, a
 * selection flag for deletion, and deleting itself. Both equals and getKey identify a record by
 * playbackPath when that is set and by fileName otherwise.
 */
package InternetRadio.all.bean;

import InternetRadio.all.lib.SolteTroApplication;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.LocalFileUtils;
import cn.soltetro.utils.LogUtils;

import java.io.File;

public class RecordItemBean extends GeneralBaseData implements LocalFileUtils{

	private static final long serialVersionUID = 1L;

	// 文件路径
	public String fileName = "";

	// 文件大小
	public int size = 0;

	// 播放路径
	public String playbackPath = "";
	
	public int durationSec;//时长
	private boolean mIsDel;//是否选中删除
	public String durationSeconds;
	public String timestamp;
	public String startTime;
	public String channelID,showName,showEnName;
	public String nChannels,nSamplesPerSec,wBitsPerSample,wFormatTag,nAvgBytesPerSec,nBlockAlign;
	public String cbSize,chineseName,encoudOptPara;
	
	public int nChannels_decoder;
	public int errorFormat;
	public int haveTimeStamp;//时间码是否已合成
	public int AudioMode;//音频模式
	public int mp3CurTime;//当前播放的时间
	public int aacCurTime;//aac 当前播放的时间
	public int raCurTime;//ra 当前播放的时间
	public int standardWmaTime;//wma标准播放时间
	public int aacSample_Index;
	public int mp3Mtaint;//mp3 的Mtaint
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		// Only another RecordItemBean can be equal. When this bean's playbackPath is empty its
		// fileName is compared instead, even if the other bean has a playbackPath.
		if (o instanceof RecordItemBean) {
			if (! TextUtils.isEmpty(playbackPath)){
				RecordItemBean dData = (RecordItemBean)o;
				LogUtils.x("playbackPath " + playbackPath + " d.playbackPath =" + dData.playbackPath);
				isEquals = playbackPath.equals(dData.playbackPath);
			}else{			
				RecordItemBean dData = (RecordItemBean)o;
				isEquals = fileName.equals(dData.fileName);
			}
		}
		return isEquals;
	}

	@Override
	public String getKey() {
		// Example: with playbackPath empty and fileName "a.mp3", the key is "record_a.mp3".
		return (! TextUtils.isEmpty(playbackPath)) ? "record_" + playbackPath : "record_" + fileName;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public String getPath() {
		return SolteTroApplication.gFileFolderAudio + "/" + fileName;
	}

	@Override
	public String getName() {
		String name = "";
		if (TextUtils.isEmpty(fileName)){
			
		}else{
			// Keeps the text after the last separator, so "dir/show.mp3" gives "show.mp3"; an
			// empty fileName gives an empty name.
			String str [] = fileName.split(File.separator);
			name = str[str.length - 1];
		}
		return name;
	}

	@Override
	public void setIsDelete(boolean isDel) {
		mIsDel = isDel;
		
	}

	@Override
	public boolean getIsDelete() {
		return mIsDel;
	}
	
	@Override
	public void delMySelf(){
		File f = new File(getPath());
		// The ".info" companion file is removed only when the audio file itself was present.
		if (f.exists()){
			f.delete();
			File fl = new File(getPath() + ".info");
			if (fl.exists()){
				fl.delete();
			}
		}
	}
}
