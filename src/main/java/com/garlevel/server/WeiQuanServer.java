/*
 * Reads exposure entries and their comments from the service at PublicValue.BASEURL and posts new
 * comments, each call fetching and parsing a JSON envelope whose "ret" equals 1 on success. No
 * method catches JSONException, so malformed or incomplete responses reach the caller as
 * exceptions, while a missing response gives null or 0.
 */
package com.garlevel.server;

import android.util.Log;

import com.google.gson.Gson;
import com.garlevel.domain.Nexposure;
import com.garlevel.domain.NexposureComment;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.StringTools;
import com.garlevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiQuanServer {
	public List<Nexposure> getList(int startId, int size)
			throws JSONException {
		List<Nexposure> list = new ArrayList<Nexposure>();
		// The paging window is formatted with %d, so startId and size go in as plain integers.
		String url = String
				.format(PublicValue.BASEURL
						+ "getNexposureList.do?startid=%d&count=%d", startId,
						size);
		Log.v("yyyy", url);
		String jsonStr = Tools.executeHttpGet(url);
		// Null means no response or ret other than 1; an empty "data" array gives an empty list.
		if (jsonStr == null) {
			list = null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			if (json.getInt("ret") == 1) {
				JSONArray data = json.getJSONArray("data");
				Gson gson = new Gson();
				for (int i = 0; i < data.length(); i++) {
					Nexposure one = gson.fromJson(data.getString(i),
							Nexposure.class);
					if (one != null) {
						list.add(one);
					}

				}
			} else {
				list = null;
			}
		}

		return list;
	}

	public Nexposure getInfoById(int id) throws JSONException {
		Nexposure nexposure = null;
		String url = String.format(PublicValue.BASEURL
				+ "nexposure/seeDetail.do?id=%d", id);
		String jsonStr = Tools.executeHttpGet(url);
		if (jsonStr != null) {
			Log.v("yyyy", jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			if (json.getInt("ret") == 1) {
				Gson gson = new Gson();
				// "data" is a single object here, not an array; without a response or with ret
				// other than 1 the method returns null.
				nexposure = gson.fromJson(json.getString("data"),
						Nexposure.class);
			}
		}
		return nexposure;
	}

	public int writeComment(String commentContent, int nid)
			throws JSONException {
		// Content and nickname are URL-encoded as UTF-8, and PublicValue.USER supplies the member,
		// so a user must be set before this call.
		String url = String
				.format(PublicValue.BASEURL
						+ "commentOnNexposure.do?nid=%d&memberid=%s&content=%s&memcode=%s",
						nid,
						PublicValue.USER.getUid(),
						StringTools.URLEncoding(commentContent, "UTF-8"),
						StringTools.URLEncoding(PublicValue.USER.getNickname(),
								"UTF-8"));
		// Returns the server's "ret" as it is, or 0 when there is no response.
		String jsonStr = Tools.executeHttpPost(url);
		if (jsonStr != null) {
			JSONObject json = new JSONObject(jsonStr);
			return json.getInt("ret");
		} else {
			return 0;
		}
	}

	public List<NexposureComment> getCommentList(int startId,
			int size, int nid) throws JSONException {
		List<NexposureComment> list;
		String url = String.format(PublicValue.BASEURL
				+ "getMoreComment.do?nid=%d&startid=%d&count=%d", nid,
				startId, size);
		Log.v("yyyy", url);
		String jsonStr = Tools.executeHttpGet(url);
		if (jsonStr == null) {
			list = null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			if (json.getInt("ret") == 1) {
				// The list is created only on success, so a null response or ret other than 1
				// returns null, not an empty list.
				list = new ArrayList<NexposureComment>();
				Gson gson = new Gson();
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					NexposureComment comment = gson.fromJson(
							data.getString(i), NexposureComment.class);
					if (comment != null) {
						list.add(comment);
					}
				}
			} else {
				list = null;
			}
		}
		return list;
	}

}
