// Stand-in for the app's backend, which can't be had here (see StubServer): the endpoints of news lists, articles, special topics, movies and comments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Text news (seeded from data/news.json): category lists, the region list, special topics, cinema
 * lists, focus pictures, 便民 dicts and the article by id; and comments per news id (any area's
 * news), seeded from data/news_comments.json. Lists are newest (highest id) first; a page holds the
 * rows after startid (-1 or 0: from the top). Unknown categories, topics, cinema lists and ids get ret 0.
 */
public class NewsArea implements StubServer.Area {

	/** Comments by news id, newest first (seeded from data/news_comments.json; posts add to it). */
	public static final Map<Integer, List<JsonObject>> COMMENTS = new ConcurrentHashMap<Integer, List<JsonObject>>();
	private static int lastCommentId;
	/** Text news by id (its list keys: categoryid, region, seminar = topic id, sid = cinema list). */
	public static final Map<Integer, JsonObject> NEWS = new java.util.TreeMap<Integer, JsonObject>(java.util.Collections.reverseOrder());
	private JsonObject data;

	@Override
	public void register(StubServer s) {
		for (Map.Entry<String, JsonElement> e : StubServer.data("news_comments.json").getAsJsonObject().entrySet()) {
			for (JsonElement c : e.getValue().getAsJsonArray()) {
				comments(Integer.parseInt(e.getKey())).add(c.getAsJsonObject());
				lastCommentId = Math.max(lastCommentId, c.getAsJsonObject().get("id").getAsInt());
			}
		}
		data = StubServer.data("news.json").getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("news")) {
			NEWS.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		s.on("getnewslist.do", r -> list(r, "categoryid", r.get("categoryid"), "data"));
		s.on("getnewslistbyregion.do", r -> {
			String region = r.get("region");
			return list(r, "地方".equals(region) ? "categoryid" : "region", "地方".equals(region) ? "2" : region, "data");
		});
		s.on("getseminarlist.do", r -> list(r, "seminar", r.get("newsid"), "data"));
		s.on("ydhbapp/getNewsListBySeminarID.do", r -> list(r, "sid", r.get("sid"), "newslist"));
		s.on("getFocusePicByCategoryId.do", r -> {
			JsonElement files = data.getAsJsonObject("focus").get(r.get("cid"));
			JsonObject o = new JsonObject();
			o.add("files", files);
			return files == null ? fail("no such category") : ok(o);
		});
		s.on("dict/getbytype.do", r -> ok(data.get("dicts")));
		s.on("getnewsbyid.do", r -> detail(r.getInt("newsid", 0)));
		s.on("getNewsByIdNew.do", r -> detail(r.getInt("newsid", 0)));
		s.on("getcommentlist.do", r -> {
			int newsid = r.getInt("newsid", 0);
			if (newsid <= 0) {
				return fail("no such news");
			}
			List<JsonObject> all = comments(newsid);
			int startid = r.getInt("startid", -1);
			int from = 0;
			while (startid > 0 && from < all.size() && all.get(from).get("id").getAsInt() >= startid) {
				from++;
			}
			JsonArray data = new JsonArray();
			for (JsonObject c : StubServer.page(all, from, r.getInt("count", 10))) {
				data.add(c);
			}
			return ok(data);
		});
		s.on("addcomment.do", r -> {
			String content = r.get("content");
			int newsid = r.getInt("newsid", 0);
			if (newsid <= 0 || r.getInt("userid", 0) <= 0 || content == null || content.trim().isEmpty()) {
				return fail("refused");
			}
			JsonObject c = new JsonObject();
			synchronized (NewsArea.class) {
				c.addProperty("id", ++lastCommentId);
			}
			c.addProperty("commentperson", r.get("commentperson"));
			c.addProperty("ptime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			c.addProperty("content", content);
			comments(newsid).add(0, c);
			return ok(c);
		});
	}

	/** Rows whose key has the value, newest first, after startid; ret 0 when no row has it. */
	private static String list(StubServer.Req r, String key, String value, String replyKey) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject n : NEWS.values()) {
			if (n.has(key) && n.get(key).getAsString().equals(value)) {
				rows.add(n);
			}
		}
		if (rows.isEmpty()) {
			return fail("no such list");
		}
		int startid = r.getInt("startid", -1);
		JsonArray out = new JsonArray();
		for (JsonObject n : rows) {
			if ((startid <= 0 || n.get("id").getAsInt() < startid) && out.size() < r.getInt("count", 10)) {
				out.add(withComments(n));
			}
		}
		return StubServer.json(StubServer.map("ret", 1, replyKey, out));
	}

	private static String detail(int id) {
		JsonObject n = NEWS.get(id);
		return n == null ? fail("no such news") : ok(withComments(n));
	}

	/** A copy of the news with its comment count and latest three comments. */
	static JsonObject withComments(JsonObject n) {
		JsonObject o = n.deepCopy();
		List<JsonObject> c = comments(n.get("id").getAsInt());
		o.addProperty("commentcount", c.size());
		o.add("comments", StubServer.GSON.toJsonTree(StubServer.page(c, 0, 3)));
		return o;
	}

	/** The comment list of a news id (created empty). */
	public static synchronized List<JsonObject> comments(int newsid) {
		List<JsonObject> l = COMMENTS.get(newsid);
		if (l == null) {
			COMMENTS.put(newsid, l = new java.util.concurrent.CopyOnWriteArrayList<JsonObject>());
		}
		return l;
	}

	static String ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", 1);
		o.add("data", data);
		return o.toString();
	}

	static String fail(String msg) {
		return StubServer.json(StubServer.map("ret", 0, "msg", msg));
	}
}
