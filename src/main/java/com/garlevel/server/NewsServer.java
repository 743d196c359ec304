/*
 * Fetches news articles, seminar lists, audio, image and video news and per-article images from
 * the backend over HTTP GET, and turns the JSON replies into domain objects. Most methods follow
 * one path: build a query URL from PublicValue.BASEURL or TESTURL, fetch the body with
 * Tools.executeHttpGet, check the numeric "ret" status, then pass each element of a named array to
 * Gson as its own JSON string. A null result means no response, a rejected status or a JSON parse
 * failure, while an empty list means success with no items. getNewsDetail alone returns the raw
 * body unparsed. The class has no fields, so its methods can be called in any order.
 */
package com.garlevel.server;

import android.util.Log;

import com.google.gson.Gson;
import com.garlevel.domain.Image;
import com.garlevel.domain.NewsPub;
import com.garlevel.domain.Subject;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {

	/**
	 * Returns the body exactly as executeHttpGet gives it, so callers must parse it and check the
	 * status themselves.
	 */
	public String getNewsDetail(int newsID, int memberid,String uid) {

		String url = PublicValue.TESTURL + "getnewsbyid.do?newsid=" + newsID
				+ "&" + PublicValue.APPKEY + "&userid=" + memberid
				+ "&uniquecode=";
		url += "123453";
		Tools.debugLog(url);
		String result = Tools.executeHttpGet(url);
		System.err.println("$$$$$$"+result);
		return result;
	}

	/**
	 * Unlike getNewsDetail, this targets BASEURL and parses the reply: the "data" field is read as
	 * a string and mapped to one NewsPub by Gson.
	 */
	public NewsPub getNewsDetailBean(int newsID, int memberid,String uid) {
		NewsPub news = null;
		String url = PublicValue.BASEURL + "getNewsByIdNew.do?apphardid="
				+ "xxxxx" + "&newsid=" + newsID + "&memberid="
				+ memberid + "&uid=" + uid;
		Tools.debugLog(url);
		String result = Tools.executeHttpGet(url);

		if (result == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			// Any status other than 1 is reported as null, the same as a missing response or
			// malformed JSON.
			if (json.getInt("ret") != 1) {
				return null;
			}
			Gson gson = new Gson();
			news = gson.fromJson(json.getString("data"), NewsPub.class);
		} catch (JSONException e) {
			return null;
		}

		return news;

	}

	/**
	 * Returns null on failure and a possibly empty list on success, so callers should handle the
	 * two cases differently.
	 */
	public List<NewsPub> getNewsList(int startId, int count, int stype, int cid,
			String hradId) {
		List<NewsPub> list = null;
		String result = null;
		String url = PublicValue.BASEURL + "getNewsList.do?startid=" + startId
				+ "&cid=" + cid + "&count=" + count + "&apphradid=" + hradId
				+ "&stype=" + stype;

		result = Tools.executeHttpGet(url);
		Log.e("debug", String.valueOf(result));
		try {
			if (result == null) {
				return null;
			}
			JSONObject json = new JSONObject(result);
			if (json.getInt("ret") != 1) {
				return null;
			}
			// A missing "newslist" key throws JSONException, which the catch below turns into
			// null.
			JSONArray arr = json.getJSONArray("newslist");
			Gson gson = new Gson();
			NewsPub news;
			list = new ArrayList<NewsPub>();
			for (int i = 0; i < arr.length(); i++) {
				// getString re-serializes each array element to JSON text so Gson can map it on
				// its own; null mappings are skipped, so the list can be shorter than the array.
				news = gson.fromJson(arr.getString(i), NewsPub.class);
				if (news != null) {
					list.add(news);
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return list;

	}
	
	
	/**
	 * Same flow as getNewsList but against getAudioNewsList.do, with the same "newslist" key and
	 * the same null-versus-empty contract.
	 */
	public List<NewsPub> getAudioNewsList(int startId, int count, int stype, int cid,
			String hradId) {
		List<NewsPub> list = null;
		String result = null;
		String url = PublicValue.BASEURL + "getAudioNewsList.do?startid=" + startId
				+ "&cid=" + cid + "&count=" + count + "&apphradid=" + hradId
				+ "&stype=" + stype;
		Log.v("yyyy", url);
		result = Tools.executeHttpGet(url);
		Log.e("debug", String.valueOf(result));
		try {
			if (result == null) {
				return null;
			}
			JSONObject json = new JSONObject(result);
			if (json.getInt("ret") != 1) {
				return null;
			}
			JSONArray arr = json.getJSONArray("newslist");
			Gson gson = new Gson();
			NewsPub news;
			list = new ArrayList<NewsPub>();
			for (int i = 0; i < arr.length(); i++) {
				news = gson.fromJson(arr.getString(i), NewsPub.class);
				if (news != null) {
					list.add(news);
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return list;

	}

	

	/**
	 * Maps seminar entries from the "newslist" array into Subject objects.
	 */
	public List<Subject> getSubjectList(int cid, int startid, int count) {
		List<Subject> list = null;
		StringBuilder sb = new StringBuilder(100);
		sb.append(PublicValue.BASEURL).append("getSeminars.do?cid=").append(cid)
				.append("&startid=").append(startid).append("&count=")
				.append(count);
		Tools.debugLog(sb.toString());
		String result = Tools.executeHttpGet(sb.toString());

		try {
			if (result == null) {
				return null;
			} else {
				Tools.debugLog(result);
				JSONObject json = new JSONObject(result);
				// Only ret == 0 is rejected here, so any other status, for example 2, goes on to
				// read "newslist"; if that key is absent, the JSONException path returns null.
				if (json.getInt("ret") == 0) {
					return null;
				}
				JSONArray arr = json.getJSONArray("newslist");
				list = new ArrayList<Subject>();
				Gson gson = new Gson();
				Subject subject;
				for (int i = 0; i < arr.length(); i++) {
					subject = gson.fromJson(arr.getString(i), Subject.class);
					if (subject != null) {
						list.add(subject);
					}
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
			return null;
		}
		return list;
	}

	public List<NewsPub> getNewsListBySid(int startID, int sID, int count) {

		String url = PublicValue.BASEURL
				+ "getNewsListBySeminarID.do?startid=" + startID + "&sid="
				+ sID + "&count=" + count;
		Tools.debugLog(url);
		String reslutStr = Tools.executeHttpGet(url);
		// The list is created before the null check, but a missing response still returns null
		// rather than this empty list.
		List<NewsPub> list = new ArrayList<NewsPub>();
		if (reslutStr == null) {
			return null;
		}
		try {
			Tools.debugLog(reslutStr);
			JSONObject json = new JSONObject(reslutStr);
			if (json.getInt("ret") != 1) {
				return null;
			}

			JSONArray arr = json.getJSONArray("newslist");

			Gson gson = new Gson();
			NewsPub news;

			int arrLength = arr.length();
			for (int i = 0; i < arrLength; i++) {
				news = gson.fromJson(arr.getString(i), NewsPub.class);
				if (news != null) {
					list.add(news);
					Tools.debugLog("added");
				}
				Tools.debugLog("contiune");
			}
			Tools.debugLog("1111111111111");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;

	}

	/**
	 * 获得图片新闻列表 <br>
	 * ----Title---- getImgeNews <br>
	 */

	public List<NewsPub> getImageNewsList(int startId, int count) {
		// Image news comes from TESTURL and is read from the "data" array rather than "newslist".
		String url = PublicValue.TESTURL + "getImgeNews.do?startid=" + startId
				+ "&" + PublicValue.APPKEY + "&count=" + count
				+ "&uniquecode=123123";
		Tools.debugLog("url" + url);
		String result = Tools.executeHttpGet(url);

		Log.e("debug", String.valueOf(result));
		List<NewsPub> list = null;
		try {
			// Nothing returns early here: list stays null when there is no response or ret is not
			// 1, and the catch resets it to null.
			if (result != null) {
				JSONObject json = new JSONObject(result);
				if (json.getInt("ret") == 1) {
					JSONArray arr = json.getJSONArray("data");
					Gson gson = new Gson();
					list = new ArrayList<NewsPub>();
					for (int i = 0; i < arr.length(); i++) {
						NewsPub news = gson.fromJson(arr.getString(i),
								NewsPub.class);
						if (news != null) {
							list.add(news);
						}
					}
				}
			}

		} catch (JSONException e) {
			list = null;
		}

		return list;
	}

	/**
	 * 获得视频新闻列表 <br>
	 * ----Title---- getVideoNews <br>
	 */

	public List<NewsPub> getVideoNewsList(int startId, int count, int stype,
			int cid, String hradId) {
		List<NewsPub> list = null;
		String result = null;

		String url = PublicValue.TESTURL + "getVideoNews.do?startid=" + startId
				+ "&" + PublicValue.APPKEY + "&count=" + count
				+ "&uniquecode=123123";
		result = Tools.executeHttpGet(url);

		Log.e("debug", String.valueOf(result));
		try {
			if (result == null) {
				return null;
			}
			JSONObject json = new JSONObject(result);
			if (json.getInt("ret") != 1) {
				return null;
			}
			// Video entries are read from "data", as with image news.
			JSONArray arr = json.getJSONArray("data");
			Gson gson = new Gson();
			NewsPub news;
			list = new ArrayList<NewsPub>();
			for (int i = 0; i < arr.length(); i++) {
				news = gson.fromJson(arr.getString(i), NewsPub.class);
				if (news != null) {
					list.add(news);
				}
			}
		} catch (JSONException e) {
			return null;
		}

		return list;
	}

	/**
	 * 获取图片列表
	 */
	public List<Image> getImgeNewsInfo(int newsID, int memberid, String uid) {
		String url = PublicValue.TESTURL + "getImgeNewsInfo.do?"
				+ PublicValue.APPKEY + "&id=" + newsID + "&uniquecode=123221";
		Tools.debugLog(url);
		String result = Tools.executeHttpGet(url);

		if (result == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("ret") != 1) {
				return null;
			}
			Gson gson = new Gson();
			List<Image> list = new ArrayList<Image>();
			JSONArray arr = json.getJSONArray("data");
			// An empty array returns the empty list at once, so news without images yields an
			// empty list, not null.
			if (arr == null || arr.length() <= 0) {
				return list;
			}
			Image imge;
			for (int i = 0; i < arr.length(); i++) {
				imge = gson.fromJson(arr.getString(i), Image.class);
				if (imge != null) {
					list.add(imge);
				}
			}
			return list;
		} catch (JSONException e) {
			return null;
		}

	}
}
