// Stand-in for the app's backend, which can't be had here (see StubServer): the endpoints of activities (活动) and votes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activities (活动: list, sign-up with pictures) and votes (topics, sub-topics, items, vote.do, the
 * lucky draw). Seeded from data/hd.json. A vote item's "priority" is what the client shows as its
 * number of votes (VoteGridAdapter num, VoteGridPieAdapter count), so a vote raises it.
 */
public class ActivityArea implements StubServer.Area {

	public static JsonArray activities, topics, subtopics, lucky;
	/** Sign-ups received: hdid, userid, name, phone, content, pics (saved picture paths). */
	public static final List<Map<String, Object>> JOINS = new ArrayList<Map<String, Object>>();
	/** "memberid|device|subtopic" of votes cast, and "luckyid|memberid" of draws made. */
	public static final Set<String> VOTED = new HashSet<String>(), DRAWN = new HashSet<String>();

	@Override
	public void register(StubServer s) {
		JsonObject d = StubServer.data("hd.json").getAsJsonObject();
		activities = d.getAsJsonArray("activities");
		topics = d.getAsJsonArray("topics");
		subtopics = d.getAsJsonArray("subtopics");
		lucky = d.getAsJsonArray("lucky");
		s.on("getactivitylist.do", r -> ok(activities));
		s.on("joinactivity.do", r -> join(r));
		s.on("showvotetopic.do", r -> ok(after(topics, "votetopic_id", r.getInt("startid", -1), r.getInt("count", 10))));
		s.on("showvotetopicbyid.do", r -> {
			JsonObject t = find(topics, "votetopic_id", r.getInt("votetopicid", -1));
			return t == null ? fail("投票不存在") : ok(one(t));
		});
		s.on("showVoteSubtopic.do", r -> {
			int tid = r.getInt("votetopic_id", -1);
			if (find(topics, "votetopic_id", tid) == null) {
				return fail("投票不存在");
			}
			return ok(after(filter(subtopics, "votetopic_id", tid), "votesubtopic_id", r.getInt("startid", -1), r.getInt("count", 10)));
		});
		s.on("showtVoteitem.do", r -> {
			JsonObject t = find(topics, "votetopic_id", r.getInt("votetopic_id", -1));
			if (t == null) {
				return fail("投票不存在");
			}
			JsonArray subs = filter(subtopics, "votetopic_id", t.get("votetopic_id").getAsInt());
			int sid = r.getInt("votesubtopic_id", 0);
			if (sid > 0) {
				subs = filter(subs, "votesubtopic_id", sid);
			}
			JsonObject o = new JsonObject();
			o.addProperty("ret", 1);
			o.addProperty("luckyid", t.get("luckyid").getAsInt());
			o.add("data", subs);
			return o.toString();
		});
		s.on("vote.do", r -> vote(r));
		s.on("dolucky.do", r -> draw(r));
	}

	private static synchronized String join(StubServer.Req r) {
		JsonObject a = find(activities, "id", r.getInt("hdid", -1));
		if (a == null) {
			return fail("活动不存在");
		}
		if (a.get("can_join").getAsInt() == 0) {
			return fail("该活动不接受报名");
		}
		for (Map<String, Object> j : JOINS) {
			if (j.get("hdid").equals(r.get("hdid")) && j.get("userid").equals(r.get("userid"))) {
				return fail("您已报过名了");
			}
		}
		List<String> pics = new ArrayList<String>();
		List<byte[]> files = r.files.get("myfiles");
		for (int i = 0; files != null && i < files.size(); i++) {
			pics.add(StubServer.savePicture(files.get(i), "join_" + JOINS.size() + "_" + i + ".jpg"));
		}
		JOINS.add(StubServer.map("hdid", r.get("hdid"), "userid", r.get("userid"), "name", r.get("name"), "phone",
				r.get("phone"), "content", r.get("content"), "pics", pics));
		return StubServer.json(StubServer.map("ret", 1, "msg", "报名成功"));
	}

	/** GET vote.do (voteitemids, memberid, mac) or POST vote.do (voteitem_ids, memberid, uniquecode). */
	private static synchronized String vote(StubServer.Req r) {
		String ids = r.get("voteitemids") != null ? r.get("voteitemids") : r.get("voteitem_ids");
		String who = r.get("memberid") + "|" + (r.get("mac") != null ? r.get("mac") : r.get("uniquecode"));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			if (id.trim().length() == 0) {
				continue;
			}
			JsonObject item = null;
			for (JsonElement sub : subtopics) {
				item = item != null ? item : find(sub.getAsJsonObject().getAsJsonArray("voteItems"), "voteitem_id", Integer.parseInt(id.trim()));
			}
			if (item == null) {
				return fail("投票项不存在");
			}
			items.add(item);
		}
		if (items.isEmpty()) {
			return fail("请选择投票项");
		}
		Set<String> subs = new HashSet<String>();
		for (JsonObject item : items) {
			JsonObject sub = find(subtopics, "votesubtopic_id", item.get("votesubtopic_id").getAsInt());
			int n = 0;
			for (JsonObject other : items) {
				n += other.get("votesubtopic_id").equals(item.get("votesubtopic_id")) ? 1 : 0;
			}
			if (n > sub.get("subtopic_type").getAsInt()) {
				return fail("最多选择" + sub.get("subtopic_type").getAsInt() + "个");
			}
			if (VOTED.contains(who + "|" + item.get("votesubtopic_id"))) {
				return fail("您已经投过票了");
			}
			subs.add(who + "|" + item.get("votesubtopic_id"));
		}
		VOTED.addAll(subs);
		for (JsonObject item : items) {
			item.addProperty("priority", item.get("priority").getAsInt() + 1);
		}
		return StubServer.json(StubServer.map("ret", 1, "msg", "投票成功"));
	}

	private static synchronized String draw(StubServer.Req r) {
		JsonObject l = find(lucky, "luckyid", r.getInt("luckyid", -1));
		if (l == null) {
			return fail("抽奖活动不存在");
		}
		if (!DRAWN.add(r.get("luckyid") + "|" + r.get("memberid"))) {
			return fail("您已参加过本次抽奖");
		}
		JsonArray prizes = l.getAsJsonArray("prizes");
		if (prizes.size() == 0) {
			return StubServer.json(StubServer.map("ret", 1, "msg", "很遗憾，您没有抽中"));
		}
		String prize = prizes.remove(0).getAsString();
		return StubServer.json(StubServer.map("ret", 1, "msg", "恭喜您抽中" + prize + "，我们将致电" + r.get("phone") + "通知领奖"));
	}

	private static String ok(JsonArray data) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", 1);
		o.add("data", data);
		return o.toString();
	}

	private static String fail(String msg) {
		return StubServer.json(StubServer.map("ret", 0, "msg", msg));
	}

	private static JsonArray one(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	static JsonObject find(JsonArray a, String key, int id) {
		for (JsonElement e : a) {
			if (e.getAsJsonObject().get(key).getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray filter(JsonArray a, String key, int id) {
		JsonArray out = new JsonArray();
		for (JsonElement e : a) {
			if (e.getAsJsonObject().get(key).getAsInt() == id) {
				out.add(e);
			}
		}
		return out;
	}

	/** Rows after the one whose key equals the cursor (-1: from the start), at most count. */
	private static JsonArray after(JsonArray a, String key, int cursor, int count) {
		JsonArray out = new JsonArray();
		boolean on = cursor == -1;
		for (JsonElement e : a) {
			if (on && out.size() < count) {
				out.add(e);
			}
			on = on || e.getAsJsonObject().get(key).getAsInt() == cursor;
		}
		return out;
	}
}
