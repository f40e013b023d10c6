package InternetRadio.all.bean;

/**
 * One piece of received stream data, or an error marker (errorcode < 0, no data).
 */
public class SolteTro_ItemPayload
{
	public byte[] data = null;
	public int errorcode = 0;
	// 时间间隔(毫秒)
	public long timeStamp = 0;

	/**
	 * Null data counts as zero bytes, as in error markers.
	 */
	public int getLen()
	{
		return data == null ? 0 : data.length;
	}
}
