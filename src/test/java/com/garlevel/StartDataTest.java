/*
 * Checks the front-page request against the stub server: a ret of 1, the ad picture path, and a
 * second category that is a region named 地方.
 */
package com.garlevel;

import static org.junit.Assert.assertEquals;

import com.garlevel.domain.Category;
import com.garlevel.server.MainServer;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StartDataTest extends AppTest {

	@Test
	public void frontPageGivesAdAndCategories() throws Exception {
		JSONObject json = new JSONObject(new MainServer().getNewsCategoryAndADPath());
		assertEquals(1, json.getInt("ret"));
		assertEquals("/ad/ad1.jpg", json.getJSONObject("url").getString("picsrc"));
		JSONArray cats = json.getJSONArray("categorys");
		// Index 1 is the second category; Gson maps its JSON string onto Category.
		Category region = new Gson().fromJson(cats.getString(1), Category.class);
		assertEquals(1, region.getIsRegion().intValue());
		assertEquals("地方", region.getTitle());
	}
}
