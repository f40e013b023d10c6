package cn.soltetro.widget;

import InternetRadio.all.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;

/**
 * 定时关闭（睡眠）对话框：选择多少分钟后停止播放，或者不开启。
 * The choice goes to PlayManager.setTimerStop (0 cancels), and is kept in the preference
 * "stopSeconds" ("" when off; "stopJis", the episode count, is cleared), which the play screen
 * reads to show the remaining time. The play screen passes itself to hear about the choice.
 */
public class Dialog_ClockStop extends Dialog
{
	/** 定时关闭设置后，通知播放页更新显示的剩余时间（"" 为未开启） */
	public interface UpStopTimeInterface
	{
		public void updataStopTimeText(String text);
	}

	/**
	 * The play screen reads these same keys, so renaming one breaks its remaining-time display.
	 */
	public static final String PREF_STOP_SECONDS = "stopSeconds";
	public static final String PREF_STOP_JIS = "stopJis";

	// 可选的分钟数，0 为不开启
	static final int[] MINUTES = { 0, 10, 20, 30, 60, 90 };

	private Context mContext;
	private UpStopTimeInterface mUpStopTime;
	private GridView mGridView;

	public Dialog_ClockStop(Context context)
	{
		this(context, null);
	}

	public Dialog_ClockStop(Context context, UpStopTimeInterface upStopTime)
	{
		super(context, R.style._dialog_sleep);
		mContext = context;
		mUpStopTime = upStopTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sleeptimepicker);
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(R.string.sleep);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(new TimeAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes MINUTES directly, so the adapter must list the options in
				// MINUTES order.
				setStopTime(MINUTES[position]);
				dismiss();
			}
		});
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The chosen item may have changed since the last show.
		((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Starts (minutes > 0) or cancels (0) the stop timer and tells the play screen.
	 */
	void setStopTime(int minutes)
	{
		// The long math turns 90 minutes into 5400 seconds; 0 gives 0 and cancels.
		long seconds = minutes * 60L;
		PlayManager.getInstance().setTimerStop(seconds);
		// Stored as a seconds string, e.g. "1800" for 30 minutes. selectedIndex compares in the
		// same form.
		PrefUtils.setPrefString(mContext, PREF_STOP_SECONDS, seconds > 0 ? String.valueOf(seconds) : "");
		// The episode-count stop is cleared, so only the minutes choice stays saved.
		PrefUtils.setPrefString(mContext, PREF_STOP_JIS, "");
		if (mUpStopTime != null)
		{
			mUpStopTime.updataStopTimeText(seconds > 0 ? formatTime(seconds) : "");
		}
		if (seconds > 0)
		{
			CommUtils.showToast(mContext, mContext.getString(R.string.timing_stop_time, minutes));
		}
		else
		{
			CommUtils.showToast(mContext, mContext.getString(R.string.cancel_stop_time));
		}
	}

	/**
	 * Remaining time as the play screen shows it (the same form as the countdown): 1800 gives
	 * "00:30:00".
	 */
	static String formatTime(long seconds)
	{
		// Hours are not capped: 5400 gives "01:30:00", and 90000 gives "25:00:00".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * The option matching the saved stop time is drawn selected; with no saved time, "off" is.
	 */
	private int selectedIndex()
	{
		// Called for every drawn row, so the preference is read once per row.
		String saved = PrefUtils.getPrefString(mContext, PREF_STOP_SECONDS, "");
		for (int i = 0; i < MINUTES.length; i++)
		{
			// Option 0 matches the empty string saved when off. A saved value not in the list,
			// e.g. "2700", matches nothing.
			if (saved.equals(MINUTES[i] > 0 ? String.valueOf(MINUTES[i] * 60L) : ""))
			{
				return i;
			}
		}
		// -1 leaves every option unselected.
		return -1;
	}

	private class TimeAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return MINUTES.length;
		}

		@Override
		public Object getItem(int position)
		{
			return MINUTES[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Rows are reused. Both the text and the selected state are set below for every
				// row, so nothing carries over from a recycled row.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.stop_gridview_item, parent, false);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			if (MINUTES[position] == 0)
			{
				text.setText(R.string.sleep_off);
			}
			else
			{
				text.setText(mContext.getString(R.string.sleep_minutes, MINUTES[position]));
			}
			text.setSelected(position == selectedIndex());
			return convertView;
		}
	}
}
