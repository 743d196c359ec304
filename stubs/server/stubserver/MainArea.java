// Stand-in for the app's backend, which can't be had here (see StubServer): the endpoints of the start: version check and front-page data.
package stubserver;

import com.google.gson.JsonObject;

/** The start's endpoints: the version check and the front-page data (ad picture and categories). */
public class MainArea implements StubServer.Area {

	/** The version the server offers; seeded from data/main.json, a test may raise it. */
	public static String version;
	private JsonObject main;

	@Override
	public void register(StubServer s) {
		main = StubServer.data("main.json").getAsJsonObject();
		version = main.getAsJsonObject("version").get("version").getAsString();
		s.on("getVersion.do", r -> StubServer.json(StubServer.map("ret", 1, "version",
				StubServer.map("version", version, "url", main.getAsJsonObject("version").get("url").getAsString()))));
		// the background check (BackService, BASEURL) reads the same version as a plain string
		s.on("ydhbapp/getVersion.do", r -> StubServer.json(StubServer.map("ret", 1, "version", version)));
		s.on("getFrontPageAd.do", r -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("ret", 1);
			reply.add("url", main.get("ad"));
			for (String key : new String[] { "categorys", "img_news_category", "vedio_news_category", "goods_category" }) {
				if (main.has(key)) {
					reply.add(key, main.get(key));
				}
			}
			return reply.toString();
		});
	}
}
