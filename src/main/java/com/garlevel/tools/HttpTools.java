/*
 * Thin wrappers over Tools.request. httpGet converts its timeout from seconds to milliseconds.
 * httpPost builds a form body and posts it with a fixed 15000 ms timeout.
 */
package com.garlevel.tools;

import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 请求（HttpURLConnection），失败返回 null
 */
public class HttpTools {

	/** GET 请求，timeout 为连接和读取的超时秒数 */
	public static String httpGet(String url, int timeout) {
		return Tools.request(url, "GET", null, null, timeout * 1000);
	}

	/**
	 * 以表单(x-www-form-urlencoded)提交 params；encode 为 true 时按 charset 编码各值
	 */
	public static String httpPost(Map<String, Object> params, String url, boolean encode, String charset)
			throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Values pass through String.valueOf, so null becomes the text null. Keys are appended
			// without any encoding.
			String value = String.valueOf(e.getValue());
			form.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(value, charset) : value);
		}
		return Tools.request(url, "POST", "application/x-www-form-urlencoded; charset=" + charset,
				form.toString().getBytes(charset), 15000);
	}
}
