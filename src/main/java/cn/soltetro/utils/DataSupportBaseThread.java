package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;

import java.util.LinkedList;

/**
 * Base of the threads that feed the engine: they fetch from playData's address and queue what
 * they receive in downloadCacheMgr, where the engine's output reads it with getBuffer.
 */
public abstract class DataSupportBaseThread extends Thread
{
	protected PlaybackEngine playbackEngine = null;
	protected PlayEngineData playData = null;
	protected volatile boolean stop = false;
	protected volatile boolean pause = false;
	protected CacheManager downloadCacheMgr = null;

	public DataSupportBaseThread(PlaybackEngine pThis, PlayEngineData pData)
	{
		super("PlayEngine-data");
		playbackEngine = pThis;
		playData = pData;
		downloadCacheMgr = new CacheManager();
	}

	public abstract void Stop();

	public abstract void Pause();

	public abstract void Resume();

	public abstract SolteTro_ItemPayload getBuffer(int count);

	public abstract boolean isStop();

	/**
	 * An audio mode (1000 mp3, 1001 aac, 1002 hls) once the format is known, or an error code
	 * below 0.
	 */
	public void notifyHaveDataType(int type)
	{
		playbackEngine.onHaveDataType(this, type);
	}

	/**
	 * Drops a failing address, so changeProtocol moves on to the radio's next one.
	 */
	protected void deleteProtocol(String url)
	{
		// The last remaining address is never removed. An address not in the list changes nothing.
		if (playData.urlList.size() > 1)
		{
			playData.urlList.remove(url);
		}
	}

	/**
	 * Puts the next address of urlList (round robin) into url_t; with none left url_t stays.
	 */
	protected void changeProtocol()
	{
		int size = playData.urlList.size();
		if (size > 0)
		{
			// The index lives on the engine and wraps around: with 3 addresses, index 2 goes to 0.
			// After a removal, later addresses shift down by one.
			playbackEngine.m_shoutcastUrlIndex = (playbackEngine.m_shoutcastUrlIndex + 1) % size;
			playData.url_t = playData.urlList.get(playbackEngine.m_shoutcastUrlIndex);
		}
	}
	/**
	 * Queue of received payloads between the feeding thread and the engine's output. When
	 * nobody reads, the oldest data is dropped so it stays under MAX_CACHE bytes.
	 */
	public static class CacheManager
	{
		private static final int MAX_CACHE = 1024 * 1024 * 4;
		private LinkedList<SolteTro_ItemPayload> items = new LinkedList<SolteTro_ItemPayload>();
		private int bufLen = 0;
		private boolean stop = false;

		public synchronized void addItemPayload(SolteTro_ItemPayload itemPay)
		{
			if (stop || itemPay == null)
				return;
			items.addLast(itemPay);
			bufLen += itemPay.getLen();
			// The newest payload is always kept, even when it alone exceeds MAX_CACHE.
			while (bufLen > MAX_CACHE && items.size() > 1)
			{
				SolteTro_ItemPayload old = items.removeFirst();
				bufLen -= old.getLen();
			}
			notifyAll();
		}

		public synchronized int getBufLenght()
		{
			return bufLen;
		}

		/**
		 * The oldest queued payload, whole (count is only what the reader can take at once). An
		 * empty queue is waited on for up to half a second; null if nothing came or stopped.
		 */
		public synchronized SolteTro_ItemPayload getArrayBuffer(int count)
		{
			// There is only one wait. A new item, NotifyGetBuffer, Stop or the timeout returns
			// early.
			if (items.isEmpty() && !stop)
			{
				try
				{
					wait(500);
				}
				catch (InterruptedException e)
				{
					// An interrupt gives null like an empty queue.
					return null;
				}
			}
			if (items.isEmpty())
				return null;
			SolteTro_ItemPayload ret = items.removeFirst();
			bufLen -= ret.getLen();
			return ret;
		}

		/**
		 * Wakes a reader waiting in getArrayBuffer.
		 */
		public synchronized void NotifyGetBuffer()
		{
			notifyAll();
		}

		public synchronized void Stop()
		{
			stop = true;
			// Once stopped, this cache ignores every later add. It is never restarted.
			items.clear();
			bufLen = 0;
			notifyAll();
		}
	}
}
