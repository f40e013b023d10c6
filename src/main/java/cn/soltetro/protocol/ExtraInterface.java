package cn.soltetro.protocol;

/**
 * A tag a caller hangs on a page; each message the page sends carries getExtra() in arg2.
 */
public interface ExtraInterface {
	public int getExtra();
}
