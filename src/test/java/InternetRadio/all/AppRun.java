package InternetRadio.all;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;

/** Test helper: the stand-in server, and the host's part (looper, started activities). */
public final class AppRun {

	public static AppServer server;
	/** The screen opened last: run() draws it, as the host does each frame (ViewPager scrolls in draw). */
	private static Activity shown;

	/**
	 * Starts the stand-in app server once and points the app at it, as the debug screen does; makes
	 * the app's folders as its first screen does.
	 */
	public static void serve() throws Exception {
		// Started once and kept static for later tests; port 0 takes any free port, read back
		// through port().
		if (server == null) {
			server = AppServer.start(0);
		}
		// Set on every call, so a test that pointed the app elsewhere leaves no trace in the next
		// one.
		AppServerUtils.DebugServicesIP = "127.0.0.1:" + server.port();
		CommUtils.InitSD();
		CommUtils.Init();
	}

	/** Runs the main looper for ms of app time, giving worker threads (real HTTP) real time too. */
	public static void run(long ms) {
		// Steps of 50 ms, so ms rounds up to a whole step: run(120) idles 150 ms, and zero or less
		// idles nothing.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			View root = shown == null ? null : shown.getWindow().getDecorView();
			// Before layout the decor is 0 by 0, and createBitmap refuses a zero size.
			if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
				root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			}
			try {
				// Real time for the HTTP threads, which the paused looper clock does not move:
				// run(2000) sleeps about 200 ms.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shown = a;
		return a;
	}

	/** Opens the activity that `from` started last (null when it started none). */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Implicit intents, with no component, are passed over; each call consumes one, so no
		// intent opens twice.
		while (next != null && next.getComponent() == null) {
			next = shadowOf(from).getNextStartedActivity();
		}
		if (next == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return open(cls, next);
	}

	/**
	 * Starts the app as its host does: the launcher intent opens Welcome, whose real timers run;
	 * each screen it leads to is opened in turn (a person taps the guide's start button) until the
	 * main screen shows. The names of the screens on the way go to `path`.
	 */
	public static SolteTroMainActivity launch(List<String> path) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		Activity screen = open(Welcome.class, launcher);
		path.add(screen.getClass().getSimpleName());
		while (!(screen instanceof SolteTroMainActivity)) {
			run(500);
			if (screen instanceof IntroduceActivity) {
				screen.findViewById(R.id.startMain).performClick();
			}
			Activity next = follow(screen);
			if (next != null) {
				screen = next;
				path.add(screen.getClass().getSimpleName());
			}
		}
		run(3000);
		return (SolteTroMainActivity) screen;
	}

	/** The texts of the text views shown on the screen, in layout order. */
	/** The texts on an activity's screen. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Hidden or wholly clipped views add nothing, nor do their children; empty texts are
		// skipped.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
