// Stand-in for the app's own server (api/ServiceCenter.do and the media it hands out), which can't be had here: a small local HTTP server whose answers are computed from data.json.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on 127.0.0.1. POST (or GET) /api/ServiceCenter.do with action=&lt;action&gt;&amp;para=&lt;the
 * app's encoded parameters&gt; answers {"errcode":"100000","result":[...]}, or another errcode for
 * an unknown action or a bad parameter. The app reaches it through
 * AppServerUtils.DebugServicesIP = "127.0.0.1:&lt;port&gt;". Every URL in an answer uses the address
 * the request came to (its Host), and points back here: /live/ (HLS and a plain MP3 stream),
 * /media/chapter/ (WAV), /replay/ (HLS of MP3 segments, and a whole MP3), /logo/ (PNG), /discuss, /apk/. State lives in memory.
 */
public class AppServer {

	static final String OK = "100000";
	static final String E_ACTION = "100001"; // unknown action
	static final String E_PARAM = "100002"; // missing or bad parameter
	static final String E_NOT_FOUND = "100003"; // no such item
	static final String E_LOGIN = "100004"; // not signed in
	static final String E_DONE = "100005"; // the task has no times left

	private static final int PAGE = 10;
	private static final int SEGMENT_SECONDS = 6;
	private static final int REPLAY_SEGMENT_SECONDS = 60;
	private static final String BIND_TASK = "1005"; // reward of the first QQ binding
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer server;
	private final ExecutorService pool;
	private final JsonObject data;
	private final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> radios = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> djs = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> albums = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> chapters = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> chapterAlbum = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> specials = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> tasks = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Integer> tone = new HashMap<String, Integer>(); // radio/chapter id -> pitch

	// what users did (keys: "usr", or "dev:<device id>" when nobody is signed in)
	private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	private final Map<String, Integer> points = new HashMap<String, Integer>();
	private final Map<String, Integer> earned = new HashMap<String, Integer>();
	private final Map<String, Integer> taskDone = new HashMap<String, Integer>(); // user|task|day
	private final Map<String, List<JsonObject>> history = new HashMap<String, List<JsonObject>>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>(); // oldest first
	private int commentSeq = 0;
	private final Map<String, Set<String>> praise = new HashMap<String, Set<String>>(); // kind:id -> users
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, JsonObject>> customRadios = new HashMap<String, Map<String, JsonObject>>();
	private final Map<String, Map<String, JsonObject>> favourites = new HashMap<String, Map<String, JsonObject>>();
	private final Map<String, Map<String, JsonObject>> chatMembers = new HashMap<String, Map<String, JsonObject>>();
	private final Map<String, Integer> clicks = new HashMap<String, Integer>();

	static class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		ApiError(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private AppServer(int port) throws IOException {
		data = loadData();
		index(data, "categories", categories);
		index(data, "radios", radios);
		index(data, "djs", djs);
		index(data, "albums", albums);
		index(data, "specials", specials);
		index(data, "tasks", tasks);
		int i = 0;
		for (JsonObject r : radios.values()) {
			tone.put(str(r, "id"), 4 + i++ % 6);
		}
		i = 0;
		for (JsonObject a : albums.values()) {
			for (JsonElement e : a.getAsJsonArray("chapters")) {
				JsonObject c = e.getAsJsonObject();
				chapters.put(str(c, "id"), c);
				chapterAlbum.put(str(c, "id"), a);
				tone.put(str(c, "id"), 330 + 55 * (i++ % 8));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port). */
	public static AppServer start(int port) throws IOException {
		AppServer s = new AppServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** java -cp &lt;classes&gt;:&lt;gson jar&gt; appserver.AppServer [port], default 18080. */
	public static void main(String[] args) throws IOException {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("App server stand-in on http://127.0.0.1:" + s.port()
				+ "/  (AppServerUtils.DebugServicesIP = \"127.0.0.1:" + s.port() + "\")");
	}

	// data.json from the class path (the build copies it), else from the source tree
	private static JsonObject loadData() throws IOException {
		InputStream in = AppServer.class.getResourceAsStream("data.json");
		if (in == null) {
			in = new FileInputStream("stubs/appserver/data.json");
		}
		try {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	private static void index(JsonObject data, String name, Map<String, JsonObject> map) {
		for (JsonElement e : data.getAsJsonArray(name)) {
			map.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.length() == 0) {
				host = "127.0.0.1:" + port();
			}
			String base = "http://" + host;
			Map<String, String> form = form(ex);
			if (path.equals("/api/ServiceCenter.do")) {
				api(ex, host, form);
			} else if (path.equals("/discuss")) {
				send(ex, 200, "text/html; charset=utf-8", discussPage(params(form)));
			} else if (!media(ex, base, path, form)) {
				send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
			}
		} catch (ApiError e) {
			send(ex, 400, "text/plain; charset=utf-8", e.getMessage());
		} catch (Exception e) {
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
			} catch (Exception ignored) {
				// the answer had begun, or the client went away
			}
		} finally {
			ex.close();
		}
	}

	// the query and (for POST) the form body, URL-decoded
	private static Map<String, String> form(HttpExchange ex) throws IOException, ApiError {
		Map<String, String> f = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			f.putAll(query(q));
		}
		if ("POST".equals(ex.getRequestMethod())) {
			f.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		return f;
	}

	private static Map<String, String> query(String s) throws ApiError {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String part : s.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
				m.put(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			} catch (IllegalArgumentException e) {
				throw new ApiError(E_PARAM, "bad encoding: " + part);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return m;
	}

	/**
	 * The parameters as CommUtils.GetEncryptPara sends them: "para" is URL-safe Base64 (no
	 * padding) of "k=v&k=v" with URL-encoded values. Plain query parameters are taken too, for
	 * links such as child_url.
	 */
	static Map<String, String> params(Map<String, String> form) throws ApiError {
		Map<String, String> p = new HashMap<String, String>();
		String para = form.get("para");
		if (para != null) {
			String s = para.trim();
			while (s.length() % 4 != 0) {
				s += "=";
			}
			try {
				p.putAll(query(new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8)));
			} catch (IllegalArgumentException e) {
				throw new ApiError(E_PARAM, "para is not URL-safe Base64");
			}
		}
		for (Map.Entry<String, String> e : form.entrySet()) {
			String k = e.getKey();
			if (!k.equals("action") && !k.equals("para") && !k.equals("format") && !p.containsKey(k)) {
				p.put(k, e.getValue());
			}
		}
		return p;
	}

	private void api(HttpExchange ex, String host, Map<String, String> form) throws IOException {
		String action = form.get("action");
		JsonObject answer = new JsonObject();
		try {
			Map<String, String> p = params(form);
			if ("getDuibaPage".equals(action)) {
				send(ex, 200, "text/html; charset=utf-8", creditPage(p));
				return;
			}
			JsonArray result;
			synchronized (this) {
				result = answer(action == null ? "" : action, p, host);
			}
			answer.addProperty("errcode", OK);
			answer.add("result", result);
		} catch (ApiError e) {
			answer.addProperty("errcode", e.code);
			answer.addProperty("errmsg", e.getMessage());
			answer.add("result", new JsonArray());
		}
		send(ex, 200, "application/json; charset=utf-8", answer.toString());
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	// A body of generated bytes; "Range: bytes=a-b" (one range) gets 206.
	private static void send(HttpExchange ex, Media.Body b) throws IOException {
		send(ex, b, 0);
	}

	// rate > 0: bytes a second, sent at that pace (a stream that plays as it arrives)
	private static void send(HttpExchange ex, Media.Body b, long rate) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", b.type);
		h.set("Accept-Ranges", "bytes");
		long from = 0;
		long to = b.length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			String r = range.substring(6).trim();
			int dash = r.indexOf('-');
			try {
				if (dash == 0) {
					from = Math.max(0, b.length - Long.parseLong(r.substring(1)));
				} else {
					from = Long.parseLong(r.substring(0, dash));
					if (dash < r.length() - 1) {
						to = Math.min(to, Long.parseLong(r.substring(dash + 1)));
					}
				}
			} catch (RuntimeException e) {
				from = -1;
			}
			if (from < 0 || from > to) {
				h.set("Content-Range", "bytes */" + b.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		}
		long len = to - from + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			h.set("Content-Length", String.valueOf(len));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, len);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[rate > 0 ? (int) Math.max(1, rate / 10) : 16384];
		long start = System.currentTimeMillis();
		for (long pos = from; pos <= to;) {
			int n = (int) Math.min(buf.length, to - pos + 1);
			b.read(pos, buf, n);
			out.write(buf, 0, n);
			out.flush();
			pos += n;
			long wait = rate > 0 ? start + (pos - from) * 1000 / rate - System.currentTimeMillis() : 0;
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		}
		out.close();
	}

	// ---------------------------------------------------------------- media

	private boolean media(HttpExchange ex, String base, String path, Map<String, String> form) throws IOException {
		String[] s = path.substring(1).split("/");
		if (s.length == 2 && s[0].equals("live") && s[1].endsWith(".m3u8")) {
			JsonObject r = onAir(s[1].substring(0, s[1].length() - 5));
			if (r == null) {
				return false;
			}
			// a live list: the last five whole segments of the clock, no end tag
			long last = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS - 1;
			StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:"
					+ SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:" + (last - 4) + "\n");
			for (long seq = last - 4; seq <= last; seq++) {
				sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n");
				sb.append(base).append("/live/").append(str(r, "id")).append('/').append(seq).append(".mp3\n");
			}
			send(ex, 200, "application/vnd.apple.mpegurl", sb.toString());
		} else if (s.length == 3 && s[0].equals("live") && s[2].matches("\\d{1,15}\\.mp3")) {
			if (onAir(s[1]) == null) {
				return false;
			}
			send(ex, Media.mp3(SEGMENT_SECONDS * 1000 / Media.FRAME_MS, tone.get(s[1])));
		} else if (s.length == 2 && s[0].equals("live") && s[1].endsWith(".mp3")) {
			// the plain stream: one minute per connection at the audio's own rate, the player reconnects
			String id = s[1].substring(0, s[1].length() - 4);
			if (onAir(id) == null) {
				return false;
			}
			send(ex, Media.mp3(60 * 1000 / Media.FRAME_MS, tone.get(id)), Media.FRAME_BYTES * 1000 / Media.FRAME_MS);
		} else if (s.length == 3 && s[0].equals("media") && s[1].equals("chapter") && s[2].endsWith(".wav")) {
			String id = s[2].substring(0, s[2].length() - 4);
			JsonObject c = chapters.get(id);
			if (c == null) {
				return false;
			}
			send(ex, Media.wav(num(c, "duration"), tone.get(id)));
		} else if (s.length == 4 && s[0].equals("replay") && s[3].endsWith(".mp3")) {
			// a programme that has begun, as long as it has run
			long sec = replaySeconds(s[1], s[2], s[3].substring(0, s[3].length() - 4));
			if (sec < 0) {
				return false;
			}
			send(ex, Media.mp3(sec * 1000 / Media.FRAME_MS, tone.get(s[1])));
		} else if (s.length == 4 && s[0].equals("replay") && s[3].endsWith(".m3u8")) {
			// the same replay as an HLS list of one-minute segments with an end tag (the app
			// downloads a replay segment by segment)
			String pid = s[3].substring(0, s[3].length() - 5);
			long sec = replaySeconds(s[1], s[2], pid);
			if (sec < 0) {
				return false;
			}
			StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:"
					+ REPLAY_SEGMENT_SECONDS + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (long n = 0; n * REPLAY_SEGMENT_SECONDS < sec; n++) {
				sb.append("#EXTINF:").append(Math.min(REPLAY_SEGMENT_SECONDS, sec - n * REPLAY_SEGMENT_SECONDS)).append(".0,\n");
				sb.append(base).append("/replay/").append(s[1]).append('/').append(s[2]).append('/').append(pid)
						.append('/').append(n).append(".mp3\n");
			}
			send(ex, 200, "application/vnd.apple.mpegurl", sb.append("#EXT-X-ENDLIST\n").toString());
		} else if (s.length == 5 && s[0].equals("replay") && s[4].matches("\\d{1,9}\\.mp3")) {
			long sec = replaySeconds(s[1], s[2], s[3]);
			long from = Long.parseLong(s[4].substring(0, s[4].length() - 4)) * REPLAY_SEGMENT_SECONDS;
			if (sec < 0 || from >= sec) {
				return false;
			}
			long len = Math.min(REPLAY_SEGMENT_SECONDS, sec - from);
			send(ex, Media.mp3(len * 1000 / Media.FRAME_MS, tone.get(s[1])));
		} else if (s.length == 2 && s[0].equals("logo") && s[1].endsWith(".png")) {
			int w = size(form.get("w"), 120);
			int h = size(form.get("h"), w);
			final byte[] png = Media.png(s[1], w, h);
			send(ex, new Media.Body("image/png", png.length) {
				void read(long pos, byte[] buf, int len) {
					System.arraycopy(png, (int) pos, buf, 0, len);
				}
			});
		} else if (s.length == 2 && s[0].equals("apk") && s[1].endsWith(".apk")) {
			// placeholder package: an empty zip archive
			final byte[] zip = new byte[22];
			zip[0] = 'P';
			zip[1] = 'K';
			zip[2] = 5;
			zip[3] = 6;
			send(ex, new Media.Body("application/vnd.android.package-archive", zip.length) {
				void read(long pos, byte[] buf, int len) {
					System.arraycopy(zip, (int) pos, buf, 0, len);
				}
			});
		} else {
			return false;
		}
		return true;
	}

	// seconds a programme of that radio and day ran (the one on air: up to now), or -1 when there
	// is no such programme that has begun
	private long replaySeconds(String rid, String dayText, String pid) {
		JsonObject r = radios.get(rid);
		LocalDate day = parseDay(dayText);
		if (r == null || day == null) {
			return -1;
		}
		LocalDateTime now = LocalDateTime.now();
		for (JsonObject prog : programmes(r, day)) {
			LocalDateTime[] t = span(day, prog);
			if (str(prog, "id").equals(pid) && t[0].isBefore(now)) {
				return java.time.Duration.between(t[0], t[1].isAfter(now) ? now : t[1]).getSeconds();
			}
		}
		return -1;
	}

	private JsonObject onAir(String id) {
		JsonObject r = radios.get(id);
		return r != null && enabled(r) ? r : null;
	}

	private static int size(String v, int def) {
		try {
			return v == null ? def : Math.max(1, Math.min(1024, Integer.parseInt(v)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- actions

	private JsonArray answer(String action, Map<String, String> p, String host) throws ApiError {
		String base = "http://" + host;
		switch (action) {
		case "getAppServer":
			return one(prop(new JsonObject(), "app_server", host));
		case "getConf":
			return getConf(p, base);
		case "getRecommendTriple":
			return recommendTriple(p, base);
		case "getRecommendSlide":
			return recommendSlide(p, base);
		case "getSpecialList":
			return specialList(p, base);
		case "getGeneralList":
			return items(need(p, "cid"), "", "", base);
		case "getAlbumList":
			return albumList(p, base);
		case "getDjList":
			return djList(p, base);
		case "getDjDetails":
			return one(djItem(get(djs, need(p, "djd")), base, true));
		case "getDjAlbumList":
			return djAlbumList(p, base);
		case "getAlbumDetails":
			return albumDetails(p, base);
		case "getChapterDetails": {
			String id = need(p, "chd");
			return one(chapterItem(get(chapters, id), chapterAlbum.get(id), base));
		}
		case "getRadioProgramSchedule":
			return schedule(p, base);
		case "search":
			return search(p, base);
		case "getCommentList":
			return commentList(p);
		case "addComment":
			return addComment(p, base);
		case "addApraise":
			return addApraise(p);
		case "appraiseRadio":
			return appraiseRadio(p);
		case "getCtr":
			count(need(p, "rtp") + ":" + need(p, "rid"));
			return new JsonArray();
		case "clickPush":
			count("push:" + need(p, "hid"));
			return new JsonArray();
		case "getWelcomeInfo": {
			JsonObject w = data.getAsJsonObject("welcome").deepCopy();
			prop(w, "pic_url", url(base, str(w, "pic_url")));
			prop(w, "welcome_click", url(base, str(w, "welcome_click")));
			return one(w);
		}
		case "getAdList": {
			JsonArray ads = data.getAsJsonArray("ads").deepCopy();
			for (JsonElement e : ads) {
				JsonObject a = e.getAsJsonObject();
				prop(a, "pic_url", url(base, str(a, "pic_url")));
				prop(a, "url", url(base, str(a, "url")));
			}
			JsonObject o = new JsonObject();
			o.add("ads", ads);
			return one(o);
		}
		case "getAdSwitch":
			return one(data.getAsJsonObject("ad_switch").deepCopy());
		case "userLoginByThirdParty":
			return login(p, base);
		case "getUserInfo":
			return one(userOut(signedIn(p), false));
		case "upUserInfo":
			return upUserInfo(p);
		case "upUserPhoto":
			prop(signedIn(p), "photo", need(p, "uph"));
			return new JsonArray();
		case "upUserWeiboAccessToken":
			return bindToken(p);
		case "getChatUserInfo": {
			JsonObject u = signedIn(p);
			JsonObject m = new JsonObject();
			prop(m, "usernickname", str(u, "nickname"));
			prop(m, "userphoto", str(u, "photo"));
			prop(m, "usersex", str(u, "sex"));
			room(need(p, "crd")).put(str(u, "register_name"), m);
			return one(userOut(u, false));
		}
		case "getChatRoomMember": {
			Map<String, JsonObject> members = room(need(p, "crd"));
			if (!"query".equals(need(p, "cra"))) {
				throw new ApiError(E_PARAM, "cra must be query");
			}
			JsonArray users = new JsonArray();
			for (JsonObject m : members.values()) {
				users.add(m.deepCopy());
			}
			JsonObject o = new JsonObject();
			o.add("users", users);
			return one(o);
		}
		case "getFriendList": {
			JsonArray ret = new JsonArray();
			for (String id : follows(userKey(p))) {
				JsonObject d = djs.get(id);
				JsonObject o = new JsonObject();
				prop(o, "rid", id);
				prop(o, "rtp", "dj");
				prop(o, "name", str(d, "name"));
				prop(o, "logo", logo(base, "dj", id));
				ret.add(o);
			}
			return ret;
		}
		case "addFriend": {
			// follow (act 1) or unfollow (act 2) a DJ: the list getFriendList answers
			if (!"dj".equals(need(p, "rtp"))) {
				throw new ApiError(E_PARAM, "rtp must be dj");
			}
			String id = str(get(djs, need(p, "rid")), "id");
			String act = need(p, "act");
			if (act.equals("1")) {
				follows(userKey(p)).add(id);
			} else if (act.equals("2")) {
				follows(userKey(p)).remove(id);
			} else {
				throw new ApiError(E_PARAM, "act must be 1 or 2");
			}
			return new JsonArray();
		}
		case "getUpdateMessage":
			return updates(base);
		case "addCustomRadio":
			return addCustomRadio(p);
		case "syncCollection":
			return syncCollection(p);
		case "getTaskList": {
			JsonArray ret = new JsonArray();
			for (JsonObject t : tasks.values()) {
				JsonObject o = new JsonObject();
				prop(o, "task_name", str(t, "name"));
				prop(o, "task_points", str(t, "points"));
				o.addProperty("left_times", left(userKey(p), t));
				ret.add(o);
			}
			return ret;
		}
		case "getTaskDetail": {
			JsonObject o = new JsonObject();
			o.addProperty("left_times", left(userKey(p), get(tasks, need(p, "tmk"))));
			return one(o);
		}
		case "submitTask": {
			JsonObject t = get(tasks, need(p, "tmk"));
			String key = userKey(p);
			if (left(key, t) <= 0) {
				throw new ApiError(E_DONE, "task " + str(t, "id") + " is done");
			}
			submit(key, t);
			JsonObject o = new JsonObject();
			prop(o, "task_points", str(t, "points"));
			o.addProperty("left_times", left(key, t));
			o.addProperty("total_points", value(earned, key));
			prop(o, "left_points", String.valueOf(value(points, key)));
			return one(o);
		}
		case "getTaskHistoryList": {
			JsonArray ret = new JsonArray();
			List<JsonObject> h = history.get(userKey(p));
			if (h != null) {
				for (JsonObject o : h) {
					ret.add(o.deepCopy());
				}
			}
			return ret;
		}
		case "getAccountInfo":
			return one(prop(new JsonObject(), "left_points", String.valueOf(value(points, userKey(p)))));
		case "getLiantongConfig":
			return one(prop(new JsonObject(), "liantong", str(data, "liantong")));
		case "doUnicomDataPackage": {
			// billing stand-in: nothing is ever paid for
			need(p, "uca");
			JsonObject o = new JsonObject();
			prop(o, "phone", "");
			prop(o, "free_current_month", "false");
			return one(o);
		}
		default:
			throw new ApiError(E_ACTION, "unknown action: " + action);
		}
	}

	// the version answer: an update only when the client's version code is older than the data's
	private JsonArray getConf(Map<String, String> p, String base) {
		JsonObject c = data.getAsJsonObject("conf");
		JsonObject u = c.getAsJsonObject("update");
		int vcd = 0;
		try {
			vcd = Integer.parseInt(opt(p, "vcd"));
		} catch (NumberFormatException e) {
			// no version: up to date only when nothing is newer than 0
		}
		int latest = num(u, "version_code");
		boolean update = latest > vcd;
		JsonObject o = new JsonObject();
		prop(o, "discuss_address", url(base, str(c, "discuss_address")));
		prop(o, "faq_pages", url(base, str(c, "faq_pages")));
		prop(o, "apk_file_path", update ? base + "/apk/update-" + latest + ".apk" : "");
		prop(o, "force_update", update ? str(u, "force_update") : "0");
		prop(o, "update_context", update ? str(u, "update_context") : "");
		prop(o, "soltetro_room_id", str(c, "soltetro_room_id"));
		return one(o);
	}

	// ---- recommend pages, specials, lists

	private JsonObject recommendPage(Map<String, String> p) throws ApiError {
		String rtp = need(p, "rtp");
		JsonObject page = data.getAsJsonObject("recommend").getAsJsonObject(rtp);
		if (page == null) {
			throw new ApiError(E_NOT_FOUND, "no recommend page " + rtp);
		}
		return page;
	}

	private JsonArray recommendTriple(Map<String, String> p, String base) throws ApiError {
		JsonObject page = recommendPage(p);
		JsonObject o = new JsonObject();
		o.add("title", text(str(page, "title")));
		JsonArray groups = new JsonArray();
		for (JsonElement e : page.getAsJsonArray("rows")) {
			JsonObject row = e.getAsJsonObject();
			JsonObject title = text(str(row, "title"));
			if (row.has("more")) {
				JsonObject more = text("更多");
				more.add("action", action(str(row, "more"), refItem(str(row, "more"), base)));
				title.add("shortcut", more);
			}
			JsonArray content = new JsonArray();
			for (String ref : list(row, "items")) {
				content.add(content(ref, base));
			}
			JsonObject g = new JsonObject();
			g.add("title", title);
			g.add("content", content);
			groups.add(g);
		}
		o.add("data", groups);
		return one(o);
	}

	private JsonArray recommendSlide(Map<String, String> p, String base) throws ApiError {
		String rtp = need(p, "rtp");
		JsonArray ret = new JsonArray();
		int i = 0;
		for (JsonElement e : recommendPage(p).getAsJsonArray("slides")) {
			JsonObject s = e.getAsJsonObject();
			String id = rtp + "-" + ++i;
			JsonObject o = new JsonObject();
			prop(o, "id", id);
			prop(o, "pic_url", base + "/logo/slide-" + id + ".png?w=480&h=240");
			prop(o, "hint_text", str(s, "hint"));
			o.add("corner_ne", text(str(s, "corner")));
			o.add("action", action(str(s, "ref"), refItem(str(s, "ref"), base)));
			ret.add(o);
		}
		return ret;
	}

	private JsonArray specialList(Map<String, String> p, String base) throws ApiError {
		JsonObject s = get(specials, need(p, "sli"));
		JsonObject title = text(str(s, "name"));
		prop(title, "pic_url", base + "/logo/special-" + str(s, "id") + ".png?w=480&h=240");
		title.addProperty("layout", num(s, "layout"));
		title.addProperty("rank", num(s, "rank"));
		JsonArray content = new JsonArray();
		for (String ref : list(s, "items")) {
			content.add(refItem(ref, base));
		}
		JsonObject o = new JsonObject();
		o.add("title", title);
		o.add("content", content);
		return one(o);
	}

	private JsonArray albumList(Map<String, String> p, String base) throws ApiError {
		String tid = opt(p, "tid");
		String tag = opt(p, "tag");
		if (tid.length() == 0 && tag.length() == 0) {
			throw new ApiError(E_PARAM, "tid or tag needed");
		}
		return items(tid, tag, opt(p, "ord"), base);
	}

	/**
	 * The contents of category cid ("0" = the top categories; "" = every category): its
	 * sub-categories, then its radios and albums that carry tag (if any), in data order, by
	 * listeners ("hot") or by last update ("new").
	 */
	private JsonArray items(String cid, String tag, String ord, String base) throws ApiError {
		if (cid.length() > 0 && !cid.equals("0")) {
			get(categories, cid);
		}
		if (!ord.equals("") && !ord.equals("hot") && !ord.equals("new")) {
			throw new ApiError(E_PARAM, "ord must be hot or new");
		}
		JsonArray ret = new JsonArray();
		if (cid.length() > 0) {
			for (JsonObject c : categories.values()) {
				if (str(c, "parent").equals(cid)) {
					ret.add(categoryItem(c, base));
				}
			}
			if (cid.equals("0")) {
				return ret;
			}
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject r : radios.values()) {
			if ((cid.length() == 0 || str(r, "category").equals(cid)) && (tag.length() == 0 || list(r, "tags").contains(tag))) {
				found.add(r);
			}
		}
		for (JsonObject a : albums.values()) {
			if ((cid.length() == 0 || str(a, "category").equals(cid)) && (tag.length() == 0 || list(a, "tags").contains(tag))) {
				found.add(a);
			}
		}
		if (ord.equals("hot")) {
			Collections.sort(found, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Integer.compare(num(b, "listened"), num(a, "listened"));
				}
			});
		} else if (ord.equals("new")) {
			Collections.sort(found, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Integer.compare(age(a), age(b));
				}
			});
		}
		for (JsonObject o : found) {
			ret.add(o.has("programs") ? radioItem(o, base, true) : albumItem(o, base));
		}
		return ret;
	}

	// days since an album's last chapter (radios are always new)
	private static int age(JsonObject o) {
		if (!o.has("chapters")) {
			return -1;
		}
		int min = Integer.MAX_VALUE;
		for (JsonElement e : o.getAsJsonArray("chapters")) {
			min = Math.min(min, num(e.getAsJsonObject(), "up"));
		}
		return min;
	}

	private JsonArray djList(Map<String, String> p, String base) throws ApiError {
		String tag = opt(p, "tag");
		int pno = pageNo(opt(p, "pno"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject d : djs.values()) {
			if (tag.length() == 0 || list(d, "tags").contains(tag)) {
				found.add(d);
			}
		}
		JsonArray ret = new JsonArray();
		int from = (pno - 1) * PAGE;
		for (int i = from; i < found.size() && i < from + PAGE; i++) {
			ret.add(djItem(found.get(i), base, false));
		}
		if (from + PAGE < found.size()) {
			JsonObject more = new JsonObject();
			prop(more, "type", "more");
			prop(more, "id", String.valueOf(pno + 1));
			prop(more, "next_page", String.valueOf(pno + 1));
			ret.add(more);
		}
		return ret;
	}

	private JsonArray djAlbumList(Map<String, String> p, String base) throws ApiError {
		String id = str(get(djs, need(p, "djd")), "id");
		JsonArray ret = new JsonArray();
		for (JsonObject a : albums.values()) {
			if (list(a, "djs").contains(id)) {
				ret.add(albumItem(a, base));
			}
		}
		return ret;
	}

	private JsonArray albumDetails(Map<String, String> p, String base) throws ApiError {
		JsonObject a = get(albums, need(p, "amd"));
		int pno = pageNo(opt(p, "pno"));
		String csb = opt(p, "csb");
		if (csb.length() == 0) {
			csb = str(a, "sort_by");
		}
		if (!csb.equals("asc") && !csb.equals("desc")) {
			throw new ApiError(E_PARAM, "csb must be asc or desc");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : a.getAsJsonArray("chapters")) {
			list.add(e.getAsJsonObject());
		}
		if (csb.equals("desc")) {
			Collections.reverse(list);
		}
		JsonObject o = albumItem(a, base);
		prop(o, "uptime", uptime(age(a)));
		prop(o, "sort_by", csb); // the order of the chapters answered
		JsonArray ch = new JsonArray();
		int from = (pno - 1) * PAGE;
		for (int i = from; i < list.size() && i < from + PAGE; i++) {
			ch.add(chapterItem(list.get(i), a, base));
		}
		if (from + PAGE < list.size()) {
			JsonObject more = new JsonObject();
			prop(more, "type", "more");
			prop(more, "id", String.valueOf(pno + 1));
			ch.add(more);
		}
		o.add("chapters", ch);
		return one(o);
	}

	// a radio's programmes of one day: dte (yyyyMMdd), else date (-1/0/1 from today)
	private JsonArray schedule(Map<String, String> p, String base) throws ApiError {
		JsonObject r = get(radios, need(p, "chi"));
		LocalDate today = LocalDate.now();
		LocalDate day;
		String dte = opt(p, "dte");
		if (dte.length() > 0) {
			day = parseDay(dte);
			if (day == null) {
				throw new ApiError(E_PARAM, "dte must be yyyyMMdd");
			}
		} else {
			try {
				day = today.plusDays(Integer.parseInt(opt(p, "date").length() == 0 ? "0" : opt(p, "date")));
			} catch (NumberFormatException e) {
				throw new ApiError(E_PARAM, "date must be -1, 0 or 1");
			}
		}
		if (day.isBefore(today.minusDays(1)) || day.isAfter(today.plusDays(1))) {
			throw new ApiError(E_PARAM, "schedules are kept for yesterday, today and tomorrow");
		}
		JsonObject o = radioItem(r, base, false);
		JsonArray progs = new JsonArray();
		LocalDateTime now = LocalDateTime.now();
		for (JsonObject prog : programmes(r, day)) {
			progs.add(programItem(r, prog, day, now, base));
		}
		o.add("program", progs);
		prop(o, "dte", day.format(DAY));
		return one(o);
	}

	// items of one kind whose name holds kwd (any case), 10 from sta on
	private JsonArray search(Map<String, String> p, String base) throws ApiError {
		String kwd = need(p, "kwd").toLowerCase(Locale.ROOT);
		String stp = need(p, "stp");
		int sta;
		try {
			sta = Integer.parseInt(opt(p, "sta").length() == 0 ? "0" : opt(p, "sta"));
		} catch (NumberFormatException e) {
			sta = -1;
		}
		if (sta < 0) {
			throw new ApiError(E_PARAM, "sta must be a start offset");
		}
		Collection<JsonObject> all;
		if (stp.equals("radio")) {
			all = radios.values();
		} else if (stp.equals("album")) {
			all = albums.values();
		} else if (stp.equals("dj")) {
			all = djs.values();
		} else if (stp.equals("chapter")) {
			all = chapters.values();
		} else {
			throw new ApiError(E_PARAM, "stp must be radio, album, dj or chapter");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : all) {
			if (str(o, "name").toLowerCase(Locale.ROOT).contains(kwd)) {
				found.add(o);
			}
		}
		JsonArray ret = new JsonArray();
		for (int i = sta; i < found.size() && i < sta + PAGE; i++) {
			JsonObject o = found.get(i);
			if (stp.equals("radio")) {
				ret.add(radioItem(o, base, true));
			} else if (stp.equals("album")) {
				ret.add(albumItem(o, base));
			} else if (stp.equals("dj")) {
				ret.add(djItem(o, base, false));
			} else {
				ret.add(chapterItem(o, chapterAlbum.get(str(o, "id")), base));
			}
		}
		return ret;
	}

	// ---- comments and praise

	private JsonObject target(String rtp, String rid) throws ApiError {
		if (rtp.equals("album")) {
			return get(albums, rid);
		} else if (rtp.equals("chapter")) {
			return get(chapters, rid);
		} else if (rtp.equals("radio")) {
			return get(radios, rid);
		} else if (rtp.equals("dj")) {
			return get(djs, rid);
		}
		throw new ApiError(E_PARAM, "rtp must be album, chapter, radio or dj");
	}

	// newest first; mcd is the last comment shown ("-1" = from the newest)
	private JsonArray commentList(Map<String, String> p) throws ApiError {
		String rid = need(p, "rid");
		String rtp = need(p, "rtp");
		target(rtp, rid);
		List<JsonObject> list = commentsOf(rtp, rid);
		String mcd = opt(p, "mcd");
		int from = 0;
		if (mcd.length() > 0 && !mcd.equals("-1")) {
			from = -1;
			for (int i = 0; i < list.size(); i++) {
				if (str(list.get(i), "id").equals(mcd)) {
					from = i + 1;
				}
			}
			if (from < 0) {
				throw new ApiError(E_PARAM, "no comment " + mcd);
			}
		}
		JsonArray ret = new JsonArray();
		for (int i = from; i < list.size() && i < from + PAGE; i++) {
			JsonObject c = list.get(i);
			JsonObject o = new JsonObject();
			for (String k : new String[] { "id", "nickname", "photo", "sex", "create_time", "content" }) {
				prop(o, k, str(c, k));
			}
			ret.add(o);
		}
		if (from + PAGE < list.size()) {
			ret.add(prop(new JsonObject(), "type", "more"));
		}
		return ret;
	}

	private List<JsonObject> commentsOf(String rtp, String rid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JsonObject c = comments.get(i);
			if (str(c, "rtp").equals(rtp) && str(c, "rid").equals(rid)) {
				list.add(c);
			}
		}
		return list;
	}

	private JsonArray addComment(Map<String, String> p, String base) throws ApiError {
		String rid = need(p, "rid");
		String rtp = need(p, "rtp");
		target(rtp, rid);
		String text = need(p, "cmt");
		JsonObject u = users.get(opt(p, "usr"));
		String dev = opt(p, "dev");
		JsonObject c = new JsonObject();
		prop(c, "id", String.valueOf(++commentSeq));
		prop(c, "rtp", rtp);
		prop(c, "rid", rid);
		prop(c, "nickname", u != null ? str(u, "nickname") : "听友" + tail(dev, 4));
		prop(c, "photo", u != null ? str(u, "photo") : base + "/logo/user-" + dev + ".png");
		prop(c, "sex", u != null ? str(u, "sex") : "");
		prop(c, "create_time", LocalDateTime.now().format(TIME));
		prop(c, "content", text);
		comments.add(c);
		return new JsonArray();
	}

	// arv "1" praises, "0"/"-1" takes it back; one praise per user
	private JsonArray addApraise(Map<String, String> p) throws ApiError {
		String kind = need(p, "aro");
		String id = need(p, "ari");
		target(kind, id);
		praise(kind + ":" + id, userKey(p), need(p, "arv"));
		return new JsonArray();
	}

	private void praise(String key, String user, String arv) throws ApiError {
		Set<String> set = praise.get(key);
		if (set == null) {
			set = new LinkedHashSet<String>();
			praise.put(key, set);
		}
		if (arv.equals("1")) {
			set.add(user);
		} else if (arv.equals("-1")) {
			set.remove(user);
		} else if (!arv.equals("0")) {
			throw new ApiError(E_PARAM, "arv must be 1, 0 or -1");
		}
	}

	// the player's praise of a radio: arv 0 only asks
	private JsonArray appraiseRadio(Map<String, String> p) throws ApiError {
		String kind = opt(p, "aro").length() == 0 ? "radio" : opt(p, "aro");
		String id = need(p, "ari");
		JsonObject o = target(kind, id);
		String user = userKey(p);
		praise(kind + ":" + id, user, need(p, "arv"));
		JsonObject r = new JsonObject();
		prop(r, "my_praise", praise.get(kind + ":" + id).contains(user) ? "1" : "0");
		prop(r, "praise_count", String.valueOf(praiseCount(kind, o)));
		return one(r);
	}

	private int praiseCount(String kind, JsonObject o) {
		Set<String> set = praise.get(kind + ":" + str(o, "id"));
		return num(o, "praise") + (set == null ? 0 : set.size());
	}

	private void count(String key) {
		clicks.put(key, value(clicks, key) + 1);
	}

	// ---- users (a plain sign-in service: every third-party token is accepted)

	private static String userKey(Map<String, String> p) {
		String usr = opt(p, "usr");
		return usr.length() > 0 ? usr : "dev:" + opt(p, "dev");
	}

	private JsonObject signedIn(Map<String, String> p) throws ApiError {
		JsonObject u = users.get(opt(p, "usr"));
		if (u == null) {
			throw new ApiError(E_LOGIN, "not signed in");
		}
		return u;
	}

	private JsonArray login(Map<String, String> p, String base) throws ApiError {
		String tpf = need(p, "tpf");
		String token = need(p, "ats");
		String uid = need(p, "uid");
		String name = tpf + "_" + uid;
		JsonObject u = users.get(name);
		boolean first = u == null;
		if (first) {
			u = new JsonObject();
			prop(u, "register_name", name);
			prop(u, "resister_password", Integer.toHexString((name + "|pw").hashCode()));
			prop(u, "nickname", (tpf.equals("qq") ? "QQ用户" : "听友") + tail(uid, 4));
			prop(u, "photo", base + "/logo/user-" + name + ".png");
			for (String k : new String[] { "sex", "birthday", "interest", "industry", "occupation", "qq_id", "qq_token",
					"sina_weibo_id", "sina_weibo_token", "friend_ids" }) {
				prop(u, k, "");
			}
			prop(u, "chatroom_username", "u" + Integer.toHexString(name.hashCode()));
			prop(u, "chatroom_password", Integer.toHexString((name + "|chat").hashCode()));
			users.put(name, u);
		}
		prop(u, tpf.equals("qq") ? "qq_id" : "sina_weibo_id", uid);
		prop(u, tpf.equals("qq") ? "qq_token" : "sina_weibo_token", token);
		return one(userOut(u, first));
	}

	private static JsonObject userOut(JsonObject u, boolean first) {
		JsonObject o = u.deepCopy();
		prop(o, "first_login", first ? "true" : "false");
		return o;
	}

	private JsonArray upUserInfo(Map<String, String> p) throws ApiError {
		JsonObject u = signedIn(p);
		String[][] keys = { { "unk", "nickname" }, { "usx", "sex" }, { "ubd", "birthday" }, { "uir", "interest" },
				{ "uit", "industry" }, { "uop", "occupation" } };
		for (String[] k : keys) {
			if (p.containsKey(k[0])) {
				prop(u, k[1], p.get(k[0]));
			}
		}
		return new JsonArray();
	}

	// QQ binding of QQBind: the first one of a user earns the bind task's points
	private JsonArray bindToken(Map<String, String> p) throws ApiError {
		String token = need(p, "ats");
		String uid = need(p, "uid");
		String key = userKey(p);
		JsonObject u = users.get(opt(p, "usr"));
		if (u != null) {
			prop(u, "qq_id", uid);
			prop(u, "qq_token", token);
		}
		String first = "";
		JsonObject t = tasks.get(BIND_TASK);
		if (t != null && left(key, t) > 0) {
			submit(key, t);
			JsonObject f = new JsonObject();
			prop(f, "task_points", str(t, "points"));
			prop(f, "left_points", String.valueOf(value(points, key)));
			first = f.toString();
		}
		JsonObject o = new JsonObject();
		prop(o, "first_qqzone", first);
		prop(o, "sina_friend_ids", "");
		return one(o);
	}

	private Map<String, JsonObject> room(String id) throws ApiError {
		boolean known = id.equals(str(data.getAsJsonObject("conf"), "soltetro_room_id"));
		for (JsonObject r : radios.values()) {
			known |= id.equals(str(r, "chat_room"));
		}
		if (!known) {
			throw new ApiError(E_NOT_FOUND, "no chat room " + id);
		}
		return keyed(chatMembers, id);
	}

	private Set<String> follows(String key) {
		Set<String> s = follows.get(key);
		if (s == null) {
			s = new LinkedHashSet<String>(list(data, "default_follows"));
			follows.put(key, s);
		}
		return s;
	}

	private JsonArray addCustomRadio(Map<String, String> p) throws ApiError {
		Map<String, JsonObject> mine = keyed(customRadios, userKey(p));
		for (JsonElement e : array(p, "cri")) {
			JsonObject r = e.isJsonObject() ? e.getAsJsonObject() : null;
			if (r == null || str(r, "id").length() == 0 || str(r, "name").length() == 0 || !str(r, "url").contains("://")) {
				throw new ApiError(E_PARAM, "each radio needs id, name and url");
			}
			mine.put(str(r, "id"), r.deepCopy());
		}
		return new JsonArray();
	}

	// the signed-in user's favourite radios: each row of cli is added or deleted by its act, then the list is answered
	private JsonArray syncCollection(Map<String, String> p) throws ApiError {
		signedIn(p);
		Map<String, JsonObject> mine = keyed(favourites, userKey(p));
		for (JsonElement e : opt(p, "cli").isEmpty() ? new JsonArray() : array(p, "cli")) {
			JsonObject r = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : null;
			String act = str(r, "act");
			if (str(r, "id").length() == 0 || !(act.equals("add") || act.equals("delete"))) {
				throw new ApiError(E_PARAM, "each radio needs id and act add or delete");
			}
			r.remove("act");
			if (act.equals("add")) {
				mine.put(str(r, "id"), r);
			} else {
				mine.remove(str(r, "id"));
			}
		}
		JsonArray ret = new JsonArray();
		for (JsonObject r : mine.values()) {
			ret.add(r.deepCopy());
		}
		return ret;
	}

	// the map under key, made when missing
	private static Map<String, JsonObject> keyed(Map<String, Map<String, JsonObject>> all, String key) {
		Map<String, JsonObject> m = all.get(key);
		if (m == null) {
			m = new LinkedHashMap<String, JsonObject>();
			all.put(key, m);
		}
		return m;
	}

	private static JsonArray array(Map<String, String> p, String k) throws ApiError {
		try {
			return JsonParser.parseString(need(p, k)).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new ApiError(E_PARAM, k + " must be a JSON array");
		}
	}

	// chapters of the last seven days, newest first
	private JsonArray updates(String base) {
		List<JsonObject> recent = new ArrayList<JsonObject>();
		for (JsonObject c : chapters.values()) {
			if (num(c, "up") <= 7) {
				recent.add(c);
			}
		}
		Collections.sort(recent, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(num(a, "up"), num(b, "up"));
			}
		});
		JsonArray ret = new JsonArray();
		for (JsonObject c : recent) {
			String id = str(c, "id");
			JsonObject o = new JsonObject();
			prop(o, "record_type", "chapter");
			prop(o, "parent_id", str(chapterAlbum.get(id), "id"));
			prop(o, "record_id", id);
			prop(o, "record_name", str(c, "name"));
			prop(o, "record_playurl", base + "/media/chapter/" + id + ".wav");
			prop(o, "file_size", sizeText(Media.wav(num(c, "duration"), 1).length));
			ret.add(o);
		}
		return ret;
	}

	// ---- tasks: times per day ("once" tasks: per user for good)

	private String taskKey(String user, JsonObject t) {
		boolean once = t.has("once") && t.get("once").getAsBoolean();
		return user + "|" + str(t, "id") + "|" + (once ? "once" : LocalDate.now().format(DAY));
	}

	private int left(String user, JsonObject t) {
		return Math.max(0, num(t, "times") - value(taskDone, taskKey(user, t)));
	}

	private void submit(String user, JsonObject t) {
		String k = taskKey(user, t);
		taskDone.put(k, value(taskDone, k) + 1);
		points.put(user, value(points, user) + num(t, "points"));
		earned.put(user, value(earned, user) + num(t, "points"));
		List<JsonObject> h = history.get(user);
		if (h == null) {
			h = new ArrayList<JsonObject>();
			history.put(user, h);
		}
		JsonObject o = new JsonObject();
		prop(o, "task_name", str(t, "name") + " " + LocalDateTime.now().format(TIME));
		prop(o, "task_points", str(t, "points"));
		o.addProperty("left_times", left(user, t));
		h.add(0, o);
	}

	// ---------------------------------------------------------------- items

	private JsonObject radioItem(JsonObject r, String base, boolean onAirNow) {
		String id = str(r, "id");
		String live = base + "/live/" + id + ".m3u8";
		JsonObject o = new JsonObject();
		prop(o, "type", "radio");
		prop(o, "id", id);
		prop(o, "name", str(r, "name"));
		prop(o, "intro", str(r, "intro"));
		prop(o, "introduction", str(r, "intro"));
		prop(o, "logo", logo(base, "radio", id));
		prop(o, "url", live);
		prop(o, "play_url", live);
		prop(o, "share_play_url", live);
		prop(o, "type_id", str(r, "category"));
		prop(o, "code_rate", "32");
		prop(o, "fm_frequency", str(r, "fm"));
		prop(o, "listened_count", str(r, "listened"));
		String room = str(r, "chat_room");
		prop(o, "chat_room", room.length() > 0 ? "open" : "close");
		prop(o, "chat_room_enable", room.length() > 0 ? "open" : "close");
		prop(o, "chat_room_id", room);
		prop(o, "enable", enabled(r) ? "true" : "false");
		JsonArray pl = new JsonArray();
		pl.add(prop(prop(new JsonObject(), "url", live), "fluency", "3"));
		pl.add(prop(prop(new JsonObject(), "url", base + "/live/" + id + ".mp3"), "fluency", "2"));
		o.add("play_list", pl);
		if (onAirNow) {
			// the programme on air: today's, or yesterday's running past midnight
			JsonArray progs = new JsonArray();
			LocalDateTime now = LocalDateTime.now();
			for (int d = 0; d >= -1 && progs.size() == 0; d--) {
				LocalDate day = now.toLocalDate().plusDays(d);
				for (JsonObject prog : programmes(r, day)) {
					LocalDateTime[] t = span(day, prog);
					if (!t[0].isAfter(now) && t[1].isAfter(now)) {
						progs.add(programItem(r, prog, day, now, base));
					}
				}
			}
			o.add("program", progs);
		}
		return o;
	}

	private static boolean enabled(JsonObject r) {
		return !r.has("enable") || r.get("enable").getAsBoolean();
	}

	private List<JsonObject> programmes(JsonObject r, LocalDate day) {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		for (JsonElement e : r.getAsJsonArray("programs")) {
			JsonObject prog = e.getAsJsonObject();
			String days = str(prog, "days");
			if (days.length() == 0 || days.indexOf((char) ('0' + day.getDayOfWeek().getValue())) >= 0) {
				ret.add(prog);
			}
		}
		return ret;
	}

	// start and end of a programme of that day (an end not after the start is the next day)
	private static LocalDateTime[] span(LocalDate day, JsonObject prog) {
		LocalDateTime start = day.atTime(LocalTime.parse(str(prog, "start")));
		LocalDateTime end = day.atTime(LocalTime.parse(str(prog, "end")));
		if (!end.isAfter(start)) {
			end = end.plusDays(1);
		}
		return new LocalDateTime[] { start, end };
	}

	private JsonObject programItem(JsonObject r, JsonObject prog, LocalDate day, LocalDateTime now, String base) {
		String rid = str(r, "id");
		// a replay once the programme has begun (the one on air: up to now)
		String replay = !span(day, prog)[0].isBefore(now) ? ""
				: base + "/replay/" + rid + "/" + day.format(DAY) + "/" + str(prog, "id") + ".m3u8";
		JsonObject o = new JsonObject();
		prop(o, "type", "program");
		prop(o, "id", rid + "-" + str(prog, "id"));
		prop(o, "name", str(prog, "name"));
		prop(o, "intro", str(r, "name"));
		prop(o, "logo", logo(base, "radio", rid));
		prop(o, "start_time", str(prog, "start"));
		prop(o, "end_time", str(prog, "end"));
		prop(o, "playback_url", replay);
		prop(o, "url", replay);
		JsonArray dj = new JsonArray();
		for (String id : list(prog, "djs")) {
			dj.add(djItem(djs.get(id), base, false));
		}
		o.add("dj", dj);
		return o;
	}

	private JsonObject djItem(JsonObject d, String base, boolean programs) {
		String id = str(d, "id");
		JsonObject o = new JsonObject();
		prop(o, "type", "dj");
		prop(o, "id", id);
		prop(o, "name", str(d, "name"));
		prop(o, "intro", str(d, "intro"));
		prop(o, "introduction", str(d, "intro"));
		prop(o, "logo", logo(base, "dj", id));
		prop(o, "url", base + "/api/ServiceCenter.do?action=getDjDetails&djd=" + id);
		prop(o, "sex", str(d, "sex"));
		prop(o, "rank", str(d, "rank"));
		prop(o, "comment_count", String.valueOf(commentsOf("dj", id).size()));
		int followers = num(d, "followers");
		for (Set<String> s : follows.values()) {
			followers += s.contains(id) ? 1 : 0;
		}
		prop(o, "friending", String.valueOf(followers));
		prop(o, "listened_count", str(d, "listened"));
		prop(o, "sina_weibo_id", "");
		prop(o, "tencent_weibo_id", "");
		if (programs) {
			// what the DJ hosts today
			JsonArray progs = new JsonArray();
			LocalDate today = LocalDate.now();
			LocalDateTime now = LocalDateTime.now();
			for (JsonObject r : radios.values()) {
				for (JsonObject prog : programmes(r, today)) {
					if (list(prog, "djs").contains(id)) {
						progs.add(programItem(r, prog, today, now, base));
					}
				}
			}
			o.add("program", progs);
		}
		return o;
	}

	private JsonObject albumItem(JsonObject a, String base) {
		String id = str(a, "id");
		JsonObject o = new JsonObject();
		prop(o, "type", "album");
		prop(o, "id", id);
		prop(o, "name", str(a, "name"));
		prop(o, "intro", str(a, "intro"));
		prop(o, "introduction", str(a, "intro"));
		prop(o, "logo", logo(base, "album", id));
		prop(o, "play_pic", base + "/logo/album-" + id + ".png?w=480&h=480");
		prop(o, "url", base + "/api/ServiceCenter.do?action=getAlbumDetails&amd=" + id);
		prop(o, "type_id", str(a, "category"));
		prop(o, "author", str(a, "author"));
		prop(o, "writer", str(a, "writer"));
		prop(o, "chapter_type", "audio");
		prop(o, "comment_count", String.valueOf(commentsOf("album", id).size()));
		prop(o, "listened_count", str(a, "listened"));
		prop(o, "favorites_count", str(a, "favorites"));
		prop(o, "chapters_count", String.valueOf(a.getAsJsonArray("chapters").size()));
		prop(o, "up_status", str(a, "up_status"));
		prop(o, "sort_by", str(a, "sort_by"));
		return o;
	}

	private JsonObject chapterItem(JsonObject c, JsonObject a, String base) {
		String id = str(c, "id");
		String play = base + "/media/chapter/" + id + ".wav";
		int n = a.getAsJsonArray("chapters").size();
		JsonObject o = new JsonObject();
		prop(o, "type", "chapter");
		prop(o, "id", id);
		prop(o, "name", str(c, "name"));
		prop(o, "intro", str(a, "name"));
		prop(o, "logo", logo(base, "album", str(a, "id")));
		prop(o, "url", play);
		prop(o, "play_url", play);
		prop(o, "share_play_url", play);
		prop(o, "download_url", play);
		prop(o, "duration", str(c, "duration"));
		prop(o, "size", sizeText(Media.wav(num(c, "duration"), 1).length));
		prop(o, "download_point", "0");
		prop(o, "listened_count", String.valueOf(num(a, "listened") / n));
		prop(o, "comment_count", String.valueOf(commentsOf("chapter", id).size()));
		prop(o, "praise_count", String.valueOf(praiseCount("chapter", c)));
		prop(o, "uptime", uptime(num(c, "up")));
		o.add("album", albumItem(a, base));
		JsonArray pl = new JsonArray();
		pl.add(prop(prop(new JsonObject(), "url", play), "fluency", "3"));
		o.add("play_list", pl);
		return o;
	}

	private JsonObject categoryItem(JsonObject c, String base) {
		String id = str(c, "id");
		String child = base + "/api/ServiceCenter.do?action=getAlbumList&tid=" + id;
		JsonObject o = new JsonObject();
		prop(o, "type", "category");
		prop(o, "id", id);
		prop(o, "title", str(c, "title"));
		prop(o, "name", str(c, "title"));
		prop(o, "subtitle", str(c, "subtitle"));
		prop(o, "intro", str(c, "subtitle"));
		prop(o, "child_url", child);
		prop(o, "url", child);
		prop(o, "parent_id", str(c, "parent"));
		prop(o, "logo", logo(base, "category", id));
		if (c.has("show_type")) {
			o.addProperty("show_type", num(c, "show_type"));
		}
		return o;
	}

	/**
	 * The item a reference of data.json names: radio:, album:, dj:, chapter:, category:,
	 * special:, recommend: (a page), dj_list:&lt;tag&gt;, album_list:&lt;tag&gt; or out_link:&lt;address&gt;.
	 */
	private JsonObject refItem(String ref, String base) throws ApiError {
		int colon = ref.indexOf(':');
		String kind = ref.substring(0, colon);
		String id = ref.substring(colon + 1);
		JsonObject o;
		if (kind.equals("radio")) {
			return radioItem(get(radios, id), base, true);
		} else if (kind.equals("album")) {
			return albumItem(get(albums, id), base);
		} else if (kind.equals("dj")) {
			return djItem(get(djs, id), base, false);
		} else if (kind.equals("chapter")) {
			return chapterItem(get(chapters, id), chapterAlbum.get(id), base);
		} else if (kind.equals("category")) {
			return categoryItem(get(categories, id), base);
		} else if (kind.equals("special")) {
			JsonObject s = get(specials, id);
			o = named(id, str(s, "name"), str(s, "intro"));
			prop(o, "child_url", base + "/api/ServiceCenter.do?action=getSpecialList&sli=" + id);
		} else if (kind.equals("recommend")) {
			JsonObject page = data.getAsJsonObject("recommend").getAsJsonObject(id);
			if (page == null) {
				throw new ApiError(E_NOT_FOUND, "no recommend page " + id);
			}
			o = named(id, str(page, "title"), "");
			prop(o, "child_url", base + "/api/ServiceCenter.do?action=getRecommendTriple&rtp=" + id);
		} else if (kind.equals("dj_list")) {
			o = named("", id.length() == 0 ? "主播" : id + "主播", "");
			prop(o, "type", "dj_list");
			prop(o, "tag", id);
			prop(o, "child_url", base + "/api/ServiceCenter.do?action=getDjList&tag=" + enc(id));
		} else if (kind.equals("album_list")) {
			o = named("", id, "");
			prop(o, "type", "album_list");
			prop(o, "tag", id);
			prop(o, "order", "hot");
			prop(o, "child_url", base + "/api/ServiceCenter.do?action=getAlbumList&tag=" + enc(id));
		} else if (kind.equals("out_link")) { // a web page, opened in the browser
			o = named("", "", "");
			prop(o, "url", url(base, id));
			return prop(o, "logo", logo(base, kind, "page"));
		} else {
			throw new ApiError(E_NOT_FOUND, "bad reference " + ref);
		}
		prop(o, "url", str(o, "child_url"));
		prop(o, "logo", logo(base, kind, id.length() == 0 ? "all" : id));
		return o;
	}

	private static JsonObject named(String id, String name, String intro) {
		JsonObject o = new JsonObject();
		prop(o, "id", id);
		prop(o, "name", name);
		prop(o, "title", name);
		prop(o, "intro", intro);
		prop(o, "subtitle", intro);
		return o;
	}

	private static String doName(String ref) {
		String kind = ref.substring(0, ref.indexOf(':'));
		if (kind.equals("radio")) {
			return "radio_play";
		} else if (kind.equals("album")) {
			return "album_details";
		} else if (kind.equals("dj")) {
			return "dj_details";
		} else if (kind.equals("chapter")) {
			return "chapter_play";
		} else if (kind.equals("category")) {
			return "general_list";
		} else if (kind.equals("special")) {
			return "special_list";
		}
		return kind; // recommend, dj_list, album_list
	}

	private static JsonObject action(String ref, JsonObject item) {
		String name = doName(ref);
		JsonObject a = new JsonObject();
		prop(a, "event", "click");
		prop(a, "do", name);
		a.add(name, item);
		return a;
	}

	// one cell of a recommend row
	private JsonObject content(String ref, String base) throws ApiError {
		JsonObject item = refItem(ref, base);
		boolean page = ref.startsWith("special:") || ref.startsWith("recommend:");
		JsonObject bg = new JsonObject();
		prop(bg, "pic_spec", "1:1");
		prop(bg, "pic_url", str(item, "logo"));
		prop(bg, "text", str(item, "intro"));
		bg.add("action", action(ref, item));
		JsonObject o = new JsonObject();
		o.add("background", bg);
		o.add("title", text(str(item, "name")));
		o.add("subtitle1", text(page ? str(item, "name") : str(item, "intro")));
		o.add("corner_ne", text(str(item, "listened_count")));
		o.add("corner_sw", text(ref.startsWith("radio:") ? "直播" : ""));
		return o;
	}

	// ---------------------------------------------------------------- pages

	// the credit mall page the app opens in a web view (getDuibaPage)
	private synchronized String creditPage(Map<String, String> p) {
		String key = userKey(p);
		JsonObject u = users.get(opt(p, "usr"));
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>积分商城</title></head><body>");
		sb.append("<h3>积分商城</h3><p>").append(html(u != null ? str(u, "nickname") : "未登录"))
				.append("：剩余积分 ").append(value(points, key)).append("</p><p>做任务赚积分：</p><ul>");
		for (JsonObject t : tasks.values()) {
			sb.append("<li>").append(html(str(t, "name"))).append(" +").append(num(t, "points"))
					.append("（剩余 ").append(left(key, t)).append(" 次）</li>");
		}
		return sb.append("</ul><p>本地测试服务器，没有可兑换的商品。</p></body></html>").toString();
	}

	// the discussion page of a radio (GetConf's discuss_address; chi = radio id)
	private synchronized String discussPage(Map<String, String> p) {
		String chi = opt(p, "chi");
		JsonObject r = radios.get(chi);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>讨论区</title></head><body>");
		sb.append("<h3>").append(html(r != null ? str(r, "name") : "")).append(" 讨论区</h3><ul>");
		List<JsonObject> list = commentsOf("radio", chi);
		for (JsonObject c : list) {
			sb.append("<li><b>").append(html(str(c, "nickname"))).append("</b> ")
					.append(html(str(c, "create_time"))).append("<br>").append(html(str(c, "content"))).append("</li>");
		}
		if (list.isEmpty()) {
			sb.append("<li>还没有人发言。</li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	// ---------------------------------------------------------------- helpers

	private static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String k) {
		try {
			return Integer.parseInt(str(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<String> list(JsonObject o, String k) {
		List<String> ret = new ArrayList<String>();
		if (o != null && o.has(k)) {
			for (JsonElement e : o.getAsJsonArray(k)) {
				ret.add(e.getAsString());
			}
		}
		return ret;
	}

	private static JsonObject prop(JsonObject o, String k, String v) {
		o.addProperty(k, v);
		return o;
	}

	private static JsonObject text(String t) {
		return prop(new JsonObject(), "text", t);
	}

	private static JsonArray one(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static JsonObject get(Map<String, JsonObject> map, String id) throws ApiError {
		JsonObject o = map.get(id);
		if (o == null) {
			throw new ApiError(E_NOT_FOUND, "no item " + id);
		}
		return o;
	}

	private static String need(Map<String, String> p, String k) throws ApiError {
		String v = opt(p, k);
		if (v.length() == 0) {
			throw new ApiError(E_PARAM, k + " is missing");
		}
		return v;
	}

	private static String opt(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	private static int pageNo(String v) throws ApiError {
		try {
			int n = v.length() == 0 ? 1 : Integer.parseInt(v);
			if (n >= 1) {
				return n;
			}
		} catch (NumberFormatException e) {
			// below
		}
		throw new ApiError(E_PARAM, "pno must be a page number from 1");
	}

	private static int value(Map<String, Integer> m, String k) {
		Integer v = m.get(k);
		return v == null ? 0 : v.intValue();
	}

	private static LocalDate parseDay(String s) {
		try {
			return LocalDate.parse(s, DAY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String uptime(int daysAgo) {
		return LocalDate.now().minusDays(daysAgo).atStartOfDay().format(TIME);
	}

	private static String sizeText(long bytes) {
		return String.format(Locale.US, "%.1fM", bytes / 1048576.0);
	}

	private static String logo(String base, String kind, String id) {
		return base + "/logo/" + kind + "-" + id + ".png";
	}

	private static String url(String base, String s) {
		return s.startsWith("/") ? base + s : s;
	}

	private static String tail(String s, int n) {
		return s.length() > n ? s.substring(s.length() - n) : s;
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
