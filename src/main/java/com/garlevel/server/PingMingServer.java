/*
 * Loads dictionary entries from dict/getbytype.do and maps each element of the reply's "data"
 * array to a Dict with Gson, returning null on any failure.
 */
package com.garlevel.server;

import com.google.gson.Gson;
import com.garlevel.domain.Dict;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingMingServer {

	public List<Dict> getDicts() {
		String method = "dict/getbytype.do";
		List<Dict> list = null;
		String path = PublicValue.BASEURL + method;
		String result = Tools.executeHttpGet(path);
		if (result == null) {
			return null;
		}
		try {
			Tools.debugLog(result);
			JSONObject json = new JSONObject(result);
			if (json.getInt("ret") != 1) {
				return null;
			}
			list = new ArrayList<>();
			JSONArray data = json.getJSONArray("data");
			Gson g = new Gson();
			Dict dict;
			for (int i = 0; i < data.length(); i++) {
				dict = g.fromJson(data.getString(i), Dict.class);
				if (dict != null) {
					list.add(dict);
				}
			}
		} catch (Exception e) {
			// Any exception, including runtime errors from Gson, is logged by its message and
			// reported as null, the same as no response or a status other than 1.
			Tools.debugLog(e.getMessage());
			return null;
		}
		return list;
	}
}
