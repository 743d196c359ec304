/*
 * Wraps the vote endpoints of the app's HTTP service, and every response is read as a JSON
 * envelope whose "ret" equals 1 on success and whose "data" array is turned into domain objects
 * one element at a time with Gson. Methods that use Tools.executeHttpGet or HttpTools.httpPost
 * return their result directly to the caller. The refresh and submit methods instead send through
 * xUtils HttpUtils and act in callbacks: they update the shared list, notify an adapter, show
 * toasts or finish the Activity. State is shared through the static luckyid field and the static
 * SystemDataForApp.votes and voteItems lists, which are refilled in place when they already exist.
 */
package com.garlevel.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garlevel.adapter.VoteMainListAdapter;
import com.garlevel.domain.Member;
import com.garlevel.domain.VoteItem;
import com.garlevel.domain.VoteTopic;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.HttpTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.init.MyApplication;
import com.caldemex.tiennews.hebei.R;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 投票接口
 */
public class VoteServer {
	static String subMsg;
	/**
	 * Static, so it is shared by every VoteServer; getAnswerItem overwrites it with the "luckyid"
	 * of its latest successful response.
	 */
	public static int luckyid;
	
	/**
	 * 获取投票信息
	 * @return
	 */
	public List<VoteTopic> getVoteBean(int startid, int count, String uid ){
		// startid and count select the page window, and uid is sent as uniquecode.
		String url = PublicValue.TESTURL+"showvotetopic.do?"+PublicValue.APPKEY+"&uniquecode="+uid+"&startid="+startid+"&count="+count;
		Tools.debugLog(url);
		List<VoteTopic> beans = new ArrayList<VoteTopic>();
		String result_http = Tools.executeHttpGet(url);
		
		
		try {
			// A null HTTP result skips parsing and returns the still-empty list, while ret other
			// than 1 or a JSONException returns null, so callers can tell "no response" (empty)
			// from "rejected or malformed" (null).
			if(result_http !=null){
				 JSONObject json =new JSONObject(result_http);
				  if(json.getInt("ret")==1){
					    JSONArray dataJson = json.getJSONArray("data");
					    System.err.println("##########"+dataJson);
				        Gson gson = new Gson();
				        for (int i = 0; i < dataJson.length(); i++) {
				            // Each array element is read back as its JSON text and parsed
				            // separately; elements that Gson turns into null are dropped.
				            VoteTopic topic = gson.fromJson(dataJson.getString(i), VoteTopic.class);
				            Log.e("json_object",dataJson.getString(i).toString());
				            if (topic != null) {
				            	beans.add(topic);
				            }
				        }
				        return beans;
				  }else {
					   beans = null;
				  }
			  }
		} catch (JSONException e) {
			beans = null;
		}
		
		return beans;
	}
	
	/**
	 * 获取投票信息
	 * @return
	 */
	public void getVoteBeanForFresh( final VoteMainListAdapter adapter){
		// Uses a fixed host and the showSubtopic endpoint, with no uid or paging, so it always
		// asks for the whole list.
		String url = "http://192.168.66.175:8080/CHBAppService/showSubtopic.do?"+PublicValue.APPKEY;
		Tools.debugLog(url);
		HttpUtils tools = new HttpUtils();
		tools.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null result does nothing, so the shared votes list and the adapter stay as
				// they were.
				String result_http = responseInfo.result;
				if(result_http !=null){
					try {
						 JSONObject json =new JSONObject(result_http);
						  if(json.getInt("ret")==1){
							    JSONArray dataJson = json.getJSONArray("data");
							    System.err.println("################"+dataJson);
						        Gson gson = new Gson();
						        List<VoteTopic> beans = new ArrayList<VoteTopic>();
						        for (int i = 0; i < dataJson.length(); i++) {
						            VoteTopic topic = gson.fromJson(dataJson.getString(i), VoteTopic.class);
						            Log.e("json_object",dataJson.getString(i).toString());
						            if (topic != null) {
						            	beans.add(topic);
						            }
						        }
								// Clearing and refilling an existing list keeps every reference to
								// SystemDataForApp.votes pointing at current data; a new list is
								// assigned only when none exists yet.
								if(SystemDataForApp.votes !=null){
									SystemDataForApp.votes.clear();
									SystemDataForApp.votes.addAll(beans);
								}else{
									SystemDataForApp.votes =beans;
								}
								// The adapter is notified only on success; the failure branches
								// below set votes to null without notifying it.
								adapter.notifyDataSetChanged();
						  }else{
							  SystemDataForApp.votes = null;
						  }
					} catch (JSONException e) {
						SystemDataForApp.votes = null;
					}
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				SystemDataForApp.votes = null;
			}
		});
	}
	
	public void VoteSubitm(){
	}
	
	/**
	 * The selected items' ids are joined with a trailing comma in HashMap key order, for example
	 * items with ids 3 and 7 give "3,7,".
	 */
	public void subitmVoteType0(Member u, HashMap<Integer, VoteItem> vote_data,final Context con, String votetopicid) {
		String voteitemids ="";
		for(Iterator<Integer> keys=vote_data.keySet().iterator();keys.hasNext();){
			 int key =keys.next();
			 VoteItem bean  = vote_data.get(key);
			 voteitemids = voteitemids +bean.getVoteitem_id()+",";
		}
		// The vote is sent as a GET carrying the member uid, the device MAC from Tools.getMac, the
		// topic id and the joined item ids.
		String url = PublicValue.TESTURL + "vote.do?" + "memberid="+ u.getUid() + "&mac=" + Tools.getMac(con)+ "&votetopicid=" + votetopicid + "&voteitemids="+voteitemids;
		Log.e("http_url", url);
		Tools.debugLog(url);
		HttpUtils tools = new HttpUtils();
		tools.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result_http = responseInfo.result;
				try {
					if (result_http != null) {
						JSONObject json = new JSONObject(result_http);
						// On success con is cast to Activity and finished, so con must be an
						// Activity or the cast throws.
						if (json.getInt("ret") == 1) {
							Toast.makeText(con, R.string.vote_success, Toast.LENGTH_SHORT).show();
							((Activity) con).finish();
						}else{
							// The server's "msg" is shown when present, otherwise an empty toast
							// appears.
							String fail_word = "";
							try {
								fail_word = json.getString("msg");
							} catch (Exception e) {
							}
							Toast.makeText(con, fail_word, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// Only a parse failure or a network failure shows the fixed failure text; a
					// null result shows nothing.
					Toast.makeText(con, "投票失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(con, "投票失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Same request and callbacks as subitmVoteType0, but it takes any Map of choices and does not
	 * write the URL to Log.e.
	 */
	public void subitmVoteType1(Member u,Map<Integer, VoteItem> chooseData, final Context con, String votetopicid) {
		String voteitemids ="";
		for(Iterator<Integer> keys=chooseData.keySet().iterator();keys.hasNext();){
			 int key =keys.next();
			 VoteItem bean  = chooseData.get(key);
			 voteitemids = voteitemids +bean.getVoteitem_id()+",";
		}
		String url = PublicValue.TESTURL + "vote.do?" + "memberid="+ u.getUid() + "&mac=" + Tools.getMac(con)+ "&votetopicid=" + votetopicid + "&voteitemids="+voteitemids;
		Tools.debugLog(url);
		HttpUtils tools = new HttpUtils();
		tools.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result_http = responseInfo.result;
				try {
					if (result_http != null) {
						JSONObject json = new JSONObject(result_http);
						if (json.getInt("ret") == 1) {
							Toast.makeText(con, R.string.vote_success, Toast.LENGTH_SHORT).show();
							((Activity) con).finish();
						}else{
							String fail_word = "";
							try {
								fail_word = json.getString("msg");
							} catch (Exception e) {
							}
							Toast.makeText(con, fail_word, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(con, "投票失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(con, "投票失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void subitmVoteType2(Member u,Map<Integer, VoteItem> chooseData, final Context con, String votetopicid) {
		String voteitemids ="";
		for(Iterator<Integer> keys=chooseData.keySet().iterator();keys.hasNext();){
			 int key =keys.next();
			 VoteItem bean  = chooseData.get(key);
			 // intValue() unboxes the id before concatenation, which gives the same digits as the
			 // other two submit methods for a non-null id.
			 voteitemids = voteitemids +bean.getVoteitem_id().intValue() +",";
		}
		String url = PublicValue.TESTURL + "vote.do?" + "memberid="+ u.getUid() + "&mac=" + Tools.getMac(con)+ "&votetopicid=" + votetopicid + "&voteitemids="+voteitemids;
		Tools.debugLog(url);
		HttpUtils tools = new HttpUtils();
		tools.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result_http = responseInfo.result;
				try {
					if (result_http != null) {
						JSONObject json = new JSONObject(result_http);
						if (json.getInt("ret") == 1) {
							Toast.makeText(con, R.string.vote_success, Toast.LENGTH_SHORT).show();
							((Activity) con).finish();
						}else{
							String fail_word = "";
							try {
								fail_word = json.getString("msg");
							} catch (Exception e) {
							}
							Toast.makeText(con, fail_word, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(con, "投票失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(con, "投票失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Fetches the items of one sub-topic, records luckyid, broadcasts whether it is zero, and
	 * stores the items in SystemDataForApp.voteItems.
	 */
	@SuppressWarnings("unused")
	public List<Votesubtopic> getAnswerItem(int votetopic_id,int votesubtopic_id) {
		String url = PublicValue.TESTURL + "showtVoteitem.do?votesubtopic_id="+votesubtopic_id+"&votetopic_id="+votetopic_id+"&"+PublicValue.APPKEY;
		Tools.debugLog(url);
		String reslutStr = Tools.executeHttpGet(url);
		if (reslutStr != null) {
			JSONObject json;
			try {
				json = new JSONObject(reslutStr);
				if (json.getInt("ret") == 1) {
				    JSONArray dataJson = json.getJSONArray("data");
				    System.err.println("111111111111111"+dataJson);
				    // luckyid is read before the items are parsed; a missing key throws
				    // JSONException, which sets voteItems to null.
				    luckyid = json.getInt("luckyid") ;
			        Gson gson = new Gson();
			        List<Votesubtopic> beans = new ArrayList<Votesubtopic>();
			        for (int i = 0; i < dataJson.length(); i++) {
			            Votesubtopic subTopic = gson.fromJson(dataJson.getString(i), Votesubtopic.class);
			            Log.e("json_object",dataJson.getString(i).toString());
			            if (subTopic != null) {
			            	beans.add(subTopic);
			            }
			        }
			        // Receivers of action "com.luckyidd" get only a string flag: "0" when luckyid
			        // is 0 and "1" for any other value, for example 5 gives "1".
			        if(json.getInt("luckyid")==0){
				        //--------------------------------广播
						Intent intent =new Intent();   
				        intent.setAction("com.luckyidd");   
				        Bundle bundle = new Bundle(); 
				        bundle.putString("luckyid", "0");
				        intent.putExtras(bundle);
						MyApplication.getInstance().sendBroadcast(intent); 
						System.err.println("发送广播"+json.getInt("luckyid"));
			        }
			        else{
			        	  Intent intent =new Intent();   
					        intent.setAction("com.luckyidd");   
					        Bundle bundle = new Bundle(); 
					        bundle.putString("luckyid", "1");
					        intent.putExtras(bundle);
							MyApplication.getInstance().sendBroadcast(intent); 
							System.err.println("发送广播"+json.getInt("luckyid"));
			        }
			        	
			        // The list is refilled in place when it exists, the same pattern as the votes
			        // refresh.
			        if(SystemDataForApp.voteItems == null ){
			        	SystemDataForApp.voteItems =beans; 
			        }else{
			        	SystemDataForApp.voteItems.clear();
			        	SystemDataForApp.voteItems.addAll(beans);
			        }
				}else{
					SystemDataForApp.voteItems =null;
				}
			} catch (JSONException e) {
				SystemDataForApp.voteItems =null;
			}
		}
		// Returns the shared static list itself, not a copy; after a null HTTP result it still
		// returns whatever an earlier call left there.
		return SystemDataForApp.voteItems;
	}
	/**
	 * Sends the same request as getAnswerItem but only returns luckyid. The local variable shadows
	 * the static field, so the field is not updated. It returns 0 on any failure, which looks the
	 * same as a real luckyid of 0.
	 */
	public int getAnswerItemm(int votetopic_id,int votesubtopic_id) {
		int luckyid = 0;
		String url = PublicValue.TESTURL + "showtVoteitem.do?votesubtopic_id="+votesubtopic_id+"&votetopic_id="+votetopic_id+"&"+PublicValue.APPKEY;
		Tools.debugLog(url);
		String reslutStr = Tools.executeHttpGet(url);
		if (reslutStr != null) {
			JSONObject json;
			try {
				json = new JSONObject(reslutStr);
				if (json.getInt("ret") == 1) {
				     luckyid = json.getInt("luckyid") ;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		return luckyid;
	}
	
	
	
	
	public String submitVote(Context context, String vote, String uid,
			int votetopic_id,int votesubtopic_id,int memberid) {

		// Parameters go in the POST body through HttpTools.httpPost with UTF-8 instead of the
		// query string.
		String url = PublicValue.TESTURL + "vote.do";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("voteitem_ids", vote);
		params.put("appkey", "YOUR_APPKEY");
		params.put("uniquecode", uid);
		params.put("votetopicid",votetopic_id+"");
		params.put("votesubtopicid",votesubtopic_id+"");
		params.put("memberid",memberid+"");
		String message = "";
		try {
			String result = HttpTools.httpPost(params, url, true, "utf-8");
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					Log.i("info", result);
					// "msg" is read before "ret", so a success response without "msg" throws and
					// returns the failure text.
					String msg = json.getString("msg");
					Log.i("info", msg);
					// On success a blank msg leaves message as ""; on failure the server's msg is
					// returned even when it is empty.
					if (json.getInt("ret") == 1) {
						if (!TextUtils.isEmpty(msg)) {
							message = msg;
						}
					} else {
						message = msg;
					}

				} catch (JSONException e) {
					message = "投票失败，请稍后再试";
				}
			} else {
				message = "投票失败，请稍后再试";
			}
		} catch (Exception e) {
			// An exception from httpPost is only printed, and the caller gets "".
			e.printStackTrace();
		}
		return message;
	}

	public String submitString(String phone, String memberid, int luckyid) {
		// Sends a GET to dolucky.do with the phone, member id and the luckyid chosen by the
		// caller.
		String url = PublicValue.TESTURL + "dolucky.do?phone="+phone+"&memberid="+memberid+"&luckyid="+luckyid;
		String message = "";
		String result =Tools.executeHttpGet(url);
		if(result != null){
			try {
				JSONObject json = new JSONObject(result);
				// "ret" is not checked: any parsed "msg" is returned, and a null result or parse
				// error gives "".
				message = json.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return message;
	}

	/**
	 * 获取子题目
	 * @param vote_id 该子投票主题所属的主题id
	 * @param startid
	 * @param count
	 * @return
	 */
	public List<Votesubtopic> getSubTopic(int vote_id,int startid, int count,String uid ){
		// Unlike getVoteBean, a null HTTP result returns null here; an empty "data" array returns
		// an empty list.
		String url = PublicValue.TESTURL+"showVoteSubtopic.do?"+PublicValue.APPKEY+"&startid="+startid+"&count="+count+"&votetopic_id="+vote_id+"&uniquecode="+uid;
		String result = Tools.executeHttpGet(url);
		List<Votesubtopic> list = new ArrayList<Votesubtopic>();
		try {
			if(result != null ){
				  JSONObject json = new JSONObject(result);
				  Gson gson = new Gson();
				  if(json.getInt("ret")==1){
					  JSONArray array = json.getJSONArray("data");
					  if(array !=null){
						  for(int i = 0; i<array.length();i++){
							  Votesubtopic subTopic =gson.fromJson(array.getString(i), Votesubtopic.class);
							  if(subTopic !=null){
								  list.add(subTopic);
							  }
						  }
					  }
				  }else{
					  list = null;
				  }
			}else{
				list = null;
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
	/**
	 * 获取子投票主题信息
	 * @param votetopic_id
	 * @param votesubtopic_id
	 */
	public void getVoteItem(int votetopic_id,int votesubtopic_id){
		String url = "http://192.168.66.12:8080/app/showVoteSubtopic.do?"+PublicValue.APPKEY+"&votetopic_id"+votetopic_id+"&votesubtopic_id"+votesubtopic_id;
	}
}
