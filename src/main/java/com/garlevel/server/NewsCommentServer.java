/*
 * Comment client for two endpoints under PublicValue.TESTURL. getCommentList pages through one
 * news item's comments with GET and maps them with Gson. postComment submits a new comment as a
 * URL-encoded form and reports only success or failure.
 */
package com.garlevel.server;

import com.google.gson.Gson;
import com.garlevel.domain.Comment;
import com.garlevel.tools.HttpTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻跟帖：跟帖列表与发表跟帖
 */
public class NewsCommentServer {

	/**
	 * 跟帖列表，从 startid（上一页最后一条的 id，-1 为第一页）之后取 count 条。
	 * 无回应、ret 不为 1 或解析失败返回 null；没有更多时返回空列表。
	 */
	public List<Comment> getCommentList(int newsid, int startid, int count) {
		// The APPKEY fragment is appended last, after the paging parameters, joined with &.
		String url = PublicValue.TESTURL + "getcommentlist.do?newsid=" + newsid
				+ "&startid=" + startid + "&count=" + count + "&" + PublicValue.APPKEY;
		Tools.debugLog(url);
		String result = Tools.executeHttpGet(url);
		if (result == null) {
			return null;
		}
		List<Comment> list = new ArrayList<Comment>();
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("ret") != 1) {
				return null;
			}
			JSONArray arr = json.getJSONArray("data");
			Gson gson = new Gson();
			for (int i = 0; i < arr.length(); i++) {
				// Elements that Gson maps to null are skipped, so the list can be shorter than the
				// array.
				Comment c = gson.fromJson(arr.getString(i), Comment.class);
				if (c != null) {
					list.add(c);
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return list;
	}

	public boolean postComment(String content, int newsID, int uid, String nickname) {
		// Shorthand that sends mediaid 0.
		return postComment(content, newsID, uid, nickname, 0);
	}

	/**
	 * 发表跟帖，回应 ret 为 1 时成功
	 */
	public boolean postComment(String content, int newsID, int uid, String nickname, int mediaid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", "zhb");
		// Numbers are sent as strings; HttpTools.httpPost would apply String.valueOf anyway.
		params.put("newsid", newsID + "");
		params.put("userid", uid + "");
		params.put("commentperson", nickname);
		params.put("content", content);
		params.put("mediaid", mediaid + "");
		try {
			String result = HttpTools.httpPost(params, PublicValue.TESTURL + "addcomment.do", true, "utf-8");
			// Any exception gives false: encoding, network, unparsable JSON, or a reply without an
			// integer ret.
			return result != null && new JSONObject(result).getInt("ret") == 1;
		} catch (Exception e) {
			return false;
		}
	}
}
