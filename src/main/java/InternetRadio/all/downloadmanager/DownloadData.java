/*
 * Represents one queued download and runs it on a worker thread, reporting progress to a UI
 * Handler with messages whose what codes are the MsgWhat constants. start() launches a thread that
 * calls startDownload (a ranged HTTP fetch into a ".tmp" file, renamed to savePath once curSize
 * reaches fileSize) or, for type 2, startDownloadPlayBack (reads an m3u8 playlist and appends each
 * segment to the temp file). Failed tries are repeated after one-second pauses, up to MAXCOUNT
 * times. stop() and stopAndDel() only clear isRunning, and the thread notices this through
 * going(). The worker field marks which thread owns the entry, so a thread replaced by a later
 * start() stops changing isRunning.
 */
package InternetRadio.all.downloadmanager;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.R;
import InternetRadio.all.bean.SolteTro_M3u8List;
import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.SolteTroConfig;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.HttpProtocolThread;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlaybackEngine;
import cn.soltetro.utils.ToDownloadData;

import com.weibo.android.ui.BASE64Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Vector;

/** 
 * 文件下载项数据结构
 */
@SuppressLint("UseValueOf") 
public class DownloadData extends BaseData
{
	private static final long serialVersionUID = 1L;
	/**
	 * Copy chunk for playlist segments: 40 KiB, that is 40960 bytes.
	 */
	private static final int PLAYBACKLENGTH = 1024*40;
	/**
	 * For plain downloads, the bytes already written, which is also the Range offset of the next
	 * request; for type 2, the number of segments finished, which is also the index the next try
	 * starts from.
	 */
	public int curSize = 0;
	/**
	 * Expected total in the same unit as curSize; while it is 0, isDownloadComplete stays false.
	 */
	public int fileSize = 0;
	public String showSize = "";
    /**
     * Final target path; the temp file is this path plus ".tmp" for both download kinds.
     */
    private String savePath = "";
    public String saveFloder = "";
    /**
     * Set by start(), cleared by stop(), stopAndDel() or by the owning thread when it finishes;
     * workers read it through going().
     */
    private boolean isRunning = false;
    /** The thread downloading this entry; a stopped one that is still winding down no longer is. */
    private transient volatile Thread worker;
    /**
     * Target of type 2 downloads; on completion "_" plus the total seconds is appended, and
     * setNotify parses it back as the duration.
     */
    private String saveAACPath = "";
    public boolean mIsDelete;
    //可执行下载
    public static final int MsgWhatStart = 1000;
    
    /**
     * Progress message; sendMsg2UI puts curSize in arg1 and this entry's index in arg2, so the
     * total passed as arg2 does not reach the handler.
     */
    public static final int MsgWhatDownloadInfo = 1002;
    public static final int MsgWhatCompleted = 1001;
    public static final int MsgWhatFailed = 1003;
    //人为停止下载
    public static final int MsgWhatStoped = 1004;
    //网络问题,获取文件长度失败
    public static final int MsgWhatGetFileLengthFailed = 1005;
    
    public static final int MsgWhatNOSpage = 1006;
    
    /**
     * Set when stopAndDel() is called on a running entry, so the worker deletes the temp file as
     * it exits.
     */
    private boolean isStopAndDelete;
    DownloadData param = null;
    /**
     * 点播类型0;专辑类型1;回听类型2
     */
    public int type = -1;
    /**
     * True from construction; set to false when the retry limit is reached.
     */
    private boolean isWaiting = true;
    /**
     * Sent as arg2 of every UI message so the handler can tell which entry it concerns.
     */
    public int index = -1;

    public void setIsWaiting(boolean isWaiting) {
		this.isWaiting = isWaiting;
	}
    public boolean getIsWaiting(){
    	return isWaiting;
    }


    public boolean running()
    {
        return isRunning;
    }

    /**
     * 是否下载完毕
     */
    public boolean isDownloadComplete()
    {
    	// The fileSize > 0 test keeps a fresh entry with both counters at 0 from counting as
    	// complete.
    	return fileSize > 0 && curSize >= fileSize;
    }
    
    /**
     * 获取保存路径
     */
    public String getSavePath()
    {
    	return savePath;
    }
    
    public String getSaveAACPath(){
    	return saveAACPath;
    }
    
	/**
	 * 获取临时保存路径
	 * 
	 */
	private String getSaveTempPath()
	{
		return getSavePath()+".tmp";
	}
	/**
	 * 保存临时文件到目标路径
	 * 
	 * @param newFileName
	 * @return
	 */
	private boolean renameToDownloadComplete(String newFileName)
	{
		File tmp = new File(getSaveTempPath());
		File newFile = new File(newFileName);
		// renameTo returns false if the move fails; the result is only logged here.
		boolean ret = tmp.renameTo(newFile);
		LogUtils.DebugLog("DownloadData renameToDownloadComplete tmp: "
				+ getSaveTempPath());
		LogUtils.DebugLog("DownloadData renameToDownloadComplete savePath: "
				+ savePath);
		LogUtils.DebugLog("DownloadData renameToDownloadComplete ret: " + ret);
		return ret;
	}

    /**
     * With the data already complete, this reports completion and records the path without
     * starting a thread; otherwise it starts a worker only when none is running, so a second call
     * while running does nothing. The type of param, not of this entry, picks the download method.
     */
    public void start(final Handler handler, final DownloadData param, final PlaybackEngine backEngine)
    {
    	if ( isDownloadComplete() ){
        	sendMsg2UI(handler, param, MsgWhatCompleted, curSize, fileSize);
        	if(param.type == 2){
        		DownLoadRecordManager.getInstance().add(saveAACPath);
        	}else{
        		DownLoadRecordManager.getInstance().add(savePath);
        	}
           
        }
        else if ( !isRunning )
        {
        	// Each start gets the full MAXCOUNT retries again.
        	recount = 0;
            isRunning = true;
            // The new thread joins the previous one first, so a stopped thread still closing or
            // truncating the temp file finishes before the new one writes to it.
            final Thread prev = worker;
            worker = new Thread()
            {
                public void run()
                {
                    try { if ( prev != null ) prev.join(); } catch (InterruptedException e) { }
                    CommUtils.setThreadPriorityLow();
                    
                    // A later start() replaces worker, which ends this loop after the current try.
                    while( worker == this )
                    {
                    	int ret = -1;
                    	if(param.type == 2){
                    		ret = startDownloadPlayBack(handler, param, backEngine);
                    	}else{
                    		ret = startDownload(handler, param);
                    	}
                    	
                    	
                    	// Both methods return 0 on success or after a stop, -1 when no length was
                    	// obtained and -2 on an error while still wanted; only the negative codes
                    	// lead to another try.
                    	if ( ret >= 0 || isDownloadComplete() )
                    	{
                    		break;
                    	}
                    	// a failed try may leave isRunning false: set it again, so that a stop during the wait ends the retries
                    	if ( worker == this ) isRunning = true;
                    	try
                    	{
							// The interrupt is only printed and the loop carries on.
							Thread.sleep(1000);
						}
                    	catch (InterruptedException e)
						{
							e.printStackTrace();
						}
                    		
                    	recount++;
                    	// With MAXCOUNT 40 this gives up after about 40 seconds of pauses plus the
                    	// time of the tries.
                    	if ( recount >= MAXCOUNT )
                    	{
                    		// gives up: paused, so the queue goes on with the next entry
                    		isRunning = false;
                    		isWaiting = false;
                    		sendMsg2UI(handler, param, MsgWhatStoped, 0, 0);
                    		break;
                    	}
                    	else if ( !isRunning && worker == this )
                    	{
                    		sendMsg2UI(handler, param, MsgWhatStoped, 0, 0);
                    		if ( isStopAndDelete ) FileUtils.deleteFileOrPath(getSaveTempPath());
                    		break;
                    	}
                    }
                }
            };
            worker.start();
        }
    }
    private static final int MAXCOUNT = 40;
    private int recount = 0;
    /** Not stopped, and no later start() has taken this entry over from the current thread. */
    private boolean going()
    {
        return isRunning && worker == Thread.currentThread();
    }
    /**
     * The worker sees the cleared flag at its next going() check: in startDownload between reads,
     * in the playlist loop before each segment, so a segment in flight is still finished.
     */
    public void stop()
    {
    	
        if ( isRunning )
        {
            isRunning = false;
        }
    }
    
    /**
     * When running, deletion is left to the worker as it exits; when idle, the temp file is
     * removed at once. The finished file at savePath is never touched here.
     */
    public void stopAndDel()
    {
        if ( isRunning )
        {
            isRunning = false;
            isStopAndDelete = true;
        }
        else
        {
        	FileUtils.deleteFileOrPath(getSaveTempPath());
        }
    }
    
    
    
    private static final String ExtTmpFile = ".tmp";
    private static final String ExtDownFile = ".mp3";
    private static final String ExtDownFlvFile = ".aac";

    /**
     * Replaces both kinds of slash with '_' so a name stays a single path part; "." becomes "_"
     * and ".." becomes "__". For example "a/b" gives "a_b". Null is returned unchanged.
     */
    private static String toFileName(String s)
    {
    	if ( s == null )
    	{
    		return s;
    	}
    	String r = s.replace('/', '_').replace('\\', '_');
    	if ( r.equals(".") || r.equals("..") )
    	{
    		r = r.replace('.', '_');
    	}
    	return r;
    }
    /**
     * Copies id, name and url from one of four item kinds and sets type and the subfolder;
     * unmatched kinds leave the defaults. It then picks a free file name, creates the folder and
     * stores the source item.
     */
    public DownloadData(GeneralBaseData data)
    {
    	AlbumMessageData albumMsg = new AlbumMessageData();
    	if ( data instanceof AodData)
    	{
            AodData d = (AodData) data;
            id = d.id;
            name = d.name;
            url = d.download_url;
            saveFloder = "";
            type = 0;
            showSize = d.size;
        }
    	else if ( data instanceof ChaptersData )
    	{
            ChaptersData d = (ChaptersData) data;
            id = d.id;
            name = d.name;
            url = d.download_url;
            // Album items get their own folder: the cleaned album name plus a separator.
            saveFloder = toFileName(((AlbumData)d.album).name)+ File.separator;
            showSize = d.size;
            type = 1;
            albumMsg.id = ((AlbumData)d.album).id;
            albumMsg.logo = d.album.logo;
            albumMsg.url = ((AlbumData)d.album).url;
    	}
    	else if ( data instanceof ProgramData )
    	{
    		ProgramData d = (ProgramData) data;
            id = d.id;
            name = d.name;
            url = d.playback_url;
            // No separator is appended here, so the cleaned radio name becomes a prefix of the
            // file name instead of a folder.
            saveFloder = toFileName(((RadioData)d.radio).name);
            showSize = "";
            type = 2;
        } 
    	else if ( data instanceof ToDownloadData )
    	{
            ToDownloadData d = (ToDownloadData) data;
            id = d.id;
            name = d.name;
            url = d.url;
            saveFloder = toFileName(d.albumName) + File.separator;
            showSize = d.size;
            type = 1;
            albumMsg.id = d.albumId;
            albumMsg.logo = d.albumLogo;
            albumMsg.url = d.albumUrl;
    	}
        

        String path = FileUtils.getDownloadPath();
        String fileName = toFileName(name);
        savePath = path + saveFloder + fileName + ExtDownFile;
        saveAACPath = path + saveFloder + fileName + ExtDownFlvFile;
        int i = 1;
        // Picks the first free name: if "x.mp3" exists it tries "x(1).mp3", then "x(2).mp3" and so
        // on. Only savePath is checked; saveAACPath keeps the plain name.
        while ( true )
        {
        	File file = new File(savePath);
        	if ( file.exists() )
        	{
                savePath = path + saveFloder + fileName + "("
                        + i + ")" + ExtDownFile;
                i ++;
        	}
        	else
        	{
        		break;
        	}
        }
        CommUtils.makesureFileExist(path + saveFloder);
        if(saveFloder != null){
        	albumMsg.SetMessage(path + saveFloder);
        }
        // Passes the source item and the chosen final path to DownloadCacheManager.
        DownloadCacheManager.saveGData(data, savePath);
    }
    /**
     * Sum of the timesrc values of writeFile calls, in milliseconds; produce turns it into the
     * header duration and resets it to 0.
     */
    private int flvStandardTimeStamp = 0;
    private int timestamp = 0;
    private byte[] flvRealFile = null;
    public DownloadData(GeneralBaseData data, RadioData radioData)
    {
    	AlbumMessageData albumMsg = new AlbumMessageData();
    	String path = FileUtils.getDownloadPath();
        if ( data instanceof AodData)
        {
            AodData d = (AodData) data;
            id = d.id;
            name = d.name;
            url = d.download_url;
            saveFloder = "";
            type = 0;
            showSize = d.size;
        }
        else if ( data instanceof ChaptersData )
        {
            ChaptersData d = (ChaptersData) data;
            id = d.id;
            name = d.name;
            url = d.download_url;
            saveFloder = toFileName(((AlbumData)d.album).name)+ File.separator;
            showSize = d.size;
            type = 1;
            albumMsg.id = ((AlbumData)d.album).id;
            albumMsg.logo = d.album.logo;
            albumMsg.url = ((AlbumData)d.album).url;
        }
        else if ( data instanceof ProgramData )
        {
            ProgramData d = (ProgramData) data;
            id = d.id;
            name = d.getDownLoadName();
            url = d.playback_url;
            saveFloder = toFileName(radioData.name) + File.separator;
            showSize = "";
            type = 2;
            albumMsg.id = radioData.id;
            albumMsg.logo = radioData.logo;
            path = FileUtils.getProgramDownloadPath();
        }
        String fileName = toFileName(name);
        savePath = path + saveFloder + fileName + ExtDownFile;
        saveAACPath = path + saveFloder + fileName + ExtDownFlvFile;
        int i = 1;
        while ( true )
        {
        	File file = new File(savePath);
        	if ( file.exists() )
        	{
                savePath = path + saveFloder + fileName + "("
                        + i + ")" + ExtDownFile;
                i ++;
        	}
        	else
        	{
        		break;
        	}
        }
        CommUtils.makesureFileExist(path + saveFloder);
        if(saveFloder != null){
        	albumMsg.SetMessage(path + saveFloder);
        }
        DownloadCacheManager.saveGData(data, savePath);
    }

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof DownloadData) {
			DownloadData d = (DownloadData) o;
			// Two entries are equal when both url and id match; delMyself relies on this to find
			// the entry's position through indexOf.
			ret = url.equals(d.url) && id.equals(d.id);
		}
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
		return ret;
	}
	private FileOutputStream createFile(){
		FileOutputStream fosRecord = null;
		try {
			// Opened in append mode, so bytes from earlier tries are kept and a new try continues
			// after them; null is returned if the file cannot be opened.
			fosRecord = new FileOutputStream(getSaveTempPath(),true); 
			CommUtils.makesureFileExist(getSaveTempPath());
		} catch (FileNotFoundException e) {
			LogUtils.PST(e);
		}
		return fosRecord;
	}
	/**
	 * Appends one FLV tag: type byte 0x08, a 3-byte big-endian data size, a 3-byte timestamp, four
	 * zero bytes (extended timestamp and stream id), the isAudio byte, the payload, then a 4-byte
	 * previous-tag size of tagSize + 11. For example, tagSize 300 gives size bytes 00 01 2C and a
	 * trailer of 00 00 01 37 (311).
	 */
	public void writeFile(byte[] ayData,int tagSize,int isAudio,int timesrc,FileOutputStream fosRecord ){
		  try {
			   if (fosRecord != null)
			   {
			    int taglenter = (int) tagSize;
			    int previousTagSize = (int) tagSize + 11;
			    int i;
			    int temp;
			    fosRecord.write(0x08);
			    byte[] framesize = new byte[3];
			    temp = taglenter;
			    // Fills from the last byte back, giving big-endian order.
			    for (i = framesize.length - 1; i > -1; i--)
			    {
					framesize[i] = (Integer.valueOf(temp & 0xFF)).byteValue();
					temp = temp >> 8;
			    }
			    fosRecord.write(framesize);
			    // Timestamps accumulate: three calls with timesrc 26 stamp the tags 26, 52 and 78.
			    flvStandardTimeStamp += timesrc;// 只是由于要得到总时间长度
			    byte[] timeHeader = new byte[3];
			    temp = flvStandardTimeStamp;
			    for (i = timeHeader.length - 1; i > -1; i--)
			    {
					timeHeader[i] = (Integer.valueOf(temp & 0xFF)).byteValue();
					temp = temp >> 8;
			    }
			    fosRecord.write(timeHeader);
			    fosRecord.write(0);
			    fosRecord.write(0);
			    fosRecord.write(0);
			    fosRecord.write(0);
			    fosRecord.write(isAudio);
			    fosRecord.write(ayData);
				byte[] startCode = new byte[4];
				temp = previousTagSize;
				for (i = startCode.length - 1; i > -1; i--)
				{
					startCode[i] = (Integer.valueOf(temp & 0xFF)).byteValue();
					temp = temp >> 8;
				}
				fosRecord.write(startCode);
			   }
		  } catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the temp stream, then, if any time was recorded, appends to saveAACPath an FLV header
	 * carrying the duration, flvRealFile and the whole temp file, then deletes the temp file. With
	 * no recorded time, it deletes the temp file without writing any of these.
	 */
	private void produce(FileOutputStream fosRecord,PlaybackEngine backEngine){
		FileInputStream fis = null;
		DataInputStream din = null;
		FileOutputStream recordput = null;
		try {
			if (fosRecord != null)
			{
				fosRecord.close();
				LogUtils.d("getSaveTempPath() "+getSaveTempPath());
				File recordFile = new File(getSaveTempPath());
				fis = new FileInputStream(recordFile);
				din = new DataInputStream(fis);
				recordput = new FileOutputStream(getSaveAACPath(),true);
				// The raw IEEE-754 bits of the duration in seconds, as hex; for example, 90000 ms
				// gives 90.0, which is "4056800000000000".
				String duration = Long.toHexString(Double.doubleToLongBits(flvStandardTimeStamp/1000.0));
				
				LogUtils.d("flvStandardTimeStamp() "+flvStandardTimeStamp);
				if(flvStandardTimeStamp != 0){
					byte[] hexDur = backEngine.hexStringToBytes(duration);
					flvStandardTimeStamp = 0;
					recordput.write(backEngine.GetFlvStandardHeader(hexDur));
					recordput.write(flvRealFile);
					if(fis != null && din != null && recordput != null){
						long fileLen = recordFile.length();
						byte[] buf;
						while (true) {
							// Copies in 1024-byte pieces and then the remainder: 2500 bytes go as
							// 1024, 1024 and 452.
							if(fileLen < 1024){
								buf = new byte[(int)fileLen];
								din.read(buf);
								recordput.write(buf);
								break;
							}
							buf = new byte[1024];
							fileLen = fileLen-1024;	
							if (din.read(buf) == -1)
								break;
							recordput.write(buf);
						}
						if(fis != null){
							fis.close();
						}
						if(din != null){
							din.close();
						}
						if(recordput != null){
							recordput.close();
						}
						if(recordFile != null && recordFile.exists()){
							recordFile.delete();
						}
					}
				}else{
					File reordFile = new File(getSaveTempPath());
					if(reordFile != null && reordFile.exists()){
						reordFile.delete();
					}
					if(fis != null){
						fis.close();
					}
					if(din != null){
						din.close();
					}
					if(recordput != null){
						recordput.close();
					}
				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	
	}
	/**
	 * Fetches the playlist, collects its distinct segment URIs, then appends segments from index
	 * curSize onward to the temp file. doneLen records the temp length at the last completed
	 * segment, so a failure can cut the file back to it.
	 */
	private int startDownloadPlayBack(Handler handler, DownloadData param,PlaybackEngine backEngine)
	{
    	FileOutputStream fosRecord = createFile();
    	long doneLen = new File(getSaveTempPath()).length();
		String totalUrlString;
	    String url_Content;
	    String tempString2;
	    URL myUrl;
	    HttpURLConnection mycon;
	    double tsTimeStamp = 0.0;
	    Vector<SolteTro_M3u8List> iM3uUrlItems = new Vector<SolteTro_M3u8List>();
		
		int ret = 0;
		InputStream is = null;
		DataInputStream inputStream = null;
		sendMsg2UI(handler, param, MsgWhatStart, 0, 0);
        LogUtils.d("DownloadData startDownload url " + url);
        int totalTime = 0;
		try{
		myUrl = new URL(url);
		// When SolteTroConfig.isAllow() is true, requests go through a fixed HTTP proxy with Basic
		// authorization built from SolteTroConfig.headerString.
		if(SolteTroConfig.isAllow()){
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("203.0.113.10", 8080)); 
            mycon = (HttpURLConnection)myUrl.openConnection(proxy);
        	String encodedLogin = BASE64Encoder.encode(SolteTroConfig.headerString.getBytes()); 
        	mycon.setRequestProperty("Authorization", "Basic " + encodedLogin);
		}else{
			mycon = (HttpURLConnection) myUrl.openConnection();
		}
		
		mycon.setConnectTimeout(30000);
		mycon.setReadTimeout(30000);
		mycon.setInstanceFollowRedirects(true);
		
		int code = mycon.getResponseCode();
		// Any other status throws the IOException below, which is handled as a failed try.
		if(code == 206 || code == 200){
			int size = mycon.getContentLength();
			LogUtils.DebugLog("DownloadData getFileLength size: " + size + " curSize " + curSize);
			if (size <= 0)
			{
				sendMsg2UI(handler, param, MsgWhatGetFileLengthFailed, 0, 0);
				isRunning = false;
				// -1 ends this try; the retry loop in start() sets isRunning again and tries once
				// more.
				return -1;
			}
	        is = mycon.getInputStream();
	        byte[] urlContent = new byte[size];
	        inputStream = new DataInputStream(is);
	        // The playlist body is read into memory in exactly Content-Length bytes.
	        inputStream.readFully(urlContent);
	        url_Content = new String(urlContent);
	        InputStream inputStreamParaContent = new ByteArrayInputStream(url_Content.toString().getBytes());
	        InputStreamReader readContent = new InputStreamReader(inputStreamParaContent);
	        BufferedReader readContent1 = new BufferedReader(readContent);
	      
	        while (true) {
	        	tempString2 = readContent1.readLine();
	        	
	        	if (tempString2 == null){
	        		break;
	        	}
	    		 // Tag lines: #EXTINF gives the duration of the next URI line, taken from after
	    		 // ':' without its last character, so "#EXTINF:9.5," gives 9.5. Only if that
	    		 // parses to 0 is the whole remainder passed to convert2int.
	    		 if (tempString2.indexOf("#") >= 0) {
	    			 if (CommUtils.existIgnoreCase(tempString2, "#EXTINF")) {
	    				 int time = tempString2.indexOf(":");
	    				 tsTimeStamp = CommUtils.StringToDouble(tempString2.substring(time + 1, tempString2.length() - 1));
	    				 if(tsTimeStamp == 0){
	    					 tsTimeStamp = CommUtils.convert2int(tempString2.substring(time + 1, tempString2.length()));
	    				 }
	    				
	    			 }
	    			// 结束标志
	    			 CommUtils.existIgnoreCase(tempString2, "#EXT-X-ENDLIST");
	    			} else {
	    				// Non-tag lines are segment URIs; repeats found by sameDataM3u8 are
	    				// skipped. totalTime is an int, so each addition truncates: 9.5 then 9.5
	    				// gives 9, then 18.
	    				if (!HttpProtocolThread.sameDataM3u8(tempString2, iM3uUrlItems)) {
	    					SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
	    					tmpItem.M3u8FileID = tempString2;
	    					tmpItem.timeStamp = tsTimeStamp;
	    					totalTime += tsTimeStamp;
	    					iM3uUrlItems.addElement(tmpItem);
	    				}
	    			}
	        }
	        if (is != null) {
	            is.close();
	        }
	        if (inputStream != null) {
	        	inputStream.close();
	        }
	        if(mycon != null){
	        	mycon.disconnect();
	        }
	        // From here fileSize counts segments, not bytes.
	        fileSize = iM3uUrlItems.size();
	        LogUtils.d("DownloadData 发出文件个数 :" + fileSize);
	        
            sendMsg2UI(handler, param, MsgWhatDownloadInfo, curSize, iM3uUrlItems.size());
            
            // Starting at curSize skips segments finished in earlier tries, whose bytes are
            // already in the appended temp file.
            for ( int loop = curSize;loop < iM3uUrlItems.size();loop ++){
	        	if(!going()){
	        		if (!going()) {
                        sendMsg2UI(handler, param, MsgWhatStoped, 0, 0);
                    }
                    // Only the owning thread clears the flag, so a replaced thread cannot undo a
                    // newer start().
                    if (worker == Thread.currentThread()) isRunning = false;
                    
                    if (isStopAndDelete) {
                        FileUtils.deleteFileOrPath(getSaveTempPath());
                    }
                    return ret;
	        	}
	        	SolteTro_M3u8List tmpItem = iM3uUrlItems.get(loop);
	        	if(!TextUtils.isEmpty(tmpItem.M3u8FileID)){
	        		if (CommUtils.existIgnoreCase(tmpItem.M3u8FileID, "http://")) {
						totalUrlString = tmpItem.M3u8FileID;
					} else {
						String basePath = "";
						int count = url.lastIndexOf("/");
						if (count >= 0) {
							basePath = url.substring(0, count);
						}
						totalUrlString = basePath + "/" + tmpItem.M3u8FileID;
					}

	        		LogUtils.d("DownloadData totalUrlString"+totalUrlString);
	        		URL url = new URL(totalUrlString);
	        		
	        		HttpURLConnection hc;
	        		if(SolteTroConfig.isAllow()){
	        			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("203.0.113.10", 8080)); 
	        			hc = (HttpURLConnection)url.openConnection(proxy);
	            	     String encodedLogin = BASE64Encoder.encode(SolteTroConfig.headerString.getBytes()); 
	            	     hc.setRequestProperty("Authorization", "Basic " + encodedLogin);
	        		}else{
	        			hc = (HttpURLConnection) url.openConnection();
	        		}
	        		
	        		hc.setInstanceFollowRedirects(true);
	        		int code1 = hc.getResponseCode();
	        		LogUtils.d("DownloadData code"+code1);
	        		// Other status codes, or a size of 0 or less, leave curSize unchanged, and the
	        		// loop moves on to the next segment.
	        		if(code1 == 206 || code1 == 200){
	        			int rangeSize = 0;//得到即将读取的文件大小
	        			String range = hc.getHeaderField("Content-Range");
	        			// With a Content-Range header the size is the total after '/', so "bytes
	        			// 0-999/1000" gives 1000; without it, Content-Length is used.
	        			if (!TextUtils.isEmpty(range)) { // 解析出Range，表示的并不一定正确，服务器限制
	        				String[] v = range.split("/");
	        				if (v.length >= 2) {
	        					rangeSize = CommUtils.convert2int(v[1]);
	        				}
	        			}else{
	        				rangeSize = hc.getContentLength();
	        			}
	        			LogUtils.d("DownloadData rangeSize"+rangeSize);
	        			if(rangeSize > 0){
	        				InputStream is1 = hc.getInputStream();
	        				DataInputStream is_input = new DataInputStream(is1);
	        				byte[] frame1;
	        				int rangeIndex = PLAYBACKLENGTH;
	        				byte[] frame = new byte[rangeIndex];
	        				// Whole 40 KiB frames first, then the rest: 100000 bytes go as 40960,
	        				// 40960 and 18080.
	        				while(rangeSize >= rangeIndex){
	        					rangeSize = rangeSize - rangeIndex;	
	        					is_input.readFully(frame);
	        					fosRecord.write(frame);
	        				}
	        				if(rangeSize > 0){
	        					frame1 = new byte[rangeSize];
	        					is_input.readFully(frame1);
	        					fosRecord.write(frame1);
	        					
	        				}
	        				if (is1 != null) {
	        		            is1.close();
	        		        }
	        		        if (is_input != null) {
	        		        	is_input.close();
	        		        }
	        		        if(hc != null){
	        		        	hc.disconnect();
	        		        }
	        		        // Progress and doneLen move only after a whole segment is written, so
	        		        // a failed try is cut back to a segment boundary.
	        		        curSize = loop + 1;
	        		        doneLen = new File(getSaveTempPath()).length();
	        		        LogUtils.d("DownloadData curSize="+curSize+" iM3uUrlItems.size()"+iM3uUrlItems.get(loop).M3u8FileID);
	        		        sendMsg2UI(handler, param, MsgWhatDownloadInfo, curSize, iM3uUrlItems.size());
	        			}
	        			
	        		}
	        		
	        	}
	        	
	        }
		}
		else
		{
			throw new IOException("playlist response " + code);
		}
		fosRecord.close();
		// The total seconds become part of the name, for example "x.aac_18"; setNotify reads them
		// back.
		saveAACPath = saveAACPath+"_"+totalTime;
		renameToDownloadComplete(getSaveAACPath());
		if ( worker == Thread.currentThread() ) isRunning = false;
		sendMsg2UI(handler, param, MsgWhatCompleted, curSize, fileSize);
		DownLoadRecordManager.getInstance().add(saveAACPath);
		if(DownloadManager.getInstance().isShowNotify()){
			setNotify(param);
		}
		}catch(Exception e){
			LogUtils.d("DownloadData Exception e"+e);
	        LogUtils.PST(e);

	        // Removes the bytes of a partly written segment so the next try's appended data lines
	        // up with curSize; a null stream lands in the inner catch.
	        try { fosRecord.getChannel().truncate(doneLen); } catch (Exception e1) { LogUtils.PST(e1); }
	        // -2 makes start() try again; after a stop, 0 ends the loop.
	        ret = ( going() ? -2 : 0 );
	        sendMsg2UI(handler, param, MsgWhatFailed, 0, 0);
		}
		return ret;
	}
	
	/**
	 * 启动下载
	 * 
	 * @param handler
	 * @param param
	 * @return
	 */
    private int startDownload(Handler handler, DownloadData param)
    {
		int ret = 0;
		HttpURLConnection mycon = null;
		BufferedInputStream bis = null;
		RandomAccessFile f = null;
		sendMsg2UI(handler, param, MsgWhatStart, 0, 0);
        LogUtils.DebugLog("DownloadData startDownload url " + url);
		try
		{
            URL myUrl = new URL(url);
            if(SolteTroConfig.isAllow()){
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("203.0.113.10", 8080)); 
            mycon = (HttpURLConnection)myUrl.openConnection(proxy);
        	String encodedLogin = BASE64Encoder.encode(SolteTroConfig.headerString.getBytes()); 
        	mycon.setRequestProperty("Authorization", "Basic " + encodedLogin);
            }else{
            	mycon = (HttpURLConnection) myUrl.openConnection();
            }

            mycon.setConnectTimeout(30000);
            mycon.setInstanceFollowRedirects(true);
			mycon.setReadTimeout(30000);
			mycon.setRequestProperty("Range", "bytes=" + curSize + "-");
            // getContentLength() also makes the request, so the connection settings above must
            // come first.
            int size = mycon.getContentLength();
			LogUtils.DebugLog("DownloadData getFileLength size: " + size + " curSize " + curSize);
			if (size <= 0)
			{
				sendMsg2UI(handler, param, MsgWhatGetFileLengthFailed, 0, 0);
				isRunning = false;
				return -1;
			}
			else
			{
				size += curSize;
				if ( fileSize != size )
				{
					File file = new File(getSaveTempPath());
					if (file.exists())
					{
						file.delete();
					}
					
					fileSize = size;
                    f = new RandomAccessFile(getSaveTempPath(), "rw");
                    f.setLength(fileSize);
				}
			}

            if ( f == null )
            {
                f = new RandomAccessFile(getSaveTempPath(), "rw");
            }
			bis = new BufferedInputStream(mycon.getInputStream());

			byte[] frame = new byte[1024 * 40];
			int len = 0;
			//notify 更新
			int lastNotifySize = 0;
			// A progress message goes out after more than 1% of the file has arrived since the
			// last one: for 5,000,000 bytes that is 50,000, about every second 40 KiB read.
			int NotifyOffSize = fileSize / 100;
			while ((len = bis.read(frame)) > 0 && going() )
			{
				// The temp file was sized in advance, so each write goes to its absolute offset.
				f.seek(curSize);
				f.write(frame, 0, len);

				curSize += len;
				if ( isDownloadComplete() )
				{
					f.close();
					f = null;

					renameToDownloadComplete(getSavePath());
					sendMsg2UI(handler, param, MsgWhatCompleted, curSize, fileSize);
					DownLoadRecordManager.getInstance().add(savePath);	
					if(DownloadManager.getInstance().isShowNotify()){
						setNotify(param);
					}
					break;
				}
				lastNotifySize += len;
				if ( lastNotifySize > NotifyOffSize )
				{
					sendMsg2UI(handler, param, MsgWhatDownloadInfo, curSize, fileSize);
					lastNotifySize = 0;
				}

				// Paces the loop to at most one read every 100 ms; an interrupt ends the try
				// through the catch.
				Thread.sleep(100);
			}
        }
        catch(Exception e)
        {
            LogUtils.PST(e);
			ret = ( going() ? -2 : 0 );
			sendMsg2UI(handler, param, MsgWhatFailed, 0, 0);
		}
		finally
		{
			if (f != null)
			{
				try
				{
					f.close();
				}
				catch (IOException e)
				{
					LogUtils.PST(e);
				}
			}

			if (bis != null)
			{
				try
				{
					bis.close();
				}
				catch (IOException e)
				{
					LogUtils.PST(e);
				}
			}
			
			if(mycon != null){
				mycon.disconnect();
			}

		}
		// Reached when a try ends for any reason; a stop, or replacement by a later start(), is
		// reported as a stop.
		if ( !going() )
		{
			sendMsg2UI(handler, param, MsgWhatStoped, 0, 0);
		}
		if ( worker == Thread.currentThread() )
		{
			isRunning = false;
		}
		if (isStopAndDelete)
		{
			FileUtils.deleteFileOrPath(getSaveTempPath());
		}
		return ret;
	}
	
	/**
	 * 发送消息传递到显示界面
	 */
	private void sendMsg2UI(Handler handler, DownloadData param, int what,
			int arg1, int arg2)
	{
		LogUtils.DebugLog("DownloadData sendMsg2UI what " + what + " " + arg1 + " " + arg2);
		if (handler != null)
		{
			Message msg = handler.obtainMessage(what, arg1, index);
			msg.obj = param;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds an intent that opens the main activity and plays the finished file. For type 2, the
	 * duration comes from the "_" suffix of saveAACPath ("x.aac_18" gives 18), or from
	 * getAACDuration when no '_' is found past the first character.
	 */
	public void setNotify(DownloadData param){
		Intent intent = new Intent(SolteTroApplication.mContext, SolteTroMainActivity.class);
		if(param.type != 2){
			AodData data = new AodData();
			data.id = "";
			data.url = param.savePath;
			data.name = param.name;
			intent.putExtra("StartPlayData", AodListData.createListData(data));
		}else{
			RecordListData aodListData = new RecordListData();
			RecordItemBean data = new RecordItemBean();
			data.id = CommUtils.getBackPlayName(param.name);
			data.name = CommUtils.getBackPlayName(param.name);
			data.showName = CommUtils.getBackPlayName(param.name);
			data.fileName = CommUtils.getBackPlayName(param.name);
			data.playbackPath = param.saveAACPath;
			Log.d("","");
			if(CommUtils.existIgnoreCase(data.playbackPath,".aac")){
				int  num = data.playbackPath.lastIndexOf("_");
				if(num > 0){
					data.durationSec = CommUtils.convert2int(data.playbackPath.substring(num+1,data.playbackPath.length()));
				}else{
					data.durationSec =CommUtils.getAACDuration(data.playbackPath);
				}
			}else if(CommUtils.existIgnoreCase(data.playbackPath,".flv")){
				data.durationSec = CommUtils.getFlvDuration(data.playbackPath);  
			}
			aodListData.mList.add(data);
			intent.putExtra("StartPlayData", aodListData);
		}
		intent.putExtra("StartPlayActivity", true);
		intent.putExtra("StartPlayIndex", 0);
		intent.putExtra("FirstTab", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A fixed request code with FLAG_UPDATE_CURRENT means each new notice replaces the extras
		// of the previous pending intent.
		PendingIntent pi = PendingIntent.getActivity(SolteTroApplication.mContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notify = new Notification();
		notify.icon = R.drawable.ic_launcher_notification;
		notify.tickerText = param.name+"下载完成";
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.defaults = Notification.DEFAULT_ALL;
		notify.setLatestEventInfo(SolteTroApplication.mContext, param.name, "下载完成,点击播放", pi);
		NotificationManager nm = (NotificationManager)SolteTroApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling and reposting under the same id keeps a single completion notice on screen.
		nm.cancel(R.string.download_service_started);
		nm.notify(R.string.download_service_started, notify);
		
	}
	/**
	 * Removes the entry from the manager list at the position found through equals, then stops it
	 * and deletes its temp file.
	 */
	public void delMyself(){
		DownloadManager.getInstance().delete(DownloadManager.getInstance().getFileList().indexOf(this),SolteTroApplication.mContext);
		this.stopAndDel();
	}
}
