package cn.soltetro.widget;

import InternetRadio.all.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 分享菜单：全屏半透明弹窗，底部 contentLayout 里是各个分享平台和取消。
 * The caller shows it, slides contentLayout in and out, and tells the items apart by id
 * (livelayout1 微信好友, livelayout3 朋友圈, livelayout10 QQ好友, livelayout2 QQ空间,
 * livelayout4 腾讯微博, livelayout7 新浪微博, menu_item_txt_cancel 取消).
 */
public class CustomMenu
{
	/**
	 * Every id must exist in layout_custom_menu. One click listener serves them all and tells them
	 * apart by view id.
	 */
	private static final int[] ITEM_IDS = { R.id.livelayout1, R.id.livelayout3, R.id.livelayout10, R.id.livelayout2,
			R.id.livelayout4, R.id.livelayout7, R.id.menu_item_txt_cancel };

	/**
	 * @param listener 各项的点击
	 * @param touchListener 弹窗上任意处的触摸（可为 null），调用者用它在点到空白处时收起
	 * @param keyListener 弹窗有焦点时的按键（返回键）
	 */
	public static PopupWindow getMenu(Context context, View.OnClickListener listener,
			View.OnTouchListener touchListener, View.OnKeyListener keyListener)
	{
		// Inflated with no parent, so the root's XML layout params are dropped; the PopupWindow
		// sets the size.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_menu, null);
		return buildMenu(view, ITEM_IDS, listener, touchListener, keyListener);
	}

	/**
	 * Shared with DiyRadioCustomMenu: a full-screen focusable popup whose root takes the touches
	 * and keys, with the given items wired to the click listener.
	 */
	static PopupWindow buildMenu(View view, int[] itemIds, View.OnClickListener listener,
			View.OnTouchListener touchListener, View.OnKeyListener keyListener)
	{
		// An id missing from the inflated layout throws a NullPointerException here.
		for (int i = 0; i < itemIds.length; i++)
		{
			view.findViewById(itemIds[i]).setOnClickListener(listener);
		}
		// Without a touch listener, taps on the blank area do nothing, and only the back key or an
		// item closes the menu.
		if (touchListener != null)
		{
			view.setOnTouchListener(touchListener);
		}
		// The root holds the focus while the popup shows, so it receives the back key.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(keyListener);
		// Full screen and focusable (last argument true), so the popup takes key events and the
		// backdrop covers the whole screen.
		PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background is needed for outside touches and the back key to reach the popup.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		return pop;
	}
}
