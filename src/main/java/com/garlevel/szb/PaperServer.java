/*
 * Builds GET requests to the newspaper service and returns the response body from
 * Tools.executeHttpGet unparsed, leaving the JSON to the callers. Text query values go through
 * encode.
 */
package com.garlevel.szb;

import com.garlevel.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaperServer {
	/**
	 * Escapes a value as UTF-8 URL text, so a space becomes "+". Every Java platform must support
	 * UTF-8, so the checked exception is only rethrown unchecked. A null comes back as null, which
	 * concatenation writes as "null".
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// 获取报纸对应的列表
	public String getPaper(String paperName, String date) {
		String url = "";
		// With no date, the date parameter is left out entirely; getCataLog follows the same rule.
		if (date == null) {// 无往期数据
			url = "http://app.paper.example:9004/mepaper/v_getPages?pSName="
					+ encode(paperName);
		} else {
			url = "http://app.paper.example:9004/mepaper/v_getPages?pSName="
					+ encode(paperName) + "&date=" + encode(date);
		}
		return Tools.executeHttpGet(url);
	}

	public String getDetail(int aid) {
		String url = "http://app.paper.example:9004/mepaper/a_getArticle?aid="
				+ aid;
		return Tools.executeHttpGet(url);
	}

	// 获取往期报纸
	public String getHistory(String pSName, String date) {
		String url = "http://app.paper.example:9004/mepaper/v_getHistory?pSName="
				+ encode(pSName) + "&date=" + encode(date) + "&number=8";
		return Tools.executeHttpGet(url);
	}

	// 获取报纸版面对应的目录
	public String getCataLog(String paperName, String date) {
		String url = "";
		if (date == null) {
			url = "http://app.paper.example:9004/mepaper/v_getPagesInfo?pSName="
					+ encode(paperName);
		} else {
			url = "http://app.paper.example:9004/mepaper/v_getPagesInfo?pSName="
					+ encode(paperName) + "&date=" + encode(date);
		}
		return Tools.executeHttpGet(url);
	}
}
