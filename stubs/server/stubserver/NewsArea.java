package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Text news: comments per news id. Comments are kept newest first; a page starts after the comment
 * whose id is startid (-1 or 0: from the top).
 */
public class NewsArea implements StubServer.Area {

	/** Comments by news id, newest first (seeded from data/news_comments.json; posts add to it). */
	public static final Map<Integer, List<JsonObject>> COMMENTS = new ConcurrentHashMap<Integer, List<JsonObject>>();
	private static int lastCommentId;

	@Override
	public void register(StubServer s) {
		for (Map.Entry<String, JsonElement> e : StubServer.data("news_comments.json").getAsJsonObject().entrySet()) {
			for (JsonElement c : e.getValue().getAsJsonArray()) {
				comments(Integer.parseInt(e.getKey())).add(c.getAsJsonObject());
				lastCommentId = Math.max(lastCommentId, c.getAsJsonObject().get("id").getAsInt());
			}
		}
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
