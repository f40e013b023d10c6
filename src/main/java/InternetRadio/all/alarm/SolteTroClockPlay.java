/*
 * Lists the stored alarms from a cursor returned by Alarms.getAlarmsCursor and lets the user
 * switch them on or off, open them for editing, add new ones and delete several at once. onCreate
 * opens the cursor, and updateLayout connects the title-bar edit button, the add button, the
 * delete bar and the select-all box to an inner CursorAdapter. The isEditState flag and the
 * mIDs_del list are shared by the adapter and every handler. bindView reads them to choose between
 * an on/off checkbox and a selection mark for each row, while row taps, select-all and
 * delSelectClock change them. intoEditState enters batch mode, and exitEditState queries the
 * cursor again, clears the selection and hides the edit bar.
 */
package InternetRadio.all.alarm;

import InternetRadio.all.R;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SolteTroClockPlay extends BaseSecondFragmentActivity implements
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private LayoutInflater mFactory;
	/**
	 * Cursor over the alarms, opened in onCreate and closed in onDestroy; exitEditState assigns a
	 * newly queried cursor here.
	 */
	private Cursor mCursor;
	private static final String CLOCK_TYPE = "CLOCK_TYPE";
	private ListView mAlarmsList;
	final static boolean DEBUG = false;
	final static String PREFERENCES = "AlarmClock";

	private AlarmTimeAdapter adapter;
	private TextView select_count;
	private RelativeLayout edit_bar;
	/**
	 * True while batch-delete mode is on; bindView and the row handlers branch on it, so each
	 * change is followed by notifyDataSetChanged to redraw the rows.
	 */
	private boolean isEditState = false;

	private CheckBox select_check;
	private Button delete_btn;
	/**
	 * Alarm ids marked for deletion; its size feeds the counter text and is compared with the row
	 * count to decide whether everything is selected.
	 */
	private ArrayList<Integer> mIDs_del = new ArrayList<Integer>();
	private RelativeLayout mLayout;

	SolteTroClockPlay pList = this;

	private LinearLayout failLayout;

	SolteTroApplication app = null;

	/**
	 * The cursor must exist before updateLayout, which builds the adapter from it and uses its
	 * count to show or hide failLayout.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		app = ((SolteTroApplication) getApplicationContext());
		mFactory = LayoutInflater.from(this);
		mCursor = Alarms.getAlarmsCursor(getContentResolver());
		getIntent();
		updateLayout();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	private void updateLayout() {
		// setContentView has to run first so that the findViewById lookups below find the views of
		// this layout.
		setContentView(R.layout.alarm_clock_edit);
		initTitleBar();
		edit_bar = (RelativeLayout) findViewById(R.id.edit_bar);
		select_check = (CheckBox) findViewById(R.id.select_check);
		select_count = (TextView) findViewById(R.id.select_count);
		delete_btn = (Button) findViewById(R.id.delete_btn);

		failLayout = (LinearLayout) findViewById(R.id.failLayout);

		// The empty-state layout shows when the cursor is null or has no rows; the adapter's
		// getCount repeats this check whenever the list asks for its count.
		if (mCursor != null && mCursor.getCount() > 0) {
			failLayout.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}

		setTitle(getString(R.string.Warn_Title5));
		// 设置编辑按钮属性
		setContentDescription("点击进行批量删除");
		setEditBtnImage(R.drawable.title_delete_btn);
		setEditBtnClickListenser(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Toggles the mode. When not editing and rows exist, it enters edit mode and swaps
				// the icon; with no rows it only shows a toast. When already editing, it restores
				// the icon and leaves edit mode.
				if (!isEditState) {
					if (adapter == null || adapter.getCount() <= 0) {
						Toast.makeText(SolteTroClockPlay.this, "没有可编辑内容",
								Toast.LENGTH_SHORT).show();
					} else {
						setContentDescription("点击退出编辑模式");
						intoEditState();
						setEditBtnImage(R.drawable.title_delete_btn_ok);
						updateSelectCount(mIDs_del.size());

					}
				} else {
					setContentDescription("点击进行批量删除");
					setEditBtnImage(R.drawable.title_delete_btn);
					exitEditState();
				}

			}
		});

		mAlarmsList = (ListView) findViewById(R.id.alarms_list);
		// The adapter is built on the cursor held at this moment and keeps its own reference to
		// it.
		adapter = new AlarmTimeAdapter(this, mCursor);

		mAlarmsList.setAdapter(adapter);
		mAlarmsList.setVerticalScrollBarEnabled(true);
		mAlarmsList.setOnItemClickListener(this);
		mAlarmsList.setOnItemLongClickListener(this);
		mAlarmsList.setOnCreateContextMenuListener(this);
		mAlarmsList.setOnTouchListener(this);

		View addAlarm = findViewById(R.id.add_alarm);
		addAlarm.setContentDescription("点击添加新的预约");
		addAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addNewAlarm();

				LogUtils.DebugLog("add new alarm");
			}
		});

		delete_btn.setContentDescription("点击删除所选预约");
		delete_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				delSelectClock();
			}
		});

		select_check.setContentDescription("选择所有预约");
		select_check
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Checking selects every id. Unchecking clears the selection only if it was complete.
			// Example: with 3 rows all selected, tapping one row leaves 2 ids, and the row handler
			// then unchecks the box. Here isSelectAll is false, so the 2 remaining ids are kept.
			public void onCheckedChanged(CompoundButton arg0,
					boolean arg1) {
				if (arg1) {
					select_check.setContentDescription("取消全选");
					adapter.selectAll(true);
				} else {
					if (adapter.isSelectAll()) {
						select_check.setContentDescription("选择所有预约");
						adapter.selectAll(false);
					}
				}
				adapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * Leaves batch mode. It queries the alarms again so failLayout reflects any deletions, then
	 * empties the selection, unchecks select-all, resets the counter to 0 and redraws the rows.
	 */
	private void exitEditState() {
		isEditState = false;
		edit_bar.setVisibility(View.GONE);
		mCursor = Alarms.getAlarmsCursor(getContentResolver());

		if (mCursor != null && mCursor.getCount() > 0) {
			failLayout.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}

		setEditBtnImage(R.drawable.title_delete_btn);
		mIDs_del.clear();
		select_check.setChecked(false);
		updateSelectCount(0);
		adapter.notifyDataSetChanged();
	}

	private void intoEditState() {
		isEditState = true;
		edit_bar.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens another instance of this activity with CLOCK_TYPE 0, but only when the adapter has
	 * rows.
	 */
	protected void startEdit() {
		if (adapter != null && adapter.getCount() > 0) {
			Intent intent = new Intent(this, SolteTroClockPlay.class);
			intent.putExtra(CLOCK_TYPE, 0);
			ActivityUtils.startActivity(this, intent);
		} else {
			CommUtils.showToast(this, "没有可编辑的");
		}
	}

	/**
	 * With nothing selected it shows a toast. Otherwise it asks for confirmation, and on confirm
	 * it deletes each selected id through Alarms.deleteAlarm and then calls exitEditState. The
	 * cancel button does nothing beyond closing the dialog.
	 */
	protected void delSelectClock() {
		if (mIDs_del.size() <= 0) {
			CommUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.mypage_nodata_edit_order));
		} else {

			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("是否要删除该预约")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {

					for (int i = 0; i < mIDs_del.size(); i++) {
						Alarms.deleteAlarm(SolteTroClockPlay.this,
								mIDs_del.get(i));
					}
					CommUtils
					.showToast(
							getApplicationContext(),
							getString(R.string.Select_Del_Success));

					adapter.notifyDataSetChanged();
					exitEditState();
				}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
				}
			}).show();
		}
	}

	protected void exitEdit() {
		ActivityUtils.finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds alarm rows and also keeps the cursor it was given, so selectAll can walk every row's
	 * id.
	 */
	private class AlarmTimeAdapter extends CursorAdapter {
		private Cursor mCursor;

		public AlarmTimeAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mCursor = cursor;
		}

		// 判断集合是否全选
		public boolean isSelectAll() {
			// Compares the row count with the selection size, so 4 rows and 4 ids gives true. This
			// relies on mIDs_del holding no duplicates, which the row handler ensures by adding an
			// id only when it is absent.
			return super.getCount() == mIDs_del.size();
		}

		// 是否全选
		public void selectAll(boolean isall) {
			if (isall) {
				mIDs_del.clear();
				mCursor.moveToFirst();
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					mIDs_del.add(mCursor.getInt(0));
					mCursor.moveToNext();
				}
				updateSelectCount(mIDs_del.size());
			} else {
				mIDs_del.clear();
				updateSelectCount(mIDs_del.size());
			}
		}

		@Override
		public int getCount() {
			// Besides returning the count, it toggles failLayout each time the list asks, so the
			// empty view follows the cursor.
			int count = super.getCount();
			if (count > 0) {
				failLayout.setVisibility(View.GONE);
			} else {
				failLayout.setVisibility(View.VISIBLE);
			}

			return count;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.alarm_time, parent, false);

			DigitalClock digitalClock = (DigitalClock) ret
					.findViewById(R.id.digitalClock);
			digitalClock.setLive(false);
			return ret;
		}

		/**
		 * Binds all the data in the Alarm Cursor to the view.
		 */
		@Override
		public void bindView(View view, final Context context, Cursor cursor) {

			// Builds an Alarm from the cursor row the adapter is currently positioned on.
			final Alarm alarm = new Alarm(cursor);

			final CheckBox clockOnOff = (CheckBox) view
					.findViewById(R.id.clock_onoff);
			final ImageView isDel = (ImageView) view
					.findViewById(R.id.clock_isdel);

			// Set the time
			final Calendar c = Calendar.getInstance();
			// Only the hour and minute are set on today's calendar; the formatted newTime goes
			// into the accessibility descriptions below.
			c.set(Calendar.HOUR_OF_DAY, alarm.hour);
			c.set(Calendar.MINUTE, alarm.minutes);
			final CharSequence newTime = DateFormat.format("kk:mm", c);

			final LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.layout);
			// 设置辅助功能标题
			final RadioItemBean ribData1 = CommUtils.GetRadioBean(alarm.item);
			// The channel and item names come from the radio bean for alarm.item and become empty
			// strings when no bean is found, so the descriptions still build.
			final String channelName = ribData1 != null ? String.valueOf(ribData1.ChannelName) : "";
			final String itemName = ribData1 != null ? String.valueOf(ribData1.name) : "";
			// In edit mode the on/off box is hidden and the selection image shows whether this
			// alarm's id is in mIDs_del.
			if (isEditState) {
				// 编辑状态时替换ONOFF按钮为删除选择
				isDel.setVisibility(View.VISIBLE);
				clockOnOff.setVisibility(View.GONE);
				final int id = alarm.id;
				if (mIDs_del.contains(id)) {
					layout.setContentDescription("点击取消选中预约" + newTime + "播放"
							+ channelName);
					isDel.setImageResource(R.drawable.comm_checkbox_checked);
				} else {
					layout.setContentDescription("点击选中预约" + newTime + "播放"
							+ channelName);
					isDel.setImageResource(R.drawable.comm_checkbox_unchecked);
				}
			} else {
				if (alarm.enabled) {
					layout.setContentDescription("预约" + newTime + "播放"
							+ channelName
							+ "设置已开启点击可以进入预约编辑页面修改");
				} else {
					layout.setContentDescription("预约" + newTime + "播放"
							+ channelName
							+ "设置已关闭点击可以进入预约编辑页面修改");
				}

				isDel.setVisibility(View.GONE);
				clockOnOff.setVisibility(View.VISIBLE);
			}

			if (alarm.enabled) {
				clockOnOff.setContentDescription("点击关闭预约" + newTime + "播放"
						+ channelName);
			} else {
				clockOnOff.setContentDescription("点击打开预约" + newTime + "播放"
						+ channelName);
			}

			clockOnOff.setChecked(alarm.enabled);

			clockOnOff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Compares the box's new state with the state captured at bind time and calls
					// Alarms.enableAlarm only when they differ.
					boolean enabled = clockOnOff.isChecked();
					if (enabled != alarm.enabled) {
						// 单独选中改状态
						if (enabled) {
							clockOnOff.setContentDescription("点击关闭预约"
									+ newTime + "播放" + itemName);
						} else {
							clockOnOff.setContentDescription("点击打开预约"
									+ newTime + "播放" + itemName);
						}

						Alarms.enableAlarm(context, alarm.id, enabled);
					}
				}
			});

			DigitalClock digitalClock = (DigitalClock) view
					.findViewById(R.id.digitalClock);
			layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// In edit mode a tap adds the id or removes it, then syncs the select-all box,
					// the counter and the rows.
					if (isEditState) {
						if (mIDs_del.contains(alarm.id)) {
							for (int i = 0; i < mIDs_del.size(); i++) {
								if (mIDs_del.get(i) == alarm.id) {
									mIDs_del.remove(i);
								}
							}
						} else {
							mIDs_del.add(alarm.id);
						}

						if (adapter.isSelectAll()) {
							select_check.setChecked(true);
						} else {
							select_check.setChecked(false);
						}

						updateSelectCount(mIDs_del.size());

						adapter.notifyDataSetChanged();
					} else {
						// An alarm whose mDays equals DaysOfWeek.programDays or is 0 is not opened
						// in SetAlarm and shows a toast instead. The same test further down picks
						// repeat text or author text.
						if (alarm.daysOfWeek.mDays != DaysOfWeek.programDays
								&& alarm.daysOfWeek.mDays != 0) {
							final int id = alarm.id;
							Intent intent = new Intent(context,
									SetAlarm.class);
							intent.putExtra(Alarms.ALARM_ID, id);
							LogUtils.DebugLog("Alarms.ALARM_ID:"
									+ Alarms.ALARM_ID);
							LogUtils.DebugLog("(int) id:" + id);
							ActivityUtils.startActivity(
									SolteTroClockPlay.this, intent);

						} else {
							Toast.makeText(SolteTroClockPlay.this, "不可编辑",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			layout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// A long press enters edit mode only if the list has rows. Returning true
					// consumes the press so the click handler does not also fire.
					if (!isEditState && !isEditState) {
						if (adapter == null || adapter.getCount() <= 0) {
							Toast.makeText(SolteTroClockPlay.this,
									"没有可编辑内容", Toast.LENGTH_SHORT).show();
						} else {
							intoEditState();
							setEditBtnImage(R.drawable.title_delete_btn_ok);
							updateSelectCount(mIDs_del.size());

						}
					}
					return true;
				}
			});

			digitalClock.updateTime(c);
			digitalClock.setTypeface(Typeface.DEFAULT);

			// Set the repeat text, or the author for program and one-off alarms.
			TextView daysOfWeekView = (TextView) view
					.findViewById(R.id.daysOfWeek);
			// Repeating alarms show their days text, hidden when it is empty; the other alarms
			// show the author of their radio bean when one is found.
			if (alarm.daysOfWeek.mDays != DaysOfWeek.programDays
					&& alarm.daysOfWeek.mDays != 0) {

				final String daysOfWeekStr = alarm.daysOfWeek.toString(
						SolteTroClockPlay.this, false);
				if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
					daysOfWeekView.setText(daysOfWeekStr);
					daysOfWeekView.setVisibility(View.VISIBLE);
				} else {
					daysOfWeekView.setVisibility(View.GONE);
				}
			} else {

				int mDays = alarm.daysOfWeek.mDays;
				RadioItemBean ribData = null;
				ribData = CommUtils.GetRadioBean(alarm.item);
				if (ribData != null) {
					daysOfWeekView.setVisibility(View.VISIBLE);
					daysOfWeekView.setText(ribData.author);
				}
			}

			// Display the label
			TextView labelView = (TextView) view.findViewById(R.id.label);
			if (alarm.label != null && alarm.label.length() >= 0) {
				labelView.setText(alarm.label);
				labelView.setVisibility(View.VISIBLE);
			} else {
				labelView.setVisibility(View.GONE);
			}

			ImageView isRepeat = (ImageView) view
					.findViewById(R.id.isRepeat_image);

			// The icon reflects daysOfWeek.isRepeatSet.
			if (alarm.daysOfWeek.isRepeatSet()) {
				isRepeat.setImageResource(R.drawable.repeat);
			} else {
				isRepeat.setImageResource(R.drawable.repteat_no);
			}

		}

	}

	/**
	 * add a new alarm
	 */
	private void addNewAlarm() {
		// Unlike a row tap, this starts SetAlarm without an ALARM_ID extra.
		Intent intent = new Intent(this, SetAlarm.class);
		ActivityUtils.startActivity(this, intent);
	}

	/**
	 * Sets the checkbox, stores the enabled state, and on enabling shows the SetAlarm toast for
	 * the alarm's hour, minutes and days.
	 */
	private void updateIndicatorAndAlarm(boolean enabled, CheckBox bar,
			Alarm alarm) {
		bar.setChecked(enabled);

		Alarms.enableAlarm(this, alarm.id, enabled);
		if (enabled) {
			SetAlarm.popAlarmSetToast(this, alarm.hour, alarm.minutes,
					alarm.daysOfWeek);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The result is passed to the superclass only when it is RESULT_OK.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null) { // cursor could be null
			// Closes whichever cursor mCursor holds at destroy time.
			mCursor.close();
		}
	}

	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			final long id) {
		// Consumes the long click; long presses are handled by each row's own layout listener.
		return true;
	}

	/**
	 * 显示删除提示对话框
	 */
	private void showDelTipDialog(final int id) {
		// Confirms and deletes a single alarm by id. The cancel button has a null listener, so it
		// only closes the dialog.
		AlertDialog.Builder d = new AlertDialog.Builder(SolteTroClockPlay.this);

		d.setTitle("是否删除此预约");
		d.setNegativeButton("取消", null);
		d.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Alarms.deleteAlarm(SolteTroClockPlay.this, id);
				adapter.notifyDataSetChanged();
			}
		});
		d.create().show();
	}

	private void updateSelectCount(int count) {
		// The count is appended to a fixed prefix, so 3 gives "已选3".
		select_count.setText("已选" + count);
	}

}
