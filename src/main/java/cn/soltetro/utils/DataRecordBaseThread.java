package cn.soltetro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Records what the engine receives into a file. writeFile only queues; this thread writes to
 * a ".tmp" file beside the target. RTMP audio is kept as FLV audio tags and becomes a ".flv"
 * file (header, AAC config tag, tags); HTTP and HLS bytes are kept as they came (".mp3", or
 * ".aac_" plus the length in seconds).
 */
public class DataRecordBaseThread extends Thread
{
	private PlaybackEngine engine;
	private String basePath;
	private String tmpPath;
	private LinkedList<byte[]> queue = new LinkedList<byte[]>();
	private volatile boolean isRecord = false;
	private boolean finished = false;
	private boolean flv = false;
	private int flvTimeStamp = 0;
	private long startTime = 0;
	private long written = 0;

	/**
	 * @param path target without extension, e.g. ".../Audio/radio_20240101120000"
	 */
	public DataRecordBaseThread(PlaybackEngine engine, String path)
	{
		super("PlayEngine-record");
		this.engine = engine;
		basePath = path;
		tmpPath = path + ".tmp";
		flv = engine.rtmpProtocol == 1;
		startTime = System.currentTimeMillis();
		isRecord = true;
	}

	public boolean isRecord()
	{
		return isRecord;
	}

	/**
	 * @param data audio data (for RTMP without its tag header byte)
	 * @param size tag data size (data plus the header byte) for RTMP
	 * @param tagHead RTMP audio tag header byte
	 * @param timeStamp RTMP: length of this frame in ms
	 */
	public void writeFile(byte[] data, int size, int tagHead, int timeStamp)
	{
		if (!isRecord || data == null)
			return;
		byte[] out;
		if (flv)
		{
			// Each FLV tag is laid out as an 11-byte tag header, the audio tag header byte, the
			// data, and a 4-byte previous-tag size. For example, 100 data bytes give a 116-byte
			// array with tagSize 101.
			out = new byte[11 + 1 + data.length + 4];
			int tagSize = data.length + 1;
			out[0] = 0x08;
			out[1] = (byte) (tagSize >> 16);
			out[2] = (byte) (tagSize >> 8);
			out[3] = (byte) tagSize;
			// The timestamp is a running sum of frame lengths, so even the first tag carries its
			// own length rather than 0. Bits 0..23 go in bytes 4..6 and bits 24..31 go in byte 7.
			flvTimeStamp += timeStamp;
			out[4] = (byte) (flvTimeStamp >> 16);
			out[5] = (byte) (flvTimeStamp >> 8);
			out[6] = (byte) flvTimeStamp;
			out[7] = (byte) (flvTimeStamp >> 24);
			// 8..10: stream id 0
			out[11] = (byte) tagHead;
			System.arraycopy(data, 0, out, 12, data.length);
			// The previous-tag size covers the 11-byte header plus the tag data but not these 4
			// bytes. In the example above it is 112.
			int prev = tagSize + 11;
			int n = out.length;
			out[n - 4] = (byte) (prev >> 24);
			out[n - 3] = (byte) (prev >> 16);
			out[n - 2] = (byte) (prev >> 8);
			out[n - 1] = (byte) prev;
		}
		else
		{
			// The array is queued without a copy, so the caller must not change it afterwards.
			out = data;
		}
		synchronized (queue)
		{
			queue.addLast(out);
			queue.notifyAll();
		}
	}

	public void run()
	{
		FileOutputStream fos = null;
		try
		{
			File dir = new File(tmpPath).getParentFile();
			if (dir != null)
				dir.mkdirs();
			fos = new FileOutputStream(tmpPath);
			while (true)
			{
				byte[] b;
				synchronized (queue)
				{
					// The half-second timeout ends the wait even without a notify. Data still
					// queued when isRecord turns false is written before the loop ends.
					while (queue.isEmpty() && isRecord)
					{
						queue.wait(500);
					}
					if (queue.isEmpty())
						break;
					b = queue.removeFirst();
				}
				fos.write(b);
				// stopRecord takes 0 here as "nothing recorded".
				written += b.length;
			}
		}
		catch (Exception e)
		{
			LogUtils.PST(e);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					LogUtils.PST(e);
				}
			}
			synchronized (queue)
			{
				// This is set under the queue lock so that the wait in stopRecord sees it and
				// wakes.
				finished = true;
				queue.notifyAll();
			}
		}
	}

	/**
	 * Ends the recording and makes the final file. Returns its path, or null when nothing was
	 * recorded or the file could not be made.
	 */
	public String stopRecord()
	{
		// This is cleared before the writer is woken, so the writer drains the queue and leaves
		// its loop.
		isRecord = false;
		synchronized (queue)
		{
			queue.notifyAll();
			// stopRecord waits at most 5 seconds for the writer, then goes on with whatever the
			// tmp file holds.
			long end = System.currentTimeMillis() + 5000;
			while (!finished && isAlive() && System.currentTimeMillis() < end)
			{
				try
				{
					queue.wait(200);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
		}
		File tmp = new File(tmpPath);
		if (written <= 0 || !tmp.exists())
		{
			tmp.delete();
			return null;
		}
		String target;
		if (flv)
		{
			target = basePath + ".flv";
			// On failure the tmp file is kept, and a partly written target may remain.
			if (!makeFlv(tmp, target))
				return null;
			tmp.delete();
		}
		else
		{
			if (engine.m_audioMode == 1000)
				target = basePath + ".mp3";
			else
				target = basePath + ".aac_" + (System.currentTimeMillis() - startTime) / 1000;
			if (!tmp.renameTo(new File(target)))
				return null;
		}
		return target;
	}

	private boolean makeFlv(File tmp, String target)
	{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			// The duration is the hex form of the double's bits in seconds. For example, 2500 ms
			// gives 2.5, which gives "4004000000000000".
			String duration = Long.toHexString(Double.doubleToLongBits(flvTimeStamp / 1000.0));
			fos = new FileOutputStream(target);
			fos.write(engine.GetFlvStandardHeader(engine.hexStringToBytes(duration)));
			// When present, this is written between the header and the tags.
			if (engine.flvRealFile != null)
				fos.write(engine.flvRealFile);
			fis = new FileInputStream(tmp);
			byte[] buf = new byte[1024 * 16];
			int len;
			while ((len = fis.read(buf)) > 0)
			{
				fos.write(buf, 0, len);
			}
			return true;
		}
		catch (Exception e)
		{
			LogUtils.PST(e);
			return false;
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
				LogUtils.PST(e);
			}
		}
	}
}
