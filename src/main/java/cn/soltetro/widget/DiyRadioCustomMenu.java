package cn.soltetro.widget;

import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 自定义电台的菜单：diylayout2 编辑电台，diylayout 取消。
 */
public class DiyRadioCustomMenu
{
	/**
	 * Both ids must exist in layout_custom_menu_diyradio. buildMenu wires each one to the single
	 * click listener.
	 */
	private static final int[] ITEM_IDS = { R.id.diylayout2, R.id.diylayout };

	public static PopupWindow getMenu(Context context, View.OnClickListener listener,
			View.OnTouchListener touchListener, View.OnKeyListener keyListener)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_menu_diyradio, null);
		// Same popup as the share menu: full screen, focusable, and the back key goes to
		// keyListener.
		return CustomMenu.buildMenu(view, ITEM_IDS, listener, touchListener, keyListener);
	}
}
