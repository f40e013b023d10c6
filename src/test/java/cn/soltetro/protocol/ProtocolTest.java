package cn.soltetro.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import InternetRadio.all.AppRun;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.FileUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One page's round trip through BaseProtocolPage against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};
	private final List<String> bodies = new ArrayList<String>();

	/** The next message a page sends (null after 10 s). */
	private Message next() {
		for (long end = System.currentTimeMillis() + 10000; got.isEmpty() && System.currentTimeMillis() < end;) {
			AppRun.run(50);
		}
		return got.isEmpty() ? null : got.remove(0);
	}

	/** A local server that keeps each request body and hands it on to the stand-in server. */
	private HttpServer recorder(final int target) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (bodies) {
				bodies.add(new String(body, StandardCharsets.UTF_8));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + target + ex.getRequestURI()).openConnection();
			c.setRequestMethod(ex.getRequestMethod());
			c.setDoOutput(true);
			c.getOutputStream().write(body);
			byte[] answer = c.getInputStream().readAllBytes();
			ex.sendResponseHeaders(c.getResponseCode(), answer.length);
			OutputStream out = ex.getResponseBody();
			out.write(answer);
			out.close();
		});
		s.start();
		return s;
	}

	private static UploadAlbumData album(String id) {
		UploadAlbumData up = new UploadAlbumData();
		up.amd = id;
		up.pno = "1";
		up.csb = "desc";
		return up;
	}

	@Test
	public void aPageAsksParsesTellsItsHandlersAndKeepsTheAnswer() throws Exception {
		AppRun.serve();
		FileUtils.deleteFileOrPath(FileUtils.getAppBasePath() + "protocol");
		HttpServer rec = recorder(AppRun.server.port());
		AppServerUtils.DebugServicesIP = "127.0.0.1:" + rec.getAddress().getPort();
		try {
			AlbumDetailsPage page = new AlbumDetailsPage("", album("2002"), handler, null, true);
			assertTrue(page.mData.isEmpty());
			page.setExtraInterface(() -> 7);
			page.refresh(album("2002"));
			Message m = next();
			assertEquals(AlbumDetailsPage.MSG_WHAT_OK, m.what);
			assertEquals(7, m.arg2);

			// the request: the action, the encoded common and page parameters, the format
			String body = bodies.get(0);
			assertTrue(body, body.matches("action=getAlbumDetails&para=[A-Za-z0-9_-]+&format=json"));
			String para = new String(Base64.getUrlDecoder().decode(body.replaceAll(".*para=([^&]*).*", "$1")), "UTF-8");
			assertTrue(para, para.startsWith("sys=") && para.contains("&dev=") && para.endsWith("&amd=2002&pno=1&csb=desc"));

			// the answer, parsed: the album with its chapters in the asked order
			AlbumChaptersListData d = page.mData.get(0).mData;
			assertEquals("水浒传", d.album.name);
			assertEquals(3, d.mList.size());
			assertEquals("第3回 鲁提辖拳打镇关西", d.mList.get(0).name);
			assertEquals(page.uptime, d.album.uptime);

			// a new page for the same parameters reads the kept answer at once; the same answer
			// again is "not changed"; another album has no kept answer
			AlbumDetailsPage again = new AlbumDetailsPage("", album("2002"), handler, null, true);
			assertEquals("第3回 鲁提辖拳打镇关西", again.mData.get(0).mData.mList.get(0).name);
			again.refresh(album("2002"));
			assertEquals(AlbumDetailsPage.MSG_WHAT_DATA_NOT_CHANGE, next().what);
			assertTrue(new AlbumDetailsPage("", album("2001"), handler, null, true).mData.isEmpty());

			// an error errcode (no such album) is the error message, and the data stays
			again.refresh(album("9999"));
			assertEquals(AlbumDetailsPage.MSG_WHAT_FAIL, next().what);
			assertEquals("水浒传", again.mData.get(0).mData.album.name);

			// a cancelled request tells nobody
			again.refresh(album("2002"));
			again.cancel();
			AppRun.run(1500);
			assertTrue(got.isEmpty());
		} finally {
			rec.stop(0);
			AppRun.serve();
		}
	}
}
