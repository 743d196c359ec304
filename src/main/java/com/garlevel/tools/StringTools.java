/*
 * Static string helpers: URL encoding that turns null into an empty string, and formatting a
 * millisecond count as zero-padded minutes and seconds.
 */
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

	/** 播放时间：毫秒数显示为 "分:秒" */
	public static String getTimeStr4Number(int ms) {
		int s = ms / 1000;
		// For example, 125000 ms is 125 s and shows as "02:05". Minutes are not wrapped into
		// hours, so 3600000 ms shows as "60:00".
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
