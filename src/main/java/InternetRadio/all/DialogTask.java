/*
 * Shows a reward notice as a custom toast: it inflates a small layout, fills in the points and the
 * reason, and shows it centred for the long duration.
 */
package InternetRadio.all;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class DialogTask {

	/**
	 * @param context
	 * @param points 点数
	 * @param task_name 获得点数原因
	 */
	public static void showTaskResult(Context context, String points ,String task_name){
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
	    View layout = layoutInflater.inflate(R.layout.dialogtask, null);
	    TextView task_points =(TextView)layout.findViewById(R.id.task_points);
	    TextView task_name_tv =(TextView)layout.findViewById(R.id.task_name);
	    // The points are plain text with a plus sign added in front, so "5" is shown as "+5".
	    task_points.setText("+"+points);
	    task_name_tv.setText(task_name);
	    Toast localToast = new Toast(context);
	    localToast.setGravity(Gravity.CENTER, 0, 0);
	    localToast.setDuration(Toast.LENGTH_LONG);
	    localToast.setView(layout);
	    localToast.show();
	}
	
}
