/*
 * Wraps the goods, comment, cart and order endpoints under PublicValue.BASEURL. Each method puts
 * its arguments in the query string of a URL, sends it by Tools.executeHttpGet or
 * Tools.executeHttpPost, and reads the integer "ret" field of the JSON reply, most of them
 * requiring it to equal 1 before decoding payload items with Gson. Methods hold no state; only
 * writeGoodsComment reads the shared PublicValue.USER. Failures surface differently per method:
 * null, false, a status code, or a thrown JSONException.
 */
package com.garlevel.server;

import android.util.Log;

import com.google.gson.Gson;
import com.garlevel.domain.GoodsComment;
import com.garlevel.domain.GoodsPub;
import com.garlevel.domain.Order;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsServer {

	/**
	 * <p>函数名称：getGoodsData</p>
	 * <p>功能说明：获取所有的商品信息</p>
	 * @param startid
	 * @param count
	 * @return 商品信息列表
	 */
	public List<GoodsPub> getGoodsData(int startid, int count) {
		List<GoodsPub> goods = new ArrayList<GoodsPub>();
		String url = PublicValue.BASEURL + "getGoodsPubListByCid.do?cid=-1&startid="
				+ startid + "&count=" + count;
		System.out.println(url);
		String resultStr = Tools.executeHttpGet(url);
		Log.v("xxxx", String.valueOf(resultStr));
		// A null reply or any exception while parsing returns null; a status other than 1 returns
		// an empty list, so empty and null mean different things.
		if(resultStr == null){
			goods = null;
		}else{
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				if(jsonObject.getInt("ret") == 1){
					JSONArray goodsJsonArray = jsonObject.getJSONArray("goodslist");
					Gson gson = new Gson();
					for(int i = 0; i < goodsJsonArray.length(); i++){
						GoodsPub good = gson.fromJson(goodsJsonArray.getString(i), GoodsPub.class);
						if(good != null){
							goods.add(good);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				goods = null;
			} 
		}
		return goods;
	}

	/**
	 * <p>函数名称：getGoodsInfoByID</p>
	 * <p>功能说明：从网络中获取商品的信息</p>
	 * @param goodsID 商品的ID
	 * @return	商品的信息
	 */
	public GoodsPub getGoodsInfoByID(int goodsID) {
		GoodsPub goodsPub = null;
		String url = PublicValue.BASEURL + "getGoodsPubByGid.do?gid=" + goodsID;
		String resultStr = Tools.executeHttpGet(url);
		if(resultStr == null){
			goodsPub = null;
		}else{
			try {
				JSONObject jObject = new JSONObject(resultStr);
				// Here only a 0 status means failure; any other value decodes the "goods" object.
				// Only JSONException is caught, so other exceptions reach the caller.
				if(jObject.getInt("ret") == 0){
					goodsPub = null;
				}else{
					Gson gson = new Gson();
					goodsPub = gson.fromJson(jObject.getJSONObject("goods").toString(), GoodsPub.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				goodsPub = null;
			}
		}
		return goodsPub;
	}

	/**
	 * <p>函数名称: writeGoodsComment</p>
	 * <p>功能说明:  向网络中添加新的评论信息</p>
	 * @param commentContent
	 * @param goodsID
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	public boolean writeGoodsComment(String commentContent, int goodsID) throws UnsupportedEncodingException, JSONException {
		boolean flag = false;
		// The member id comes from PublicValue.USER, which must hold a user before this call; the
		// comment text is UTF-8 URL-encoded so spaces and non-ASCII characters survive in the
		// query, while the two ids are plain integers.
		String url = String.format(PublicValue.BASEURL + "commentGoods.do?goodsid=%d&memberid=%d" +
				"&content=%s", goodsID, PublicValue.USER.getUid(), 
				URLEncoder.encode(commentContent, "UTF-8"));
		Log.v("yyyy", url);
		String resultStr = Tools.executeHttpGet(url);
		if(resultStr != null){
			// True only for status 1; a missing reply gives false and an unparsable one throws
			// JSONException.
			if(new JSONObject(resultStr).getInt("ret") == 1){
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * <p>函数名称：getCommentList</p>
	 * <p>功能说明：从网络中获取评论数据</p>
	 * @param startid 开始的索引
	 * @param count   条数
	 * @param goodsID 商品ID
	 * @return 评论数据列表
	 * @throws JSONException
	 */
	public List<GoodsComment> getCommentList(int startid, int count, int goodsID) throws JSONException {
		List<GoodsComment> comments = new ArrayList<GoodsComment>();
		String url = String.format(PublicValue.BASEURL + "getCommentListByGid.do?startid=%d&count=%d&gid=%d", startid, count, goodsID);
		Log.v("yyyy", url);
		String resultStr = Tools.executeHttpGet(url);
		if(resultStr == null){
			comments = null;
		}else{
			// Parse errors propagate as JSONException instead of returning null; a status other
			// than 1 returns the empty list.
			JSONObject jsonObject = new JSONObject(resultStr);
			if(jsonObject.getInt("ret") == 1){
				JSONArray commentJsonArray = jsonObject.getJSONArray("data");
				Gson gson = new Gson();
				for(int i = 0; i < commentJsonArray.length(); i++){
					GoodsComment comment = gson.fromJson(commentJsonArray.getString(i), GoodsComment.class);
					if(comment != null){
						comments.add(comment);
					}
				}
			}
		}
		return comments;
	}

	public List<GoodsPub> getShoppingCarAllInfo(int userID) throws JSONException {
		List<GoodsPub> goodsPubs = new ArrayList<GoodsPub>();
		String url = String.format(PublicValue.BASEURL + "getCartItems.do?memberid=%d", userID);
		// Sent by POST although the member id sits in the query string; the cart items are read
		// from "goodsPubs".
		String resultStr = Tools.executeHttpPost(url);
		Log.v("yyyy", url);
		if(resultStr == null){
			goodsPubs = null;
		}else{
			JSONObject jObject = new JSONObject(resultStr);
			if(jObject.getInt("ret") == 1){
				JSONArray goodsArray = jObject.getJSONArray("goodsPubs");
				Gson gson = new Gson();
				for(int i = 0; i < goodsArray.length(); i++){
					GoodsPub goods = gson.fromJson(goodsArray.getString(i), GoodsPub.class);
					if(goods != null){
						goodsPubs.add(goods);
					}
				}
			}
		}
		return goodsPubs;
	}

	/**
	 * 返回值：1 删除成功，0 服务器返回失败，-1 请求无结果
	 */
	public int delateCarItem(List<Integer> goodsIDList, int userID, List<Integer> flags) throws JSONException {
		// The three lists are built in step, one entry per goods id, so flags needs at least as
		// many entries as goodsIDList; for example ids [5, 9], flags [0, 1] and user 7 give "5,9",
		// "0,1" and "7,7".
		String productIDs = "";
		String productTypes = "";
		String memberIDS = "";
		for(int i = 0; i < goodsIDList.size(); i++){
			productIDs += "," + goodsIDList.get(i);
			productTypes += "," + flags.get(i);
			memberIDS += "," + userID;
		}

		// Removes the leading comma each loop pass adds; an empty goodsIDList leaves empty
		// strings, where substring(1) throws StringIndexOutOfBoundsException, so at least one id
		// is required.
		productIDs = productIDs.substring(1);
		productTypes = productTypes.substring(1);
		memberIDS = memberIDS.substring(1);
		String url = String.format(PublicValue.BASEURL + "removeCartItem.do?productid=%s&memberid=%s" +
				"&producttype=%s",	productIDs, memberIDS, productTypes);

		String resultStr = Tools.executeHttpPost(url);
		// Starts at success and is lowered to -1 for no reply or to 0 for a status other than 1.
		int result = 1;
		if(resultStr == null){
			result = -1;
		}else{
			if(new JSONObject(resultStr).getInt("ret") != 1){
				result = 0;
			}
		}
		return result;
	}

	public Order submitOrder(String userIDs, String productIDs, String productFlags, String counts, String shipName,
			String memo, String totalPrice, String wt, String weight, String postcode, String tel, String mobile, String address) throws UnsupportedEncodingException, JSONException {
		// Only these four free-text fields are URL-encoded; the id, type, quantity, price, weight,
		// postcode and phone strings are inserted as given and must already be usable in a query
		// string.
		shipName = URLEncoder.encode(shipName, "utf-8");
		memo = URLEncoder.encode(memo, "utf-8");
		address = URLEncoder.encode(address, "utf-8");
		wt = URLEncoder.encode(wt, "utf-8");
		String url = String.format(PublicValue.BASEURL + "submitOrder.do?memberids=%s&productids=%s&" +
				"producttypes=%s&quantitys=%s&shipName=%s&memo=%s&productTotalPrice=%s&" +
				"productWeightUnit=%s&productWeight=%s&shipZipCode=%s&shipPhone=%s&shipMobile=%s&" +
				"shipAddress=%s",
				userIDs, productIDs, productFlags, counts, shipName, memo, totalPrice, wt, weight, postcode, tel, mobile, address
				);
		String resultStr = Tools.executeHttpPost(url);
		Log.v("yyyy", url);
		Order order = null;
		if(resultStr != null){
			JSONObject jsonObject = new JSONObject(resultStr);
			if(jsonObject.getInt("ret") == 1){
				Gson gson = new Gson();
				// The order is decoded from the "data" field when the status is 1; otherwise, or
				// with no reply, null is returned.
				order = gson.fromJson(jsonObject.getString("data"), Order.class);
			}
		}
		return order;
	}
}
