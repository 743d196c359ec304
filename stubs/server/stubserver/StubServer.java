/*
 * Stand-in for the app's news backend and the e-paper server, which can't be had here.
 * One small HTTP server on 127.0.0.1:18089 (com.sun.net.httpserver). The e-paper server's fixed host
 * reaches it through the JVM proxy setting (http.proxyHost/Port): absolute request URIs are answered
 * by their path. Each area class registers the endpoints the client calls; replies are computed from
 * in-memory state seeded from the data files in stubs/server/data. Pictures and media are served
 * from data/img and data/media.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {

	public static final int PORT = 18089;
	public static final File DATA = new File("stubs/server/data");
	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** One request: its path, its query and form fields in p, its uploaded files by field name. */
	public static class Req {
		public String method;
		public String path;
		public final Map<String, String> p = new HashMap<String, String>();
		public final Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();

		public String get(String key) {
			return p.get(key);
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(p.get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	/** Answers a request: a String is sent as JSON text, a byte[] as it is, null as 404. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** An area of the backend: registers its endpoints and seeds its state. */
	public interface Area {
		void register(StubServer s);
	}

	private static final Map<String, byte[]> UPLOADS = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	private static StubServer instance;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer server;

	/** Starts the server once for this JVM; a second start (or one already listening) is a no-op. */
	public static synchronized void start() {
		if (instance != null) {
			return;
		}
		StubServer s = new StubServer();
		Area[] areas = { new MainArea(), new UserArea(), new NewsArea(), new MediaArea(), new PaperArea(),
				new TipsArea(), new ActivityArea(), new PeopleArea(), new ShopArea() };
		for (Area a : areas) {
			a.register(s);
		}
		try {
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			s.server.createContext("/", s);
			s.server.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.server.start();
			System.setProperty("stubserver.started", "true");
		} catch (BindException e) {
			// already listening when another class loader of this JVM started it; else the port is someone else's
			if (System.getProperty("stubserver.started") == null) {
				throw new RuntimeException("port " + PORT + " is in use by another process", e);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		instance = s;
	}

	public static synchronized void stop() {
		if (instance != null && instance.server != null) {
			instance.server.stop(0);
		}
		instance = null;
	}

	public static void main(String[] args) {
		start();
		System.out.println("stub server on http://127.0.0.1:" + PORT + "/");
	}

	/** Registers an endpoint by the ending of its path, e.g. "getnewslist.do" or "complain/serarch.do". */
	public void on(String pathEnd, Handler h) {
		routes.put(pathEnd, h);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body;
		int code = HttpURLConnection.HTTP_OK;
		String type = "application/json; charset=utf-8";
		try {
			Req r = parse(ex);
			Object out = dispatch(r);
			if (out == null) {
				code = HttpURLConnection.HTTP_NOT_FOUND;
				body = "{\"ret\":\"-1\",\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
			} else if (out instanceof byte[]) {
				body = (byte[]) out;
				type = contentType(r.path);
			} else {
				body = out.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = HttpURLConnection.HTTP_INTERNAL_ERROR;
			body = ("{\"ret\":\"-1\",\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Object dispatch(Req r) throws Exception {
		String best = null;
		for (String k : routes.keySet()) {
			if (r.path.endsWith(k) && (best == null || k.length() > best.length())) {
				best = k;
			}
		}
		if (best != null) {
			return routes.get(best).handle(r);
		}
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).toLowerCase();
		if (UPLOADS.containsKey(name)) {
			return UPLOADS.get(name);
		}
		if (name.matches(".*\\.(jpg|jpeg|png|gif)")) {
			File f = new File(DATA, "img/" + name);
			return Files.readAllBytes((f.exists() ? f : new File(DATA, "img/placeholder.png")).toPath());
		}
		File f = new File(DATA, "media/" + name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".mp4")) return "video/mp4";
		if (p.endsWith(".html")) return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			multipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) throws IOException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attr(head, "name");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attr(head, "filename") != null) {
				List<byte[]> list = r.files.get(name);
				if (list == null) {
					r.files.put(name, list = new ArrayList<byte[]>());
				}
				list.add(bytes);
			} else if (name != null) {
				r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(key + "=\"");
		return i < 0 ? null : head.substring(i + key.length() + 2, head.indexOf('"', i + key.length() + 2));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A data file of stubs/server/data as a JSON tree. */
	public static JsonElement data(String name) {
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A data file of stubs/server/data read into the given type. */
	public static <T> T data(String name, Type type) {
		return GSON.fromJson(data(name), type);
	}

	/** Keeps uploaded bytes as a picture the server then serves; returns its path ("/upload/name"). */
	public static String savePicture(byte[] bytes, String name) {
		UPLOADS.put(name.toLowerCase(), bytes);
		return "/upload/" + name;
	}

	public static String json(Object o) {
		return GSON.toJson(o);
	}

	/** A map built from key, value pairs, for replies. */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The rows of list from startid (0-based offset) taking count. */
	public static <T> List<T> page(List<T> list, int startid, int count) {
		int from = Math.max(0, Math.min(startid, list.size()));
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + Math.max(count, 0))));
	}
}
