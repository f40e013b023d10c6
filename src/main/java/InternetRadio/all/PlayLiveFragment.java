package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.utils.PlayManager;

/**
 * 直播信息页：当前节目名、播出时间和主播，播放时图标转动。
 * 回播(5)时显示正在回播的节目。
 */
public class PlayLiveFragment extends BaseFragment {

	private TextView programName;
	private TextView programTime;
	private TextView djName;
	private ImageView animImage;
	/**
	 * Survives view rebuilds: playAnimation before the view exists only records the state, and
	 * onCreateView starts the spin.
	 */
	private boolean isPlaying = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_live_frament, null);
		programName = (TextView) view.findViewById(R.id.tv_program_name);
		programTime = (TextView) view.findViewById(R.id.play_time);
		djName = (TextView) view.findViewById(R.id.tv_dj_name);
		animImage = (ImageView) view.findViewById(R.id.play_live_anim);
		refresh();
		if (isPlaying) {
			playAnimation();
		}
		return view;
	}

	/**
	 * 按当前节目刷新文字；视图未建时不做事
	 */
	public void refresh() {
		if (programName == null) {
			return;
		}
		ProgramData program = getProgram();
		if (program == null) {
			// Clears the other fields too so values from the previous program do not remain.
			programName.setText("暂无节目信息");
			programTime.setText("");
			djName.setText("");
			return;
		}
		programName.setText(program.name);
		// An empty start_time leaves the time blank; start_time must not be null.
		if (program.start_time.length() > 0) {
			programTime.setText(program.start_time + "-" + program.end_time);
		} else {
			programTime.setText("");
		}
		// Names are joined with single spaces and the leading one trimmed, e.g. "A" and "B" give
		// "A B"; a null dj list gives "".
		String dj = "";
		if (program.dj != null) {
			for (int i = 0; i < program.dj.size(); i++) {
				dj = dj + " " + ((DjData) program.dj.get(i)).name;
			}
		}
		djName.setText(dj.trim());
	}

	/**
	 * 换了电台：重新取节目，播放中的动画从头转
	 */
	public void restart() {
		refresh();
		if (isPlaying) {
			// Stopped first so a fresh animation replaces the running one.
			stopAnimation();
			playAnimation();
		}
	}

	public void playAnimation() {
		isPlaying = true;
		if (animImage == null) {
			return;
		}
		// One turn about the image centre every 3000 ms, linear and endless, so there is no pause
		// between turns.
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(3000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		animImage.startAnimation(anim);
	}

	public void stopAnimation() {
		isPlaying = false;
		if (animImage != null) {
			animImage.clearAnimation();
		}
	}

	private ProgramData getProgram() {
		PlayManager pm = PlayManager.getInstance();
		// In type 5 the current item is the program being replayed; otherwise the current program
		// comes from the schedule PlayManager holds.
		if (pm.getPlayType() == 5) {
			GeneralBaseData cur = pm.getCurPlayData();
			return cur instanceof ProgramData ? (ProgramData) cur : null;
		}
		RadioProgramSchedulePage page = pm.getRadioDetails(0);
		return page != null ? page.getCurProgram() : null;
	}

	@Override
	public void onDestroyView() {
		if (animImage != null) {
			animImage.clearAnimation();
		}
		// With these null, refresh() returns early and play/stop only record the state.
		programName = null;
		animImage = null;
		super.onDestroyView();
	}
}
