package InternetRadio.all.bean;

/**
 * One segment line of an m3u8 playlist and its #EXTINF length in seconds.
 */
public class SolteTro_M3u8List
{
	public String M3u8FileID = "";
	/**
	 * A double, so fractional #EXTINF lengths such as 9.98 fit.
	 */
	public double timeStamp = 0;
}
