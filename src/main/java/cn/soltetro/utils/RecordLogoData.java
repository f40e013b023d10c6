package cn.soltetro.utils;

import java.io.Serializable;

/**
 * The logo of the radio a recording was made from; fileName is the recording's full path.
 */
public class RecordLogoData implements Serializable
{
	/**
	 * Kept at 1 so saved lists still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String fileName = "";
	public String logoUrl = "";
}
