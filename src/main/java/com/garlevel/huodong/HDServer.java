/*
 * Client for the activity endpoints under PublicValue.TESTURL. listActivities fetches the list
 * with GET and maps each element to HDBean with Gson. join sends the sign-up fields and image
 * paths through Tools.uploadImage and returns the parsed reply.
 */
package com.garlevel.huodong;

import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动接口
 */
public class HDServer {

	/**
	 * 活动列表；网络或解析错误返回 null，没有活动返回空列表
	 */
	public List<HDBean> listActivities() {
		// The query carries the shared APPKEY fragment and a fixed uniquecode parameter.
		String url = PublicValue.TESTURL + "getactivitylist.do?" + PublicValue.APPKEY + "&uniquecode=123";
		String result = Tools.executeHttpGet(url);
		if (result == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			// A reply with any ret other than 1 gives null, the same as a network error, not an
			// empty list.
			if (json.getInt("ret") != 1) {
				return null;
			}
			JSONArray array = json.getJSONArray("data");
			Gson gson = new Gson();
			List<HDBean> list = new ArrayList<HDBean>();
			for (int i = 0; i < array.length(); i++) {
				// Each array element is turned back into a JSON string and parsed by Gson into an
				// HDBean.
				list.add(gson.fromJson(array.getString(i), HDBean.class));
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 报名（图片以 myfiles 上传）；返回服务器的回复 {ret,msg}，网络或解析错误返回 null
	 */
	public JSONObject join(int hdId, int userid, String name, String phone, String content, List<String> images) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", "zhb");
		params.put("hdid", hdId);
		params.put("userid", userid);
		params.put("name", name);
		params.put("phone", phone);
		params.put("content", content);
		// The image paths go in as a List under myfiles; all the other values are scalars.
		params.put("myfiles", images);
		String result = Tools.uploadImage(params, PublicValue.TESTURL + "joinactivity.do");
		try {
			// A reply that is not valid JSON counts as a failure and gives null.
			return result == null ? null : new JSONObject(result);
		} catch (JSONException e) {
			return null;
		}
	}
}
