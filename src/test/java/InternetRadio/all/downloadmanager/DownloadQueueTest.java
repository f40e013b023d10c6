package InternetRadio.all.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import InternetRadio.all.AppRun;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.NetUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The download queue's states (DownloadManager over the first commit's DownloadData). */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

	private DownloadManager dm;
	/** The states each entry went through, as its handler heard them (progress left out). */
	private final Map<String, List<Integer>> states = new HashMap<String, List<Integer>>();
	private final Handler ui = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			List<Integer> l = states.computeIfAbsent(((DownloadData) msg.obj).name, k -> new ArrayList<Integer>());
			if (msg.what != DownloadData.MsgWhatDownloadInfo && (l.isEmpty() || l.get(l.size() - 1) != msg.what)) {
				l.add(msg.what);
			}
		}
	};

	private static void waitFor(BooleanSupplier cond) {
		for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean() && System.currentTimeMillis() < end;) {
			AppRun.run(100);
		}
		assertTrue(cond.getAsBoolean());
	}

	private static ChaptersData chapter(String id) {
		ChaptersData c = new ChaptersData();
		c.id = id;
		c.name = id;
		c.download_url = "http://" + AppServerUtils.DebugServicesIP + "/media/chapter/" + id + ".wav";
		c.album = new AlbumData();
		c.album.id = "2001";
		c.album.name = "三国演义";
		return c;
	}

	@Test
	public void oneAtATimeInTurnAndAPausedOneStaysPausedThenResumesWhereItStopped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 50000, 50000);
		AppRun.serve();
		dm = DownloadManager.getInstance();
		Context ctx = RuntimeEnvironment.getApplication();
		while (dm.getFileList().size() > 0) {
			dm.delete(0, ctx);
		}
		dm.setUiHandler(ui);
		try {
			DownloadData a = dm.add(chapter("30011"), ctx);
			DownloadData b = dm.add(chapter("30012"), ctx);
			assertTrue(a.running());
			assertTrue(!b.running() && b.getIsWaiting());

			dm.start(null, b); // b first: a goes back to waiting
			assertTrue(b.running() && !a.running() && a.getIsWaiting());
			waitFor(() -> b.curSize > 0);
			dm.stop(b); // b paused: the waiting a goes on
			assertTrue(a.running());
			assertFalse(b.running() || b.getIsWaiting());
			waitFor(() -> !dm.getFileList().contains(a));
			AppRun.run(1000);
			assertFalse(b.running()); // a paused entry is not started by the queue
			assertEquals(List.of(b), dm.getFileList());
			int stoppedAt = b.curSize;
			assertTrue(stoppedAt > 0 && stoppedAt < b.fileSize);

			dm.start(null, b);
			waitFor(() -> dm.getFileList().isEmpty());
			for (DownloadData d : new DownloadData[] { a, b }) {
				byte[] served = NetUtils.GetHttpData("http://" + AppServerUtils.DebugServicesIP + "/media/chapter/" + d.id + ".wav", 10000, false);
				assertArrayEquals(served, Files.readAllBytes(new File(d.getSavePath()).toPath()));
			}
			// started, stopped, started again, completed
			List<Integer> run = List.of(DownloadData.MsgWhatStart, DownloadData.MsgWhatStoped, DownloadData.MsgWhatStart,
					DownloadData.MsgWhatCompleted);
			assertEquals(run, states.get("30011"));
			assertEquals(run, states.get("30012"));
		} finally {
			dm.setUiHandler(null);
		}
	}
}
