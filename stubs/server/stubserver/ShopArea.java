// Stand-in for the app's backend, which can't be had here (see StubServer): the endpoints of the shop: goods, cart, orders, discounts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's endpoints: goods with pictures and comments, discounts, carts and orders kept per
 * member, publishing goods and the pick-up code; the consumer tab's news rows go to NewsArea. Seeded from data/shop.json; lists are newest
 * first and page by cursor (startid = the last id already shown, -1 for the first page).
 */
public class ShopArea implements StubServer.Area {

	/** State, public for tests. Orders stay unpaid: there is no payment endpoint. */
	public static final List<JsonObject> goods = new ArrayList<JsonObject>();
	public static final List<JsonObject> comments = new ArrayList<JsonObject>();
	public static final List<JsonObject> discounts = new ArrayList<JsonObject>();
	public static final List<JsonObject> orders = new ArrayList<JsonObject>();
	/** memberid -> cart lines {productid, producttype, quantity} */
	public static final Map<Integer, List<JsonObject>> carts = new HashMap<Integer, List<JsonObject>>();
	public static final Map<String, String> deliveryCodes = new HashMap<String, String>();

	@Override
	public void register(StubServer s) {
		JsonObject d = StubServer.data("shop.json").getAsJsonObject();
		add(goods, d.getAsJsonArray("goods"));
		add(comments, d.getAsJsonArray("comments"));
		add(discounts, d.getAsJsonArray("discounts"));
		// the consumer tab's news pages (消费新闻 100002, 龙江企业幸福样本 100003) join the news store
		for (JsonElement e : d.getAsJsonArray("consumeNews")) {
			NewsArea.NEWS.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("deliveryCodes").entrySet()) {
			deliveryCodes.put(e.getKey(), e.getValue().getAsString());
		}

		s.on("getGoodsPubListByCid.do", r -> reply("goodslist", page(goods, r)));
		s.on("getGoodsPubByGid.do", r -> {
			JsonObject g = find(goods, r.getInt("gid", 0));
			return g == null ? fail("商品不存在") : reply("goods", g);
		});
		s.on("getCommentListByGid.do", r -> {
			int gid = r.getInt("gid", 0);
			if (find(goods, gid) == null) {
				return fail("商品不存在");
			}
			List<JsonObject> of = new ArrayList<JsonObject>();
			for (JsonObject c : comments) {
				if (c.get("gid").getAsInt() == gid) {
					of.add(c);
				}
			}
			return reply("data", page(of, r));
		});
		s.on("commentGoods.do", r -> {
			String content = r.get("content");
			if (find(goods, r.getInt("goodsid", 0)) == null || content == null || content.trim().isEmpty()) {
				return fail("评论失败");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId(comments));
			c.addProperty("gid", r.getInt("goodsid", 0));
			c.addProperty("commentperson", "会员" + r.get("memberid"));
			c.addProperty("ptime", now());
			c.addProperty("content", content);
			comments.add(0, c);
			return reply("data", c);
		});
		s.on("addCartItem.do", r -> {
			int member = r.getInt("memberid", 0);
			int quantity = r.getInt("quantity", 0);
			if (member <= 0 || quantity <= 0 || find(goods, r.getInt("productid", 0)) == null) {
				return fail("添加失败");
			}
			List<JsonObject> cart = cart(member);
			JsonObject line = line(cart, r.getInt("productid", 0));
			if (line == null) {
				line = new JsonObject();
				line.addProperty("productid", r.getInt("productid", 0));
				line.addProperty("producttype", r.getInt("producttype", 2));
				line.addProperty("quantity", 0);
				cart.add(line);
			}
			line.addProperty("quantity", line.get("quantity").getAsInt() + quantity);
			return reply("msg", "ok");
		});
		s.on("getCartItems.do", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject l : cart(r.getInt("memberid", 0))) {
				JsonObject g = find(goods, l.get("productid").getAsInt()).deepCopy();
				g.addProperty("num", l.get("quantity").getAsInt());
				out.add(g);
			}
			return reply("goodsPubs", out);
		});
		s.on("removeCartItem.do", r -> {
			String[] ids = String.valueOf(r.get("productid")).split(",");
			String[] members = String.valueOf(r.get("memberid")).split(",");
			boolean all = ids.length == members.length;
			for (int i = 0; all && i < ids.length; i++) {
				List<JsonObject> cart = cart(num(members[i]));
				all = cart.remove(line(cart, num(ids[i])));
			}
			return all ? reply("msg", "ok") : fail("删除失败");
		});
		s.on("submitOrder.do", r -> {
			String[] ids = String.valueOf(r.get("productids")).split(",");
			String[] qs = String.valueOf(r.get("quantitys")).split(",");
			int member = num(String.valueOf(r.get("memberids")).split(",")[0]);
			if (member <= 0 || ids.length != qs.length || blank(r.get("shipName")) || blank(r.get("shipAddress"))
					|| blank(r.get("shipMobile"))) {
				return fail("订单信息不完整");
			}
			JsonArray items = new JsonArray();
			double total = 0;
			for (int i = 0; i < ids.length; i++) {
				JsonObject g = find(goods, num(ids[i]));
				if (g == null || num(qs[i]) <= 0) {
					return fail("商品不存在");
				}
				JsonObject item = new JsonObject();
				item.addProperty("productName", g.get("goodsname").getAsString());
				item.add("image", g.get("faceimage"));
				item.addProperty("quantity", num(qs[i]));
				items.add(item);
				total += g.get("price").getAsDouble() * num(qs[i]);
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", nextId(orders));
			o.addProperty("memberid", member);
			o.add("orderItemSet", items);
			o.addProperty("paymentstatus", 0);
			o.addProperty("producttotalprice", total);
			o.addProperty("createdate", now());
			for (String k : new String[] { "shipName", "shipAddress", "shipMobile", "shipPhone", "shipZipCode", "memo" }) {
				o.addProperty(k, r.get(k));
			}
			orders.add(0, o);
			List<JsonObject> cart = cart(member);
			for (String id : ids) {
				cart.remove(line(cart, num(id)));
			}
			return reply("data", o);
		});
		s.on("seeOrderList.do", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject o : orders) {
				if (String.valueOf(o.get("memberid").getAsInt()).equals(r.get("member"))) {
					out.add(o);
				}
			}
			return reply("data", out);
		});
		s.on("seeOrderDetail.do", r -> {
			JsonObject o = find(orders, r.getInt("orderid", 0));
			JsonArray out = new JsonArray();
			out.add(o);
			return o == null ? fail("订单不存在") : reply("data", out);
		});
		s.on("cancelOrder.do", r -> orders.remove(find(orders, r.getInt("orderid", 0))) ? reply("msg", "ok") : fail("订单不存在"));
		s.on("getDisCountInfoPubListByCid.do", r -> reply("goodsCategories", page(discounts, r)));
		s.on("DiscountInfoPubByDid.do", r -> {
			JsonObject o = find(discounts, r.getInt("id", 0));
			return o == null ? fail("优惠信息不存在") : reply("goodsCategories", o);
		});
		s.on("addGoods.do", r -> {
			List<byte[]> files = r.files.get("myfiles");
			double price;
			try {
				price = Double.parseDouble(r.get("price"));
			} catch (Exception e) {
				return fail("价格有误");
			}
			if (r.getInt("memberid", 0) <= 0 || blank(r.get("goodsname")) || files == null || files.isEmpty()) {
				return fail("发布失败");
			}
			int id = nextId(goods);
			JsonArray images = new JsonArray();
			for (int i = 0; i < files.size(); i++) {
				JsonObject img = new JsonObject();
				String name = "goods_" + id + "_" + i + ".jpg";
				StubServer.savePicture(files.get(i), name);
				img.addProperty("picsrc", "/" + name);
				images.add(img);
			}
			JsonObject g = new JsonObject();
			g.addProperty("id", id);
			g.addProperty("goodsname", r.get("goodsname"));
			g.addProperty("price", price);
			g.addProperty("num", r.getInt("number", 1));
			g.addProperty("phone", r.get("phone"));
			g.addProperty("location", r.get("location"));
			g.addProperty("goodsdescript", r.get("goodsdescript"));
			g.addProperty("categoryid", r.getInt("categoryid", 0));
			g.addProperty("memberid", r.getInt("memberid", 0));
			g.add("images", images);
			g.add("faceimage", images.get(0));
			goods.add(0, g);
			return reply("id", id);
		});
		s.on("getDeliveryCode.do", r -> {
			String code = deliveryCodes.get(r.get("memberid"));
			return code == null ? fail("您还没有提货码") : reply("code", code);
		});
	}

	private static void add(List<JsonObject> into, JsonArray from) {
		for (JsonElement e : from) {
			into.add(e.getAsJsonObject());
		}
		into.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
	}

	/** Rows after the one with id startid (none given or not found: from the top), count of them. */
	private static JsonArray page(List<JsonObject> list, StubServer.Req r) {
		int start = r.getInt("startid", -1);
		int from = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("id").getAsInt() == start) {
				from = i + 1;
			}
		}
		JsonArray out = new JsonArray();
		for (JsonObject o : StubServer.page(list, from, r.getInt("count", 10))) {
			out.add(o);
		}
		return out;
	}

	private static JsonObject find(List<JsonObject> list, int id) {
		for (JsonObject o : list) {
			if (o.get("id").getAsInt() == id) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject line(List<JsonObject> cart, int productId) {
		for (JsonObject l : cart) {
			if (l.get("productid").getAsInt() == productId) {
				return l;
			}
		}
		return null;
	}

	private static synchronized List<JsonObject> cart(int member) {
		List<JsonObject> c = carts.get(member);
		if (c == null) {
			carts.put(member, c = new ArrayList<JsonObject>());
		}
		return c;
	}

	private static int nextId(List<JsonObject> list) {
		int max = 0;
		for (JsonObject o : list) {
			max = Math.max(max, o.get("id").getAsInt());
		}
		return max + 1;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String reply(String key, Object value) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", 1);
		o.add(key, StubServer.GSON.toJsonTree(value));
		return o.toString();
	}

	private static String fail(String msg) {
		return StubServer.json(StubServer.map("ret", 0, "msg", msg));
	}
}
