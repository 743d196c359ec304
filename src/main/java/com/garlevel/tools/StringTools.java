package com.garlevel.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具
 */
public class StringTools {

	public static final String UTF8 = "UTF-8";

	/** URL 编码；null 得到 "" */
	public static String URLEncoding(String value, String charset) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, charset);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
