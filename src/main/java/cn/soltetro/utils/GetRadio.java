package cn.soltetro.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Reads the favourite radios (ArrayList of CollectionBean) off the main thread and sends
 * them to handler as message 1.
 */
public class GetRadio
{
	public GetRadio(final Handler handler, final Context context)
	{
		new Thread()
		{
			public void run()
			{
				// A new thread runs per instance. The list arrives on the handler's thread as
				// msg.obj with what 1.
				Message msg = handler.obtainMessage(1);
				msg.obj = CollectionManager.getInstance().getCollList(
						DatabaseHelper.getInstance(context.getApplicationContext()), "radio");
				handler.sendMessage(msg);
			}
		}.start();
	}
}
