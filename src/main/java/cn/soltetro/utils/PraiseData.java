package cn.soltetro.utils;

import java.io.Serializable;

/**
 * 点过赞的一项(章节 id 记在 albumID)
 */
public class PraiseData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String albumID = "";

	@Override
	public boolean equals(Object o) {
		if (o instanceof PraiseData) {
			// Equal only on the same non-null albumID; a null albumID matches nothing, itself
			// included.
			return albumID != null && albumID.equals(((PraiseData) o).albumID);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return albumID == null ? 0 : albumID.hashCode();
	}
}
