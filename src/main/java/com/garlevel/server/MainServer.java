/*
 * Requests the front-page ad data from PublicValue.TESTURL through HttpTools.httpGet and hands
 * back the reply text unparsed, for the caller to decode.
 */
package com.garlevel.server;

import com.garlevel.tools.HttpTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;

public class MainServer {

	public String getNewsCategoryAndADPath() {
		String reslut = null;

		String url = PublicValue.TESTURL + "getFrontPageAd.do?"
				+ PublicValue.APPKEY + "&uniquecode=123";
		Tools.debugLog("url" + url);
		reslut = HttpTools.httpGet(url, 6);

		Tools.debugLog("@@@@@" + reslut);
		return reslut;

	}

}
