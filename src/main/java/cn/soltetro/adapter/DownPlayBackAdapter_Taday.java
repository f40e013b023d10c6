package cn.soltetro.adapter;

import android.content.Context;
import android.widget.CheckBox;

import cn.soltetro.protocol.ProgramData;

import java.util.ArrayList;

/**
 * 回播下载列表（今天）的适配器。行和选择与昨天的一样；今天的列表由页面先滤掉正在播的节目和没有回播地址的节目。
 */
public class DownPlayBackAdapter_Taday extends DownPlayBackAdapter
{
	/**
	 * Behaves exactly like DownPlayBackAdapter; only the class differs for the today page.
	 */
	public DownPlayBackAdapter_Taday(ArrayList<ProgramData> list, Context context, CheckBox selectCheck)
	{
		super(list, context, selectCheck);
	}
}
