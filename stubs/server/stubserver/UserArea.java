// Stand-in for the app's backend, which can't be had here (see StubServer): the endpoints of accounts: login, registration with SMS code, find password, nickname.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Members: login (password as the MD5 hex the client sends), third-party login, SMS codes,
 * register, find password and nickname change. Stands in for the SMS service too: each code it
 * "sends" is kept in CODES by phone, where a test can read it.
 */
public class UserArea implements StubServer.Area {

	/** The SMS code last sent to each phone. */
	public static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	/** Members with uid, nickname, mobile, email, password (MD5 hex), avatar_path. */
	public static List<Map<String, Object>> members;
	private final Random random = new Random();

	@Override
	public void register(StubServer s) {
		Map<String, List<Map<String, Object>>> d = StubServer.data("user.json",
				new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
		members = new ArrayList<Map<String, Object>>(d.get("members"));
		s.on("login.do", r -> {
			Map<String, Object> m = find(r.get("loginName"));
			return m != null && m.get("password").equals(r.get("password")) ? ok(m)
					: StubServer.json(StubServer.map("ret", 0, "msg", "用户名或密码错误"));
		});
		s.on("login3.do", r -> {
			Map<String, Object> m = find(r.get("memcode"));
			if (m == null) {
				m = add(r.get("memcode"), r.get("password"), r.get("nickname"), r.get("photopic"));
			}
			return ok(m);
		});
		s.on("getYZM.do", r -> {
			String phone = r.get("phone");
			if (find(phone) != null) {
				return StubServer.json(StubServer.map("ret", 2));
			}
			CODES.put(phone, String.valueOf(1000 + random.nextInt(9000)));
			return StubServer.json(StubServer.map("ret", 1));
		});
		s.on("register.do", r -> {
			String phone = r.get("phone");
			String code = CODES.get(phone);
			int ret;
			if (find(phone) != null) {
				ret = 2;
			} else if (code == null) {
				ret = 3;
			} else if (!code.equals(r.get("vcode"))) {
				ret = 0;
			} else {
				CODES.remove(phone);
				add(phone, r.get("password"), phone, "");
				ret = 1;
			}
			return StubServer.json(StubServer.map("ret", ret));
		});
		s.on("findPwd.do", r -> {
			Map<String, Object> m = find(r.get("loginName"));
			return m != null && m.get("email").equals(r.get("email"))
					? StubServer.json(StubServer.map("ret", 1, "msg", "新密码已发送到您的邮箱"))
					: StubServer.json(StubServer.map("ret", 0, "msg", "用户名与邮箱不匹配"));
		});
		s.on("updateNickname.do", r -> {
			Map<String, Object> m = null;
			for (Map<String, Object> x : members) {
				if (String.valueOf(uid(x)).equals(r.get("uid"))) {
					m = x;
				}
			}
			if (m == null) {
				return StubServer.json(StubServer.map("ret", 0, "msg", "用户不存在"));
			}
			m.put("nickname", r.get("nickname"));
			return ok(m);
		});
	}

	private static int uid(Map<String, Object> m) {
		return ((Number) m.get("uid")).intValue();
	}

	/** The member whose mobile, nickname or third-party code is name. */
	private static synchronized Map<String, Object> find(String name) {
		for (Map<String, Object> m : members) {
			if (name != null && (name.equals(m.get("mobile")) || name.equals(m.get("nickname")) || name.equals(m.get("memcode")))) {
				return m;
			}
		}
		return null;
	}

	private static synchronized Map<String, Object> add(String name, String password, String nickname, String avatar) {
		Map<String, Object> m = StubServer.map("uid", members.size() + 1, "nickname", nickname, "mobile", name,
				"memcode", name, "email", "", "password", password, "avatar_path", avatar == null ? "" : avatar);
		members.add(m);
		return m;
	}

	private static String ok(Map<String, Object> m) {
		return StubServer.json(StubServer.map("ret", 1, "member", StubServer.map("uid", uid(m), "nickname",
				m.get("nickname"), "mobile", m.get("mobile"), "avatar_path", m.get("avatar_path"))));
	}
}
