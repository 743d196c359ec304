// Stand-in for the app's backend, which can't be had here (see StubServer): the endpoints of the e-paper server (reached through the JVM proxy).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The e-paper server (app.paper.example:9004/mepaper/, reached through the JVM proxy): pages, catalogue
 * and past issues of the paper "hbrb", and its articles. Issues are seeded from data/paper.json, newest first.
 */
public class PaperArea implements StubServer.Area {

	/** The issues, newest first; a test may change them. */
	public static JsonArray issues;
	private static String name;

	@Override
	public void register(StubServer s) {
		JsonObject data = StubServer.data("paper.json").getAsJsonObject();
		name = data.get("pSName").getAsString();
		issues = data.getAsJsonArray("issues");
		s.on("mepaper/v_getPages", r -> pages(r, false));
		s.on("mepaper/v_getPagesInfo", r -> pages(r, true));
		s.on("mepaper/v_getHistory", r -> {
			if (!name.equals(r.get("pSName")) || r.get("date") == null) {
				return fail();
			}
			JsonArray history = new JsonArray();
			for (JsonElement e : issues) {
				String date = date(e);
				if (date.compareTo(r.get("date")) < 0 && history.size() < r.getInt("number", 8)) {
					JsonObject h = new JsonObject();
					h.addProperty("publishdate", e.getAsJsonObject().get("publishDate").getAsString());
					history.add(h);
				}
			}
			return StubServer.json(StubServer.map("ret", 1, "history", history));
		});
		s.on("mepaper/a_getArticle", r -> {
			String aid = r.get("aid");
			for (JsonElement issue : issues) {
				for (JsonElement page : issue.getAsJsonObject().getAsJsonArray("pages")) {
					for (JsonElement a : page.getAsJsonObject().getAsJsonArray("articles")) {
						if (a.getAsJsonObject().get("id").getAsString().equals(aid)) {
							JsonObject article = a.getAsJsonObject().deepCopy();
							article.add("publishDate", issue.getAsJsonObject().get("publishDate"));
							return StubServer.json(StubServer.map("ret", 1, "data", article));
						}
					}
				}
			}
			return fail();
		});
	}

	/** One issue's pages (the newest when no date is given); with articles (id, title) for the catalogue. */
	private static String pages(StubServer.Req r, boolean withArticles) {
		if (!name.equals(r.get("pSName"))) {
			return fail();
		}
		for (JsonElement e : issues) {
			if (r.get("date") == null || date(e).equals(r.get("date"))) {
				JsonArray pages = new JsonArray();
				for (JsonElement p : e.getAsJsonObject().getAsJsonArray("pages")) {
					JsonObject page = p.getAsJsonObject().deepCopy();
					JsonArray articles = new JsonArray();
					for (JsonElement a : page.getAsJsonArray("articles")) {
						articles.add(StubServer.GSON.toJsonTree(StubServer.map("id", a.getAsJsonObject().get("id"),
								"title", a.getAsJsonObject().get("title"))));
					}
					page.remove("articles");
					if (withArticles) {
						page.add("articles", articles);
					}
					pages.add(page);
				}
				return StubServer.json(StubServer.map("ret", 1, "paper",
						StubServer.map("publishDate", e.getAsJsonObject().get("publishDate")), "pages", pages));
			}
		}
		// no issue on that date (yet): the catalogue fails, the pages come back empty
		return withArticles ? fail() : StubServer.json(StubServer.map("ret", 1, "paper",
				StubServer.map("publishDate", r.get("date")), "pages", new JsonArray()));
	}

	private static String date(JsonElement issue) {
		return issue.getAsJsonObject().get("publishDate").getAsString().substring(0, 10);
	}

	private static String fail() {
		return StubServer.json(StubServer.map("ret", 0));
	}
}
