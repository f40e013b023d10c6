package InternetRadio.all.bean;

/**
 * Last message length and type seen on one RTMP chunk stream (StreamID is the 6-bit id as
 * binary text), reused by chunks whose header leaves them out.
 */
public class SolteTro_StreamID
{
	/**
	 * This is text, not a number; as a 6-bit id the value is at most 63 ("111111").
	 */
	public String StreamID = "";
	public int metaLen = 0;
	public int type = 0;
}
