/*
 * Builds GET URLs from PublicValue.TESTURL, an endpoint name, APPKEY and a fixed uniquecode, and
 * fetches them through Tools.executeHttpGet. The list methods parse a {ret, data[]} envelope with
 * Gson and store the result in static lists on PeopleBean. They return that static reference, so
 * callers and later calls share one list object.
 */
package com.garlevel.person;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleServer {
	HttpUtils httpUtils = new HttpUtils();

	public String getPeopleBean() {
		// For example, the URL is TESTURL followed by "getperson.do?", then APPKEY, then
		// "&uniquecode=123".
		String Url = PublicValue.TESTURL + "getperson.do?" + PublicValue.APPKEY + "&uniquecode=123";
		Tools.debugLog("people   "+Url);
		return Tools.executeHttpGet(Url);
	}
	
	public List<PeopleJob> getPeopleJob(int pid) {
		String jobUrl=PublicValue.TESTURL+"getpersonnelstory.do?"+PublicValue.APPKEY+"&uniquecode=123&pid="+pid;
		String json = Tools.executeHttpGet(jobUrl);	
		// A null response leaves PeopleBean.peopleJobs as it was and returns it. A failed fetch
		// after three jobs were loaded returns those three, or an empty list if a caller has
		// cleared it.
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getInt("ret")==1) {
					JSONArray newJson = jsonObject.getJSONArray("data");
					Gson gson = new Gson();
					List<PeopleJob> list = new ArrayList<PeopleJob>();
					for (int i = 0; i < newJson.length(); i++) {
						PeopleJob job;
						job = gson.fromJson(newJson.getString(i), PeopleJob.class);
						if (job!=null) {
					    list.add(job);
					 }
				   }
					// An existing list is refilled in place, so anyone holding that reference sees
					// the new entries.
					if (PeopleBean.peopleJobs!=null) {
						PeopleBean.peopleJobs.clear();
					    PeopleBean.peopleJobs.addAll(list);
					}else {
					PeopleBean.peopleJobs=list;
					}
				}else {
				    // A ret other than 1, or a JSON parse error, sets the static list to null, and
				    // the method returns null.
				    PeopleBean.peopleJobs=null;
				}
			} catch (JSONException e) {
			   PeopleBean.peopleJobs=null;
			}
			
		}

		return PeopleBean.peopleJobs;

	}

	public List<PeopleNews> getPeopleNews(int pid, int startid) {
		String newUrl = PublicValue.TESTURL + "getpersonnews.do?" + PublicValue.APPKEY + "&uniquecode=123&pid="+pid
				+ "&startid=" + startid + "&count=10";
		System.err.println("url------" + newUrl);
		String json = Tools.executeHttpGet(newUrl);
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getInt("ret")==1) {
					JSONArray newJson = jsonObject.getJSONArray("data");
					Gson gson = new Gson();
					List<PeopleNews> list = new ArrayList<PeopleNews>();
					for (int i = 0; i < newJson.length(); i++) {
						PeopleNews newNew = null;
						newNew = gson.fromJson(newJson.getString(i), PeopleNews.class);
						if (newNew!=null) {
					    list.add(newNew);
					 }
				   }
					if (PeopleBean.peopleNews!=null) {
						PeopleBean.peopleNews.clear();
					    PeopleBean.peopleNews.addAll(list);
					}else {
					PeopleBean.peopleNews=list;
					}
				}else {
				    PeopleBean.peopleNews=null;
				}
			} catch (JSONException e) {
			   PeopleBean.peopleNews=null;
			}
		}
		
		return PeopleBean.peopleNews;
	}
	
	public String getNewsDetail(int id) {
		String url=PublicValue.TESTURL + "getPnews.do?" + PublicValue.APPKEY + "&uniquecode=123&id="+id;
		return Tools.executeHttpGet(url);
	}
}
