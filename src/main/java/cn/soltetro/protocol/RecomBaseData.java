/*
 * Base for the recommend rows. type says which kind of row it is, taking one of the four constants
 * below, and index records the position of the source section before it was split into rows.
 */
package cn.soltetro.protocol;

import java.io.Serializable;

public class RecomBaseData implements Serializable {

	private static final long serialVersionUID = 1L;
	public final static int TypeTitle = 0;
    public final static int TypeAlbum = 1;
    public final static int TypeDj    = 2;
    public final static int TypeRadio = 3;

    public int type = TypeTitle;//0:TypeTitle，1:TypeAlbum，2:TypeDj，3:TypeRadio

    public int index;//对应拆分前的位置
}
