/*
 * Feeds live-stream data to a PlaybackEngine from a background thread. run() calls the
 * protocol-specific runTask chosen by playData.m_protocol (http, mms, rtsp, rtmp) and loops to
 * reconnect or re-parse the URL according to the returned code. Payloads land in downloadCacheMgr,
 * which getBuffer drains for the player, while ProtocolError pushes an error-only payload there
 * and wakes readers. Pause, Resume and Stop reach the loop only through the pause/stop flags and
 * the waitForPause and engine waitForHls monitors.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;
import InternetRadio.all.bean.SolteTro_M3u8List;

import android.text.TextUtils;

import java.util.Vector;

public class DataSupportLiveThread extends DataSupportBaseThread
{
    private Object 			waitForPause	= null;
    public Vector<SolteTro_M3u8List> iM3uUrlItems;		//m3u8地址的列表
    public int				curM3U8Index	= 0; 			//playEngineidx是否下载的索引
    protected int			pls_Flag		=0;
    protected int			hls_Flag		=0;
    public int				m_getInitPara	= 0;
    protected DataRecordBaseThread recordThread = null;
    
    public DataSupportLiveThread(PlaybackEngine pThis, PlayEngineData pData)
    {
        super(pThis, pData);
        waitForPause = new Object();
        // Creates the engine's HLS monitor and resets the engine-side shoutcast index and HLS flag
        // on the engine this thread shares.
        pThis.waitForHls = new Object();
        m_getInitPara = 0;
        iM3uUrlItems = new Vector<SolteTro_M3u8List>();
        pThis.m_shoutcastUrlIndex = 0;
        curM3U8Index = 0;
        pls_Flag =0;
        hls_Flag =0;
        pThis.hls_flag =0;
    }
    
    public void setRecordThread(DataRecordBaseThread record)
    {
    	recordThread = record;
    	// Stored on both this thread and the engine so either side can reach the same recorder.
    	playbackEngine.recordThread = record;
    }
    
    public void Stop()
    {
        stop = true;
        // Both monitors are notified so a thread blocked on either wakes and can see stop; the
        // cache manager is stopped last.
        ObjectUtils.NotifyAll(waitForPause);
        ObjectUtils.NotifyAll(playbackEngine.waitForHls);
        downloadCacheMgr.Stop();
    }

    public void Pause()
    {
        // Only sets the flag; run() checks it once per iteration before starting the next protocol
        // task, so a task already running is not interrupted here.
        pause = true;
        LogUtils.DebugLog("PlayEngineManager Pause");
    }

    public void Resume()
    {
        pause = false;
        ObjectUtils.NotifyAll(waitForPause);
        ObjectUtils.NotifyAll(playbackEngine.waitForHls);
    }
    
    protected void addItemPayload(SolteTro_ItemPayload itemPay)
    {
    	downloadCacheMgr.addItemPayload(itemPay);
    }
    
    public synchronized SolteTro_ItemPayload getBuffer(int count)
    {
    	SolteTro_ItemPayload ret = null;
    	// In audio mode 1002, with a negative error recorded and no more cached than the requested
    	// count, a new payload carrying only the error code is returned instead of cached data;
    	// e.g. errorType -1, count 4096 and 1000 cached gives errorcode -1.
    	if (playbackEngine.m_audioMode == 1002 && playbackEngine.errorType < 0 && downloadCacheMgr.getBufLenght() <= count/*小于一次读取数据就停止播放*/)
    	{
            LogUtils.DebugLog("DataSupportLiveThread error reconect");
            ret = new SolteTro_ItemPayload();
            ret.errorcode = playbackEngine.errorType;
    	}
    	else
    	{
    		ret = downloadCacheMgr.getArrayBuffer(count);
    	}
    	return ret;
    }
    
    public void seek(double percent)
    {
        // 没用到
    }

    public void ProtocolError(int error)
    {
        // Records the error on the engine, then queues an error-only payload and calls
        // NotifyGetBuffer so a reader waiting for data receives it.
        this.notifyHaveDataType(error);
        playbackEngine.errorType = error;
        LogUtils.DebugLog("PlayEngineManager add error " + error);
        
        SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
        itemPay.errorcode = error;
        addItemPayload(itemPay);
        downloadCacheMgr.NotifyGetBuffer();
    }
    
    public void run()
    {
    	CommUtils.setThreadPrioritySecHigh();
        int errorbreak = 0;
        pls_Flag = 0;
        playbackEngine.m_shoutcastUrlIndex = 0;
        while (true)
        {
            if (pause)
                ObjectUtils.Wait(waitForPause);
            if (stop)
                break;
            int ret;
            // Refreshed every iteration because reconnect handling below may re-parse the URL and
            // change url_t and m_protocol.
            playbackEngine.heartPara.realUrl = playData.url_t;
            if (CommUtils.equalsIgnoreCase(playData.m_protocol, "http"))
            {
            	playbackEngine.heartPara.protocol = "http";
                ret = HttpProtocolThread.runTask(playbackEngine, playData, this);
                LogUtils.DebugLog("PlayEngineManager HttpProtocolThread ret "+ret);
            }
            else if (CommUtils.equalsIgnoreCase(playData.m_protocol, "mms"))
            {
            	playbackEngine.heartPara.protocol = "mms";
                ret = MmsProtocolThread.runTask(playbackEngine, playData, this);
                LogUtils.DebugLog("PlayEngineManager MmsProtocolThread ret "+ret);
            }
            else if (CommUtils.equalsIgnoreCase(playData.m_protocol, "rtsp"))
            {
            	playbackEngine.heartPara.protocol = "rtsp";
                ret = RtspProtocolThread.runTask(playbackEngine, playData, this);
                LogUtils.DebugLog("PlayEngineManager RtspProtocolThread ret "+ret);
            }
            else if (CommUtils.equalsIgnoreCase(playData.m_protocol, "rtmp"))
            {
            	playbackEngine.heartPara.protocol = "rtmp";
                ret = RtmpProtocolThread.runTask(playbackEngine, playData, this);
                LogUtils.DebugLog("PlayEngineManager RtmpProtocolThread ret "+ret);
            }
            else
            {
                // An unrecognized protocol is reported as -2 and ends the thread with errorbreak
                // 1.
                ProtocolError(-2);
                errorbreak = 1;
                break;
            }
            // -2 is fatal (errorbreak 2); other negative codes retry after a backoff; 1003 and
            // 1008 re-parse the shoutcast URL and loop; any other value ends the loop with
            // errorbreak 3.
            if (ret < 0)
            {
                if (ret == -2)
                {
                    ProtocolError(-2);
                    errorbreak = 2;
                    break;
                }
            	else
                {
                	// URLs without "m3u8" go through deleteProtocol and changeProtocol and have
                	// their PLS/HLS flags cleared before url_t is re-parsed; m3u8 URLs only wait
                	// and retry.
                	if(playData.url_t.indexOf("m3u8") <0){
                        deleteProtocol(playData.url_t);
                        changeProtocol();
                        pls_Flag=0;
                		hls_Flag=0;
                		playbackEngine.hls_flag = 0;
                		PlayEngineManager.ParserUrl(playbackEngine,playData,playData.url_t,"");
                		LogUtils.DebugLog("PlayEngineManager changeurl this.playData.url_t: "+playData.url_t + "  playData.m_host: "+playData.m_host);
                	}
                    errAndRepeatDelay();
                }
            } else if (ret == 1003)
            {
            	// Unlike 1008, this path sets getAddressbyName and keeps the current m_host when
            	// re-parsing.
            	playbackEngine.getAddressbyName = 1;
            	if(!TextUtils.isEmpty(playData.m_shoutcastUrl)){
     	           PlayEngineManager.ParserUrl(playbackEngine,playData,playData.m_shoutcastUrl,playData.m_host);
     	           LogUtils.DebugLog("hls PlayEngineManager reconnect parser end m_protocol: "+ playData.m_protocol);

            	}
            }
            else if (ret == 1008)   
            {
             	if (!TextUtils.isEmpty(playData.m_shoutcastUrl)) {
            		PlayEngineManager.ParserUrl(playbackEngine, playData, playData.m_shoutcastUrl, "");
                    LogUtils.DebugLog("PlayEngineManager reconnect parser end m_protocol: "+playData.m_protocol);
            	}
            	
            }
            
            else
            {
        		errorbreak = 3;
                break;
            }
        }
        LogUtils.DebugLog("PlayEngineManager DataSupportLiveThread end errorbreak "+errorbreak);
    }

    private boolean errAndRepeatDelay()
    {
        boolean ret = false;
        // The delay is 2^(reconnectCount/5) seconds below a count of 5, else 30, capped at 30;
        // e.g. reconnectCount 12 gives count 2 and 4 s, reconnectCount 25 gives 30 s.
        playbackEngine.m_limitTime = 1;
        long startTime = System.currentTimeMillis() / 1000;
        long delayTime;
        int count = playbackEngine.reconnectCount / 5;
        if (count < 5)
        {
            delayTime = (long) Math.pow(2, count);
        } else
        {
            delayTime = 30;
        }
        if (delayTime > 30)
            delayTime = 30;
        LogUtils.DebugLog("PlayEngineManager DataSupportLiveThread errAndRepeatDelay delayTime " + delayTime + " count " + count+"playbackEngine.reconnectCount "+playbackEngine.reconnectCount);
        playbackEngine.SendPlayInfo(1, (int) delayTime);
        playbackEngine.SendPlayState(-1);

        // Polls every 5 ms so Stop ends the wait promptly; the whole-second comparison waits until
        // elapsed seconds exceed delayTime. Returns true only when stopped, and run() ignores the
        // result.
        while (!stop)
        {
            try
            {
                Thread.sleep(5);
            } catch (Exception e)
            {
                LogUtils.PST(e);
            }
            if (System.currentTimeMillis() / 1000 - startTime > (delayTime))
            {
                ret = false;
                break;
            }
        }
        if (stop)
            ret = true;
        return ret;
    }
    
    public boolean isStop()
    {
    	return stop;
    }
}
