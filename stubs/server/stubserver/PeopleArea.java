// Stand-in for the app's backend, which can't be had here (see StubServer): the endpoints of people (人事).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** People (人事): the people, news about each of them and their career steps; seeded from data/people.json. */
public class PeopleArea implements StubServer.Area {

	/** The people, their news (newest first) and career steps; a test may change them. */
	public static JsonArray people, news, stories;

	@Override
	public void register(StubServer s) {
		JsonObject data = StubServer.data("people.json").getAsJsonObject();
		people = data.getAsJsonArray("people");
		news = data.getAsJsonArray("news");
		stories = data.getAsJsonArray("stories");
		s.on("getperson.do", r -> ok(people));
		s.on("getpersonnelstory.do", r -> known(r.get("pid")) ? ok(of(stories, r.get("pid"))) : fail());
		// pages of count after the news with id startid (-1: from the newest)
		s.on("getpersonnews.do", r -> {
			if (!known(r.get("pid"))) {
				return fail();
			}
			JsonArray all = of(news, r.get("pid")), page = new JsonArray();
			int start = r.getInt("startid", -1), count = r.getInt("count", 10);
			boolean after = start == -1;
			for (JsonElement e : all) {
				if (after && page.size() < count) {
					JsonObject row = e.getAsJsonObject().deepCopy();
					row.remove("body");
					page.add(row);
				}
				after = after || e.getAsJsonObject().get("id").getAsInt() == start;
			}
			return ok(page);
		});
		s.on("getPnews.do", r -> {
			for (JsonElement e : news) {
				if (e.getAsJsonObject().get("id").getAsString().equals(r.get("id"))) {
					return StubServer.json(StubServer.map("ret", 1, "data", e));
				}
			}
			return fail();
		});
	}

	private static boolean known(String pid) {
		for (JsonElement e : people) {
			if (e.getAsJsonObject().get("id").getAsString().equals(pid)) {
				return true;
			}
		}
		return false;
	}

	private static JsonArray of(JsonArray rows, String pid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : rows) {
			if (e.getAsJsonObject().get("pid").getAsString().equals(pid)) {
				out.add(e);
			}
		}
		return out;
	}

	private static String ok(JsonArray data) {
		return StubServer.json(StubServer.map("ret", 1, "data", data));
	}

	private static String fail() {
		return StubServer.json(StubServer.map("ret", 0));
	}
}
