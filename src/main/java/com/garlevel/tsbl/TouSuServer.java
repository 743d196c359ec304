/*
 * Fetches TouSuBean lists from the server by HTTP POST, and fetches single detail and comment
 * bodies by HTTP GET. The three list methods share one path: post the parameters, parse the body
 * as a JSON object, and only when "ret" is 1 turn each element of the "data" array into a
 * TouSuBean with Gson. A null body or a "ret" other than 1 gives an empty list. A JSONException
 * gives null. Any other exception is printed, and the list built so far is returned. The two GET
 * methods return the raw body without parsing it, and no state is kept between calls.
 */
package com.garlevel.tsbl;

import com.google.gson.Gson;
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

public class TouSuServer
{
	public List<TouSuBean> geTouSuBeans(int startid, int count)
	{
		String url = PublicValue.TESTURL + "getcomplainlist.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// The paging values travel as strings in the POST form, alongside the fixed appkey and
		// uniquecode values.
		params.put("startid", String.valueOf(startid));
		params.put("count", String.valueOf(count));
		params.put("appkey", "zhb");
		params.put("uniquecode", "1231223");
		Tools.debugLog(url);
		List<TouSuBean> list = new ArrayList<TouSuBean>();
		try
		{
			String result = HttpTools.httpPost(params, url, true, "utf-8");
			if (result != null)
			{
				JSONObject jsonObject;
				try
				{
					jsonObject = new JSONObject(result);
					// If "ret" or "data" is missing, getInt or getJSONArray throws JSONException,
					// so the caller gets null rather than an empty list.
					if (jsonObject.getInt("ret") == 1)
					{
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						TouSuBean bean = new TouSuBean();
						Gson gson = new Gson();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							// Gson errors are runtime exceptions, not JSONException, so they skip
							// the inner catch and reach the outer one, which keeps the beans
							// already added.
							bean = gson.fromJson(jsonArray.getString(i),
									TouSuBean.class);
							if (bean != null && !bean.equals("{}")
									&& !bean.equals(""))
							{
								list.add(bean);
							}
						}
					}
				}
				catch (JSONException e)
				{
					// Callers can use null to tell a malformed reply apart from an empty or
					// rejected one.
					list = null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * No parameters are added here, so the caller's map must hold every field the endpoint needs.
	 */
	public List<TouSuBean> getMyTouSuBean(Map<String, Object> params)
	{
		String url = PublicValue.TESTURL + "getmycomplainlist.do";
		Tools.debugLog(url);
		List<TouSuBean> list = new ArrayList<TouSuBean>();
		try
		{
			String result = HttpTools.httpPost(params, url, true, "utf-8");
			if (result != null)
			{
				JSONObject jsonObject;
				try
				{
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("ret") == 1)
					{
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						TouSuBean bean = new TouSuBean();
						Gson gson = new Gson();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							bean = gson.fromJson(jsonArray.getString(i),
									TouSuBean.class);
							if (bean != null && !bean.equals("{}")
									&& !bean.equals(""))
							{
								list.add(bean);
							}
						}
					}
				}
				catch (JSONException e)
				{
					list = null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	public String getTouSuDetail(int newID)
	{
		// PublicValue.APPKEY is placed directly after "?", and the remaining pairs are joined with
		// "&".
		String url = PublicValue.TESTURL + "getcomplaininfo.do?"
				+ PublicValue.APPKEY + "&uniquecode=123&num=" + newID;
		Tools.debugLog(url);
		return Tools.executeHttpGet(url);
	}
	
	public  String getComment(int newID)
	{
		String result = null;
		String url = PublicValue.TESTURL + "getcomplaindispose.do?"
				+ PublicValue.APPKEY + "&nid=" + newID;
		// The body comes back unparsed, and it is null whenever Tools.executeHttpGet yields null.
		result=Tools.executeHttpGet(url);
		System.err.println("@@@@@@@@@@@@@"+result);
		return result;
	}

	/**
	 * 根据关键字搜索投诉
	 */
	public List<TouSuBean> getKeyTouSu(String key)
	{
		String url = PublicValue.TESTURL + "complain/serarch.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", "zhb");
		params.put("uniquecode", "123");
		// The search key goes in the POST body as given, with no trimming or empty check.
		params.put("key", key);
		List<TouSuBean> list = new ArrayList<TouSuBean>();
		try
		{
			String result = HttpTools.httpPost(params, url, true, "utf-8");
			if (result != null)
			{
				JSONObject jsonObject;
				try
				{
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("ret") == 1)
					{
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						TouSuBean bean = new TouSuBean();
						Gson gson = new Gson();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							bean = gson.fromJson(jsonArray.getString(i),
									TouSuBean.class);
							if (bean != null && !bean.equals("{}")
									&& !bean.equals(""))
							{
								list.add(bean);
							}
						}
					}
				}
				catch (JSONException e)
				{
					list = null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
}
