// Stand-in for the app's backend, which can't be had here (see StubServer): the endpoints of tips (报料) and complaints (投诉).
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.map;
import static stubserver.StubServer.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Tips (报料, "nexposure") and complaints (投诉, "complain"), seeded from data/tips.json. The older
 * exposure API of WeiQuanServer (BASEURL) reads and writes the same tips.
 */
public class TipsArea implements StubServer.Area {

	public static class Pic {
		public String picurl, digest;
	}

	public static class Comment {
		public int id, userid;
		public String username, date, content;
	}

	public static class Tip {
		public int id, flag, userid;
		public String username, realname, phone, ptime, title, digest;
		public List<Pic> pics = new ArrayList<Pic>();
		public List<Comment> comments = new ArrayList<Comment>();
	}

	public static class Reply {
		public String depart, time, content;
	}

	public static class Complaint {
		public int num, userid;
		public String type, status, username, phone, ptime, title, content, pic;
		public List<Reply> replies = new ArrayList<Reply>();
		public List<Comment> comments = new ArrayList<Comment>();
	}

	static class Data {
		List<Tip> tips;
		List<Complaint> complaints;
	}

	/** Newest first; tests may read and change them. */
	public static List<Tip> tips;
	public static List<Complaint> complaints;
	private static int commentId;

	@Override
	public void register(StubServer s) {
		Data d = StubServer.data("tips.json", Data.class);
		tips = d.tips;
		complaints = d.complaints;
		for (Tip t : tips) {
			for (Comment c : t.comments) {
				commentId = Math.max(commentId, c.id);
			}
		}
		for (Complaint complaint : complaints) {
			for (Comment c : complaint.comments) {
				commentId = Math.max(commentId, c.id);
			}
		}
		// 报料 (TESTURL)
		s.on("getnexposurelist.do", r -> ok(tipRows(page(tips, r.getInt("startid", -1), r.getInt("count", 7)))));
		s.on("getnexposuremylist.do", r -> {
			List<Tip> mine = new ArrayList<Tip>();
			for (Tip t : tips) {
				if (t.userid == r.getInt("userid", -1)) {
					mine.add(t);
				}
			}
			return ok(tipRows(page(mine, r.getInt("startid", -1), r.getInt("count", 7))));
		});
		s.on("nexposure/search.do", r -> {
			List<Tip> found = new ArrayList<Tip>();
			for (Tip t : tips) {
				if (has(r.get("key"), t.title, t.digest)) {
					found.add(t);
				}
			}
			return ok(tipRows(found));
		});
		s.on("getnexposureinfo.do", r -> {
			Tip t = tip(r.getInt("nid", 0));
			return t == null ? fail() : ok(map("id", t.id, "flag", t.flag, "title", t.title, "digest", t.digest,
					"username", t.username, "ptime", t.ptime, "nexposurefileList", t.pics));
		});
		// a tip's comments, or a complaint's (its 更多 opens the same comment screen)
		s.on("getnexposurecomment.do", r -> {
			List<Comment> list = comments(r.getInt("nid", 0));
			if (list == null) {
				return fail();
			}
			List<Comment> out = new ArrayList<Comment>();
			for (Comment c : after(list, r.getInt("startid", -1))) {
				out.add(c);
				if (out.size() == r.getInt("count", 10)) {
					break;
				}
			}
			return ok(out);
		});
		s.on("addnexposurecomment.do", r -> {
			List<Comment> list = comments(r.getInt("nid", 0));
			return list == null ? fail() : comment(list, r.getInt("userid", 0), r.get("username"), r.get("content"));
		});
		s.on("addNexposure.do", r -> {
			if (empty(r.get("title")) || empty(r.get("content")) || r.getInt("userid", 0) <= 0) {
				return fail();
			}
			Tip t = new Tip();
			t.id = tips.isEmpty() ? 1 : tips.get(0).id + 1;
			t.userid = r.getInt("userid", 0);
			t.username = r.get("username");
			t.realname = r.get("realname");
			t.phone = r.get("phone");
			t.title = r.get("title");
			t.digest = r.get("content");
			t.ptime = now();
			List<byte[]> files = r.files.get("myfiles");
			for (int i = 0; files != null && i < files.size(); i++) {
				String name = "tip" + t.id + "_" + i + ".jpg";
				// the detail asks for picurl with "//" turned into "/M_"
				StubServer.savePicture(files.get(i), "M_" + name);
				Pic p = new Pic();
				p.picurl = "/upload//" + name;
				p.digest = "";
				t.pics.add(p);
			}
			tips.add(0, t);
			return ok(map("id", t.id));
		});
		// 投诉 (TESTURL)
		s.on("getcomplainlist.do", r -> ok(complaintRows(page(complaints, r.getInt("startid", -1), r.getInt("count", 7)))));
		s.on("getmycomplainlist.do", r -> {
			List<Complaint> mine = new ArrayList<Complaint>();
			for (Complaint c : complaints) {
				if (c.userid == r.getInt("userid", -1)) {
					mine.add(c);
				}
			}
			return ok(complaintRows(page(mine, r.getInt("startid", -1), r.getInt("count", 7))));
		});
		s.on("complain/serarch.do", r -> {
			List<Complaint> found = new ArrayList<Complaint>();
			for (Complaint c : complaints) {
				if (has(r.get("key"), c.title, c.content)) {
					found.add(c);
				}
			}
			return ok(complaintRows(found));
		});
		s.on("getcomplaininfo.do", r -> {
			Complaint c = complaint(r.getInt("num", 0));
			return c == null ? fail() : ok(map("num", c.num, "title", c.title, "type", c.type, "pic", c.pic,
					"content", c.content));
		});
		s.on("getcomplaindispose.do", r -> {
			Complaint c = complaint(r.getInt("nid", 0));
			return c == null ? fail() : ok(c.replies);
		});
		s.on("addcomplain.do", r -> {
			if (empty(r.get("title")) || empty(r.get("content")) || r.getInt("userid", 0) <= 0) {
				return fail();
			}
			Complaint c = new Complaint();
			c.num = complaints.isEmpty() ? 1 : complaints.get(0).num + 1;
			c.userid = r.getInt("userid", 0);
			c.username = r.get("username");
			c.phone = r.get("phone");
			c.title = r.get("title");
			c.content = r.get("content");
			c.type = "其他";
			c.status = "待处理";
			c.ptime = now();
			StringBuilder pic = new StringBuilder();
			List<byte[]> files = r.files.get("myfiles");
			for (int i = 0; files != null && i < files.size(); i++) {
				pic.append(pic.length() > 0 ? "," : "").append(StubServer.savePicture(files.get(i), "ts" + c.num + "_" + i + ".jpg"));
			}
			c.pic = pic.toString();
			complaints.add(0, c);
			return ok(map("num", c.num));
		});
		// 维权 (WeiQuanServer, BASEURL): the same tips
		s.on("getNexposureList.do", r -> {
			List<Object> rows = new ArrayList<Object>();
			for (Tip t : page(tips, r.getInt("startid", -1), r.getInt("count", 10))) {
				rows.add(nexposure(t));
			}
			return ok(rows);
		});
		s.on("nexposure/seeDetail.do", r -> {
			Tip t = tip(r.getInt("id", 0));
			return t == null ? fail() : ok(nexposure(t));
		});
		s.on("getMoreComment.do", r -> {
			Tip t = tip(r.getInt("nid", 0));
			if (t == null) {
				return fail();
			}
			List<Object> out = new ArrayList<Object>();
			for (Comment c : after(t.comments, r.getInt("startid", -1))) {
				if (out.size() < r.getInt("count", 10)) {
					out.add(map("id", c.id, "content", c.content, "memcode", c.username, "date", c.date));
				}
			}
			return ok(out);
		});
		s.on("commentOnNexposure.do", r -> {
			Tip t = tip(r.getInt("nid", 0));
			return t == null ? fail() : comment(t.comments, r.getInt("memberid", 0), r.get("memcode"), r.get("content"));
		});
	}

	private static List<Map<String, Object>> tipRows(List<Tip> list) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Tip t : list) {
			rows.add(map("id", t.id, "flag", t.flag, "title", t.title, "username", t.username, "ptime", t.ptime));
		}
		return rows;
	}

	private static List<Map<String, Object>> complaintRows(List<Complaint> list) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Complaint c : list) {
			rows.add(map("num", c.num, "title", c.title, "username", c.username, "status", c.status, "type", c.type,
					"ptime", c.ptime));
		}
		return rows;
	}

	private static Map<String, Object> nexposure(Tip t) {
		List<Object> images = new ArrayList<Object>();
		for (Pic p : t.pics) {
			images.add(map("picsrc", p.picurl.replace("//", "/"), "digest", p.digest));
		}
		return map("id", t.id, "username", t.username, "ptime", t.ptime, "title", t.title, "images", images);
	}

	/** The comments newer-first below the id startid (-1: from the newest). */
	private static List<Comment> after(List<Comment> comments, int startid) {
		List<Comment> out = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (startid < 0 || c.id < startid) {
				out.add(c);
			}
		}
		return out;
	}

	private static synchronized String comment(List<Comment> comments, int userid, String username, String content) {
		if (userid <= 0 || empty(content)) {
			return fail();
		}
		Comment c = new Comment();
		c.id = ++commentId;
		c.userid = userid;
		c.username = username;
		c.content = content;
		c.date = now();
		comments.add(0, c);
		return ok(map("id", c.id));
	}

	/** The comments of the tip or complaint with this id; null for neither. */
	private static List<Comment> comments(int id) {
		Tip t = tip(id);
		Complaint c = t == null ? complaint(id) : null;
		return t != null ? t.comments : c != null ? c.comments : null;
	}

	private static Tip tip(int id) {
		for (Tip t : tips) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	private static Complaint complaint(int num) {
		for (Complaint c : complaints) {
			if (c.num == num) {
				return c;
			}
		}
		return null;
	}

	private static boolean has(String key, String a, String b) {
		return !empty(key) && ((a != null && a.contains(key)) || (b != null && b.contains(key)));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String ok(Object data) {
		return json(map("ret", 1, "data", data));
	}

	private static String fail() {
		return json(map("ret", 0, "msg", "请求失败"));
	}
}
