/*
 * Loads home tab content: the scrolling focus images for a category and three news lists, all from
 * PublicValue.TESTURL with PublicValue.APPKEY appended to the query. Each method parses the JSON
 * reply, requires "ret" to be 1, and decodes items with Gson, dropping any that come back null.
 * Every failure, whether no reply, another status or an exception while parsing, collapses to
 * null, so a non-null result always comes from a status-1 reply.
 */
package com.garlevel.server;

import com.google.gson.Gson;
import com.garlevel.domain.Image;
import com.garlevel.domain.NewsPub;
import com.garlevel.tools.HttpTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexTabServer {

	/**
	 * 方法名称：getRunImage 功能描述：获取左右滚动图片的路径
	 * 
	 * @param categoryId
	 *            :类型
	 * @return NewsPub：获取成功时包含图片列表，失败时为null
	 */
	public NewsPub getRunImage(int categoryId) {
		NewsPub newsPub = null;
		String url = PublicValue.TESTURL + "getFocusePicByCategoryId.do?cid="
				+ categoryId + "&" + PublicValue.APPKEY;
		Tools.debugLog("@@@@" + url);
		String resultJson = Tools.executeHttpGet(url);
		try {
			if (resultJson != null) {
				JSONObject jObject = new JSONObject(resultJson);
				// The image entries sit one level down, in the "files" array of the "data" object.
				if (jObject.getInt("ret") == 1) {
					List<Image> images = new ArrayList<Image>();
					jObject = jObject.getJSONObject("data");
					Gson gson = new Gson();
					JSONArray imagesJson = jObject.getJSONArray("files");
					for (int i = 0; i < imagesJson.length(); i++) {
						Image pic = gson.fromJson(imagesJson.getString(i),
								Image.class);
						if (pic != null) {
							images.add(pic);
						}
					}
					// The images are returned wrapped in a new NewsPub whose stype is set to -1.
					newsPub = new NewsPub();
					newsPub.setImages(images);
					newsPub.setStype(-1);
				}
			}
		} catch (Exception e) {
			newsPub = null;
		}
		return newsPub;
	}

	/**
	 * 方法名称：getNewsList 功能描述：根据栏目id获取新闻列表
	 */
	public List<NewsPub> getNewsList(int startID, int cID, int count,
			String hradID, int sType) {
		List<NewsPub> newsPubs;
		String url = PublicValue.TESTURL + "getnewslist.do?startid=" + startID
				+ "&count=" + count + "&" + PublicValue.APPKEY + "&categoryid="
				+ cID;
		Tools.debugLog(url);
		String reslutStr = Tools.executeHttpGet(url);

		if (reslutStr == null) {
			newsPubs = null;
		} else {
			try {
				// The list exists before parsing, but a status other than 1 or a parse failure
				// replaces it with null.
				newsPubs = new ArrayList<NewsPub>();
				JSONObject jObject = new JSONObject(reslutStr);
				if (jObject.getInt("ret") == 1) {
					JSONArray newsListJson = jObject.getJSONArray("data");
					Gson gson = new Gson();
					for (int i = 0; i < newsListJson.length(); i++) {
						NewsPub news = gson.fromJson(
								newsListJson.getString(i), NewsPub.class);
						if (news != null) {
							newsPubs.add(news);
						}
					}
				} else {
					newsPubs = null;
				}
			} catch (Exception e) {
				newsPubs = null;
			}
		}
		return newsPubs;
	}

	/**
	 * Same flow as getNewsList, but pages through the list tied to newsId on another endpoint.
	 */
	public List<NewsPub> getSpecialNewsList(int startID, int newsId, int count) {
		List<NewsPub> newsPubs;
		String url = PublicValue.TESTURL + "getseminarlist.do?startid="
				+ startID + "&count=" + count + "&" + PublicValue.APPKEY
				+ "&newsid=" + newsId;
		Tools.debugLog(url);
		String reslutStr = Tools.executeHttpGet(url);

		if (reslutStr == null) {
			newsPubs = null;
		} else {
			try {
				newsPubs = new ArrayList<NewsPub>();
				JSONObject jObject = new JSONObject(reslutStr);
				if (jObject.getInt("ret") == 1) {
					JSONArray newsListJson = jObject.getJSONArray("data");
					Gson gson = new Gson();
					for (int i = 0; i < newsListJson.length(); i++) {
						NewsPub news = gson.fromJson(
								newsListJson.getString(i), NewsPub.class);
						if (news != null) {
							newsPubs.add(news);
						}
					}
				} else {
					newsPubs = null;
				}
			} catch (Exception e) {
				newsPubs = null;
			}
		}
		return newsPubs;
	}

	public List<NewsPub> getNewsListByRegion(int startID, int cID, int count,
			String hradID, String resion) {

		List<NewsPub> newsPubs;
		String url = PublicValue.TESTURL + "getnewslistbyregion.do?startid="
				+ startID + "&count=" + count + "&" + PublicValue.APPKEY
				+ "&region=" + resion;
		// The same paging and region values are sent both in the URL and as POST parameters.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("startid", String.valueOf(startID));
		params.put("count", String.valueOf(count));
		params.put("appkey", "YOUR_APP_KEY");
		params.put("region", resion);

		String reslutStr;
		try {
			// Exceptions from the POST itself, not just from parsing, are caught below and give
			// null.
			reslutStr = HttpTools.httpPost(params, url, true, "utf-8");
			if (reslutStr == null) {
				newsPubs = null;
			} else {
				newsPubs = new ArrayList<NewsPub>();
				JSONObject jObject = new JSONObject(reslutStr);
				if (jObject.getInt("ret") == 1) {
					JSONArray newsListJson = jObject.getJSONArray("data");
					Gson gson = new Gson();
					for (int i = 0; i < newsListJson.length(); i++) {
						NewsPub news = gson.fromJson(
								newsListJson.getString(i), NewsPub.class);
						if (news != null) {

							newsPubs.add(news);
						}
					}
				} else {
					newsPubs = null;
				}
			}
		} catch (Exception e) {
			newsPubs = null;
		}

		return newsPubs;
	}
}
