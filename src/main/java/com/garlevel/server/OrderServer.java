/*
 * Reads and changes a member's orders on the backend: getOrderLis lists orders, getInfo loads one
 * order and delete cancels one by id. Replies are parsed with org.json for the "ret" status and
 * with Gson for each Order. JSON errors in the list and detail calls reach the caller as
 * JSONException instead of being caught here.
 */
package com.garlevel.server;

import android.util.Log;

import com.google.gson.Gson;
import com.garlevel.domain.Order;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderServer {

	/**
	 * 获得订单列表
	 *
	 * @return 一个集合
	 */
	public List<Order> getOrderLis(int start, int size, String member)
			throws JSONException {
		// Only the member id goes into the query; null is returned when there is no response or
		// ret is not 1.
		String url = PublicValue.BASEURL + "seeOrderList.do?" + "member="
				+ member;
		List<Order> list = new ArrayList<Order>();
		JSONObject json;
		Order info;
		Log.v("yyyy",url);
		String result = Tools.executeHttpGet(url);
		if (result == null) {
			return null;
		}
		Log.v("yyyy",result);
		json = new JSONObject(result);
		if (json.getInt("ret") == 1) {
			JSONArray data = json.getJSONArray("data");
			Gson g = new Gson();
			for (int i = 0; i < data.length(); i++) {
				info = g.fromJson(data.getString(i), Order.class);
				if (info != null)
					list.add(info);
			}
		} else {
			return null;
		}

		return list;
	}

	/**
	 * 根据id删除一条信息
	 */
	public void delete(int id) {
		String url = PublicValue.BASEURL + "cancelOrder.do?" + "orderid="
				+ id;
		Log.v("xxxx",url);
		// The response is discarded, so the caller cannot tell from this method whether the
		// cancellation succeeded.
		Tools.executeHttpPost(url);
	}

	/**
	 * 根据订单id获取订单对像
	 */
	public Order getInfo(int id) throws JSONException {
		String url = PublicValue.BASEURL + "seeOrderDetail.do?orderid=" + id;
		// The detail is fetched with POST, with the order id carried in the query string.
		String result = Tools.executeHttpPost(url);
		Order info = null;
		JSONObject json;
		Log.v("xxxx",url);
		if (result == null) {
			return null;
		}
		Log.v("xxxx",result);
		json = new JSONObject(result);
		if (json.getInt("ret") == 1) {

			JSONArray data = json.getJSONArray("data");
			Gson g = new Gson();
			// Only the first element of "data" is used; an empty array makes getString(0) throw
			// JSONException to the caller, while a status other than 1 returns null.
			info = g.fromJson(data.getString(0), Order.class);
		}

		return info;

	}
}
