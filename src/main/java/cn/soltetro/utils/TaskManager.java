/*
 * Tracks two daily tasks: checking whether today's sign-in is done and submitting a share. isSign
 * first compares the stored sign date with today's date and only then queries task details.
 * doShareTask attaches a result handler to a submit page and submits only when UserManager reports
 * a logged-in user.
 */
package cn.soltetro.utils;

import InternetRadio.all.DialogTask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.protocol.GetTaskDetailPage;
import cn.soltetro.protocol.SubmitResultData;
import cn.soltetro.protocol.SubmitTaskPage;
import cn.soltetro.protocol.TaskDetailData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskManager {

	// 签到
	public final static String SIGN_MARK = "1001";
	// 播放
	public final static String PLAY_MARK = "1002";
	// 分享
	public final static String ShARE_MARK = "1003";
	// 看广告
	public final static String AD_MARK = "1004";
	
	public static final String SIGN_DATE = "sign_date";
	
	/**
	 * 判断是否签到
	 * @param mContext
	 * @return
	 */
	public static boolean isSign(Context mContext) {
		boolean result = false;
		// With the empty default, a user who never signed in can never match today's formatted
		// date, so the result stays false.
		String date = PrefUtils.getPrefString(mContext, SIGN_DATE, "");
        // The pattern is day-level only, so any value stored on an earlier day fails the
        // comparison below.
        SimpleDateFormat   sf   =   new   SimpleDateFormat("yyyy-MM-dd");
        String now = sf.format(new Date());
        if (now.equals(date)) {
        	// 查询签到任务是否完成
    		GetTaskDetailPage mDeatilPage = new GetTaskDetailPage(null, null, null, null);
    		// Only the first detail entry is consulted, and an empty or null list leaves the
    		// result false.
    		if (mDeatilPage.mData != null && mDeatilPage.mData.size() > 0) {
    			TaskDetailData detail = mDeatilPage.mData.get(0);
    			if (detail.isFinish()) {
    				result = true;
    			}
    		}
        }
		return result;
	}
	
	/**
	 * 分享
	 */
	public static void doShareTask(final Context mContext) {
		final SubmitTaskPage page = new SubmitTaskPage(null, null, null, null);
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one, such as the main thread.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 提交任务结果的消息
				if (msg.what == 6825) {
					if (page != null && page.mData != null && page.mData.size() > 0) {
						SubmitResultData mData = page.mData.get(0);
						DialogTask.showTaskResult(mContext, mData.task_points, "分享内容给好友");
					}
				}
			}
		};
		// The handler is attached before refresh so the submit result can reach it.
		page.addHandler(handler);
		// When no user is logged in, nothing is submitted, the handler never receives a result and
		// no dialog appears.
		if (UserManager.getInstance().isLogin()) {
			page.setShowWaitDialogState(false);
			page.refresh(ShARE_MARK);
		}
	}
	
}
