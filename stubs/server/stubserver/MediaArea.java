// Stand-in for the app's backend, which can't be had here (see StubServer): the endpoints of photo, video and radio news.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo, video and audio news and the audio albums (seeded from data/media.json; the media files
 * are served from data/media). Lists page after the row whose id is startid (-1: from the top);
 * an unknown category or id gets ret 0. Comment counts and inline comments come from NewsArea's
 * comment store, so posted comments show up here.
 */
public class MediaArea implements StubServer.Area {

	public static final List<JsonObject> IMGNEWS = new ArrayList<JsonObject>();
	public static final List<JsonObject> VIDEONEWS = new ArrayList<JsonObject>();
	public static final List<JsonObject> AUDIONEWS = new ArrayList<JsonObject>();
	public static final List<JsonObject> SUBJECTS = new ArrayList<JsonObject>();

	@Override
	public void register(StubServer s) {
		JsonObject d = StubServer.data("media.json").getAsJsonObject();
		load(d, "imgnews", IMGNEWS);
		load(d, "videonews", VIDEONEWS);
		load(d, "audionews", AUDIONEWS);
		load(d, "subjects", SUBJECTS);
		s.on("getImgeNews.do", r -> reply("data", after(IMGNEWS, r)));
		s.on("getVideoNews.do", r -> reply("data", after(VIDEONEWS, r)));
		s.on("getImgeNewsInfo.do", r -> {
			JsonObject n = NewsArea.NEWS.get(r.getInt("id", 0));
			return n == null || !IMGNEWS.contains(n) ? fail() : reply("data", n.get("files"));
		});
		s.on("getAudioNewsList.do", r -> {
			List<JsonObject> rows = where(AUDIONEWS, "categoryid", r.getInt("cid", 0));
			rows.removeAll(where(rows, "sid", null));
			return rows.isEmpty() ? fail() : reply("newslist", after(rows, r));
		});
		s.on("getSeminars.do", r -> {
			List<JsonObject> rows = where(SUBJECTS, "cid", r.getInt("cid", 0));
			return rows.isEmpty() ? fail() : reply("newslist", after(rows, r));
		});
	}

	/**
	 * Seeds a list. News items also go to NewsArea's store, whose getnewsbyid.do / getNewsByIdNew.do
	 * answer their pages and whose getNewsListBySeminarID.do lists an album's items (key sid); their
	 * seed comments go to NewsArea's comment store.
	 */
	static void load(JsonObject d, String key, List<JsonObject> into) {
		for (JsonElement e : d.getAsJsonArray(key)) {
			JsonObject n = e.getAsJsonObject();
			if (n.has("comments")) {
				for (JsonElement c : n.remove("comments").getAsJsonArray()) {
					NewsArea.comments(n.get("id").getAsInt()).add(c.getAsJsonObject());
				}
			}
			into.add(n);
			if (n.has("title")) {
				NewsArea.NEWS.put(n.get("id").getAsInt(), n);
			}
		}
	}

	/** Rows whose key equals value (value null: rows that have the key). */
	static List<JsonObject> where(List<JsonObject> rows, String key, Integer value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject n : rows) {
			if (n.has(key) && (value == null || n.get(key).getAsInt() == value)) {
				out.add(n);
			}
		}
		return out;
	}

	/** The page after the row whose id is the request's startid, of its count rows. */
	static List<JsonObject> after(List<JsonObject> rows, StubServer.Req r) {
		int startid = r.getInt("startid", -1);
		int from = 0;
		while (startid > 0 && from < rows.size() && rows.get(from++).get("id").getAsInt() != startid) {
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject n : StubServer.page(rows, from, r.getInt("count", 10))) {
			out.add(n.has("title") ? NewsArea.withComments(n) : n);
		}
		return out;
	}

	static String reply(String key, Object rows) {
		return StubServer.json(StubServer.map("ret", 1, key, rows));
	}

	static String fail() {
		return StubServer.json(StubServer.map("ret", 0, "msg", "no such id"));
	}
}
