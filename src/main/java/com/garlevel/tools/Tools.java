/*
 * Shared static helpers for the app. HTTP calls go through request, which percent-encodes
 * non-ASCII characters in the address, writes an optional body for POST and returns the UTF-8 body
 * only on status 200, otherwise null. uploadImage builds a multipart body in memory and passes it
 * to request. The logged-in Member is stored as Gson JSON through SharedPreferencesTools. The
 * other helpers read network state, convert sizes and image paths, compare version names, and save
 * or show content.
 */
package com.garlevel.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlevel.domain.Member;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 常用工具：网络请求、用户信息、图片路径、尺寸换算等
 */
public class Tools {

	private static final String TAG = "ydhb";
	/**
	 * In milliseconds. request applies it separately to connecting and to reading, so a slow but
	 * steady response is not cut off by the connect limit.
	 */
	private static final int TIMEOUT = 15000;

	public static void debugLog(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/** GET 请求，返回内容；任何失败返回 null */
	public static String executeHttpGet(String url) {
		return request(url, "GET", null, null, TIMEOUT);
	}

	/** POST 请求（参数已在地址中），返回内容；任何失败返回 null */
	public static String executeHttpPost(String url) {
		return request(url, "POST", null, null, TIMEOUT);
	}

	/** 发送请求并以 UTF-8 读回内容；非 200 或异常返回 null */
	static String request(String url, String method, String contentType, byte[] body, int timeout) {
		HttpURLConnection conn = null;
		try {
			// The address is made ASCII-only before new URL is built, so a non-ASCII query value
			// reaches the server as UTF-8 percent escapes.
			conn = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			if ("POST".equals(method)) {
				// Output must be enabled before getOutputStream is called. The stream is closed so
				// the body is complete before getResponseCode is asked for. A null body still
				// sends an empty POST.
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = conn.getOutputStream();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
			// Any other status, including other 2xx codes such as 201 or 204, gives null, and the
			// body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			// Callers get the same null for an unreachable host, a timeout or a bad address. Only
			// the debug log tells these cases apart.
			debugLog(url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 地址中的非 ASCII 字符按 UTF-8 百分号编码（同 Android 的 HttpURLConnection，如栏目名作参数） */
	private static String asciiUrl(String url) throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Steps by code point so that a surrogate pair is encoded as one four-byte UTF-8 sequence.
		// ASCII, including spaces, ?, & and %, is copied unchanged, so an address that is already
		// escaped is not escaped twice.
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int cp = url.codePointAt(i);
			String c = new String(Character.toChars(cp));
			sb.append(cp < 128 ? c : java.net.URLEncoder.encode(c, "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		// Closes the stream it was given once reading succeeds, so callers need not close it.
		in.close();
		return out.toByteArray();
	}

	/**
	 * 以 multipart/form-data 上传；"myfiles" 为文件路径列表，其余为文本。
	 * 返回服务器内容，失败返回 null。
	 */
	@SuppressWarnings("unchecked")
	public static String uploadImage(Map<String, Object> params, String url) {
		// The boundary only has to be absent from the body. Using the current time in milliseconds
		// makes it differ between uploads.
		String boundary = "----ydhb" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getKey().equals("myfiles")) {
					// The value must be a List of path strings. Anything else throws
					// ClassCastException, which the catch below turns into null.
					for (String path : (List<String>) e.getValue()) {
						File file = new File(path);
						// Every file part is labelled image/jpeg whatever its real type. Only the
						// file name, not its directory, is sent as filename.
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"myfiles\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
						// Each file is read whole into the in-memory body, so the total upload
						// size is limited by the heap.
						out.write(readAll(new FileInputStream(file)));
						out.write("\r\n".getBytes("UTF-8"));
					}
				} else {
					// Text values go through string concatenation, so a null value is sent as the
					// text null. Parts are written in the map's iteration order.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			return request(url, "POST", "multipart/form-data; boundary=" + boundary, out.toByteArray(), TIMEOUT);
		} catch (Exception e) {
			debugLog(url + " " + e);
			return null;
		}
	}

	/** 读取保存的登录用户，未登录返回 null */
	public static Member getUserInfo(Context context) {
		String json = SharedPreferencesTools.getValue(context, "user", "userInfo");
		// An empty string counts as logged out, and JSON that Gson cannot parse is treated the
		// same way.
		if (json == null || json.equals("")) {
			return null;
		}
		try {
			return new Gson().fromJson(json, Member.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** 保存登录用户；传 null 即退出登录 */
	public static void saveUserInfo(Member user, Context context) {
		if (user == null) {
			context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().remove("user").commit();
		} else {
			SharedPreferencesTools.setValue(context, "user", new Gson().toJson(user), "userInfo");
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value for non-negative input: 3 dp
		// at density 1.5 is 4.5, plus 0.5 is 5.0, which gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 填写 PublicValue.WIDTH */
	public static void getScreenWidth(Context context) {
		// Code that reads WIDTH before this runs sees its earlier value.
		PublicValue.WIDTH = context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 两次刷新之间的时间，供下拉列表显示 */
	public static String getTimeInterval(long last, long now) {
		// Worked cases: 90 minutes apart gives 1小时前, and 1500 minutes is 25 hours, which gives
		// 1天前. A last of 0, or a clock that went backwards, gives 刚刚.
		long minutes = (now - last) / 60000;
		if (last <= 0 || minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		}
		return minutes / 60 / 24 + "天前";
	}

	/** 图片路径，保证以 "/" 开头，接在 PublicValue.IMAGESERVERPATH 之后 */
	public static String getPicSrc(String path) {
		if (path == null) {
			return "";
		}
		// The result always starts with exactly one slash of its own: a.jpg becomes /a.jpg, and
		// /a.jpg is kept as it is.
		return path.startsWith("/") ? path : "/" + path;
	}

	/** 大图路径（服务器只有一种尺寸，同 getPicSrc） */
	public static String getPicSrcByL(String path) {
		return getPicSrc(path);
	}

	/** 电子报图片的完整地址 */
	public static String getPaperPicSrc(String path) {
		// path must not be null. Absolute http or https addresses pass through unchanged, a
		// leading slash is joined to the host root, and any other value goes under a fixed folder.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		if (path.startsWith("/")) {
			return "http://app.paper.example:9004" + path;
		}
		return "http://app.paper.example:9004/mepaper/" + path;
	}

	/** 新闻网页版地址 */
	public static String getNewsHtmlUrl(int newsID) {
		return PublicValue.TESTURL + "news/" + newsID + ".html";
	}

	/** 宽度固定，高度按图片比例 */
	public static LinearLayout.LayoutParams getLayoutParams(Bitmap bitmap, int width) {
		// Multiplying before dividing keeps integer precision: width 720 with a 400x300 bitmap
		// gives 720*300/400 = 540. A bitmap of width 0 throws ArithmeticException.
		return new LinearLayout.LayoutParams(width, width * bitmap.getHeight() / bitmap.getWidth());
	}

	public static LinearLayout.LayoutParams getLinearLayoutParams(Bitmap bitmap, int width) {
		return getLayoutParams(bitmap, width);
	}

	public static FrameLayout.LayoutParams getFrameLayoutLayoutParams(Bitmap bitmap, int width) {
		return new FrameLayout.LayoutParams(width, width * bitmap.getHeight() / bitmap.getWidth());
	}

	/**
	 * 按设置加载图片：设置了仅 WiFi 加载图片（configInfo 的 isWifiOpen 为 "true"）且当前不是 WiFi 时不加载
	 */
	public static void loadPicByWifi(ImageLoader imageLoader, DisplayImageOptions options, String url,
			Context context, ImageView imageView, SimpleImageLoadingListener listener) {
		String wifiOnly = SharedPreferencesTools.getValue(context, "isWifiOpen", "configInfo");
		// When loading is skipped, the ImageView keeps whatever it showed and the listener is not
		// called. A missing setting counts as not WiFi-only.
		if ("true".equals(wifiOnly) && !"wifi".equals(getCurrentNetWorkState(context))) {
			return;
		}
		imageLoader.displayImage(url, imageView, options, listener);
	}

	/** 是否有可用网络 */
	public static boolean checkNetWork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前网络："wifi"、"mobile" 或 "none" */
	public static String getCurrentNetWorkState(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected network type other than WiFi, not only cellular, is reported as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 设备 MAC 地址，取不到时为 "" */
	public static String getMac(Context context) {
		// Uses the application context for the WiFi service. A missing service, missing connection
		// info or missing address all give the empty string.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	/** 版本名 */
	public static String getVision(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 按点分段逐段比较两个版本名的数字（1.10 大于 1.9，缺的段算 0），正负同 compareTo */
	public static int compareVersion(String a, String b) {
		// Splits on literal dots. For 1.10 against 1.9, the second segments are 10 and 9, and two
		// digits beat one, so the result is positive. 1.0 equals 1 because 0 strips to empty, the
		// same as a missing segment. Letters, as in 2a, are dropped.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// 只取各段的数字并去掉前导 0，再先比位数后比字面，即按数值比较且不会溢出
			String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			// Only the sign matters. The magnitude is a length difference or a compareTo result,
			// not -1 or 1.
			int d = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** 把图片存为 dir+fileName 的 JPEG，目录不存在时创建 */
	public static void saveImage(Bitmap bitmap, String dir, String fileName) throws Exception {
		File folder = new File(dir);
		// exists is checked first so that an existing folder does not fail, since mkdirs returns
		// false for it.
		if (!folder.exists() && !folder.mkdirs()) {
			throw new java.io.IOException("cannot create " + dir);
		}
		// A file with the same name is overwritten. The stream is closed even if compress throws.
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	public static void initWebView(WebView webView, String html) {
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// With a null base URL, relative links and image paths in html have nothing to resolve
		// against.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/** 全角转半角 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// Full-width forms U+FF01 to U+FF5E sit 0xFEE0 above ASCII ! to ~, so full-width Ａ
				// at U+FF21 becomes A at 0x41. The ideographic space lies outside that block, so
				// it is handled separately above.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
