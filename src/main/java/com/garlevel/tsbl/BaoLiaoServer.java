/*
 * Wraps the HTTP calls for this feature: paged list reads, one user's list, detail and comment
 * reads, keyword search, comment posting and multipart image upload. Every URL is built from
 * PublicValue.TESTURL. GET calls go through Tools.executeHttpGet, and form posts go through
 * HttpTools.httpPost. The three list methods share one parsing step: a JSON object whose ret must
 * be 1 and whose data array holds one BaoLiaoBean per element, decoded with Gson. Detail and
 * comment reads return the raw response text for the caller to parse.
 */
package com.garlevel.tsbl;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.gson.Gson;
import com.garlevel.tools.HttpTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 曝料服务器交互
 */
public class BaoLiaoServer {

	/**
	 * BaoLiaoFragment passes startid -1 for the first page and the row count after that, always
	 * with count 7.
	 */
	public List<BaoLiaoBean> getBaoLiaoBean(int startid, int count) {
		String url = PublicValue.TESTURL + "getnexposurelist.do?"
				+ PublicValue.APPKEY + "&startid=" + startid + "&count="
				+ count;
		Tools.debugLog(url);
		String result = Tools.executeHttpGet(url);
		// Returns an empty list when the response is null, ret is not 1 or data is empty, and null
		// when the response fails to parse as JSON; the fragment's task maps that null to -1 and
		// shows nothing.
		List<BaoLiaoBean> list = new ArrayList<BaoLiaoBean>();
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				if (ret == 1) {
					JSONArray jsonArray = json.getJSONArray("data");
					BaoLiaoBean bean = new BaoLiaoBean();
					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						bean = gson.fromJson(jsonArray.getString(i),
								BaoLiaoBean.class);
						// Entries that Gson decodes to null, such as a JSON null element, are
						// skipped.
						if (bean != null && !bean.equals("{}")
								&& !bean.equals("")) {
							list.add(bean);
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
	 * Same request and parsing as getBaoLiaoBean, with a userid parameter added to the query.
	 */
	public List<BaoLiaoBean> getMyBaoLiaoBean(int startid, int count, int userid) {
		String url = PublicValue.TESTURL + "getnexposuremylist.do?"
				+ PublicValue.APPKEY + "&startid=" + startid + "&count="
				+ count + "&userid=" + userid;
		Tools.debugLog(url);
		String result = Tools.executeHttpGet(url);
		List<BaoLiaoBean> list = new ArrayList<BaoLiaoBean>();
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				if (ret == 1) {
					JSONArray jsonArray = json.getJSONArray("data");
					BaoLiaoBean bean = new BaoLiaoBean();
					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						bean = gson.fromJson(jsonArray.getString(i),
								BaoLiaoBean.class);
						if (bean != null && !bean.equals("{}")
								&& !bean.equals("")) {
							list.add(bean);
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
	 * Returns the response text unparsed; the caller reads the JSON.
	 */
	public String getBaoLiaoDetail(int newID) {
		String url = PublicValue.TESTURL + "getnexposureinfo.do?"
				+ PublicValue.APPKEY + "&nid=" + newID;
		Tools.debugLog(url);
		return Tools.executeHttpGet(url);
	}

	/**
	 * Like getBaoLiaoDetail, but paged by startid and count and not logged.
	 */
	public String getComment(int newID, int startid, int count) {
		String url = PublicValue.TESTURL + "getnexposurecomment.do?"
				+ PublicValue.APPKEY + "&nid=" + newID + "&startid=" + startid
				+ "&count=" + count;
		return Tools.executeHttpGet(url);
	}

	/**
	 * Sends params as one multipart POST to url. The value under myfiles must be a List of file
	 * paths, each added as its own file part under that same name, and every other value must be a
	 * String, sent as a UTF-8 text part. Returns the body on HTTP 200, and null on any other
	 * status or on any exception, including a ClassCastException from a value of the wrong type.
	 */
	@SuppressWarnings("unchecked")
	public static String uploadImage(Map<String, Object> params, String url) {
		// 请求上下文
		HttpContext httpContext = new BasicHttpContext();
		// 创建一个HttpPost对象
		HttpPost httpPost = new HttpPost(url);
		Set<String> keys = params.keySet();
		try {
			// 创建信息主体
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			for (String key : keys) {
				if (key.equals("myfiles")) {
					List<String> list = (List<String>) params.get(key);
					for (String strImg : list) {
						File file = new File(strImg);
						FileBody fileBody = new FileBody(file);
						multipartEntity.addPart(key, fileBody);
					}
				} else {
					multipartEntity.addPart(key, new StringBody(
							(String) params.get(key), Charset
									.forName("utf-8")));
				}

			}
			// 在请求对象中放入多部分的数据
			httpPost.setEntity(multipartEntity);
			// 得到一个 httpClient 对象
			HttpClient httpClient = new DefaultHttpClient();
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(httpPost,
					httpContext);
			String result = null;
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Posts a comment for item newsID and returns true only when the reply parses and its ret is
	 * 1; the result is false when the post throws, returns null or gives unparsable JSON.
	 */
	public boolean postComment(String content, int newsID, String commentperson,
			String uid, int userid) {
		boolean ret = false;
		String url = PublicValue.TESTURL + "addnexposurecomment.do";
		// Every value is sent as a string, so the int ids are converted with + "".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", "zhb");
		params.put("uniquecode", uid);
		params.put("userid", userid + "");
		params.put("nid", newsID + "");
		params.put("content", content);
		params.put("username", commentperson);
		String strResult = null;
		try {
			strResult = HttpTools.httpPost(params, url, true, "utf-8");
		} catch (Exception e) {
		}
		// 解析json
		try {
			if (strResult != null) {
				Tools.debugLog(strResult);
				JSONObject json = new JSONObject(strResult);
				int retCode = json.getInt("ret");
				if (retCode == 1) {
					ret = true;
				}
			}
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * Searches by key with a form POST. A JSONException gives null, while a null response or an
	 * exception from the post gives an empty list, which the fragment reports as no data.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public List<BaoLiaoBean> getKeyBaoLiao(String key) {
		String url = PublicValue.TESTURL + "nexposure/search.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", "zhb");
		params.put("uniquecode", "123");
		params.put("key", key);
		String result = null;
		List<BaoLiaoBean> list = new ArrayList<BaoLiaoBean>();
		try {
			result = HttpTools.httpPost(params, url, true, "utf-8");
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if (ret == 1) {
						JSONArray jsonArray = json.getJSONArray("data");
						BaoLiaoBean bean = new BaoLiaoBean();
						Gson gson = new Gson();
						for (int i = 0; i < jsonArray.length(); i++) {
							bean = gson.fromJson(jsonArray.getString(i),
									BaoLiaoBean.class);
							if (bean != null && !bean.equals("{}")
									&& !bean.equals("")) {
								list.add(bean);
							}
						}
					}
				} catch (JSONException e) {
					list = null;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return list;
	}
}
