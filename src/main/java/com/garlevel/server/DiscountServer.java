/*
 * Fetches discount entries from the server and decodes the JSON replies into DiscountInfoPub
 * objects with Gson. Each method builds a GET URL on PublicValue.BASEURL, sends it through
 * Tools.executeHttpGet and checks the integer "ret" field before decoding; nothing is kept between
 * calls.
 */
package com.garlevel.server;

import android.util.Log;

import com.google.gson.Gson;
import com.garlevel.domain.DiscountInfoPub;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountServer {
	/**
	 * <p>函数名称：getAllInfo</p>
	 * <p>功能说明：获取所有的优惠信息</p>
	 * @param startid
	 * @param count
	 * @return 优惠信息列表
	 */
	public List<DiscountInfoPub> getAllInfo(int startid, int count) {
		List<DiscountInfoPub> discounts = new ArrayList<DiscountInfoPub>();
		String url = PublicValue.BASEURL + "getDisCountInfoPubListByCid.do?cid=-1&startid="
				+ startid + "&count=" + count;
		Log.v("yyyy", url);
		String resultStr = Tools.executeHttpGet(url);
		// No reply yields null, not an empty list, so callers can tell a failed request from a
		// reply with no entries.
		if(resultStr == null){
			discounts = null;
		}else{
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				// Any status other than 0 decodes the "goodsCategories" array; a 0 status leaves
				// the list empty. Array items that Gson turns into null are skipped.
				if(jsonObject.getInt("ret") != 0){
					JSONArray discountJsonArray = jsonObject.getJSONArray("goodsCategories");
					Gson gson = new Gson();
					for(int i = 0; i < discountJsonArray.length(); i++){
						DiscountInfoPub discount = gson.fromJson(discountJsonArray.getString(i), DiscountInfoPub.class);
						if(discount != null){
							discounts.add(discount);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				discounts = null;
			} 
		}
		return discounts;
	}

	/**
	 * <p>函数名称：getInfoByID</p>
	 * <p>功能说明：从网络中获取优惠信息</p>
	 * @param goodsID 优惠信息的ID
	 * @return	优惠信息
	 * @throws JSONException
	 */
	public DiscountInfoPub getInfoByID(int goodsID) throws JSONException {
		DiscountInfoPub discountInfo = null;
		String url = PublicValue.BASEURL + "DiscountInfoPubByDid.do?id=" + goodsID;
		String resultStr = Tools.executeHttpGet(url);
		Log.v("yyyy", url);
		// Parse errors are not caught here but thrown as JSONException; a null reply or a status
		// other than 1 returns null.
		if(resultStr != null){
			JSONObject jObject = new JSONObject(resultStr);
			if(jObject.getInt("ret") == 1){
				Gson gson = new Gson();
				discountInfo = gson.fromJson(jObject.getString("goodsCategories"), DiscountInfoPub.class);
			}
		}
		return discountInfo;
	}
}
