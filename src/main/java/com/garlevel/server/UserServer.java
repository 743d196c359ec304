/*
 * User account client whose requests go to PublicValue.TESTURL. Calls that return a user pass the
 * reply through readMember, which accepts only ret 1 and maps the member object with Gson. getYZM,
 * findPwd and rigest return the raw reply string instead. Posts go through post, which turns
 * exceptions into null. login3 is the exception: it calls HttpTools directly and declares throws
 * Exception.
 */
package com.garlevel.server;

import android.content.Context;

import com.google.gson.Gson;
import com.garlevel.domain.Member;
import com.garlevel.tools.HttpTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.StringTools;
import com.garlevel.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

/**
 * 用户：登录、注册、验证码、找回密码
 */
public class UserServer {

	/**
	 * 登录，密码按注册时的方式(MD5)提交；成功时记下登录名
	 *
	 * @return 用户，失败返回 null
	 */
	public Member userLogin(String loginName, String password, Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", loginName);
		// The password is hashed with Spring's Md5PasswordEncoder using a null salt before it is
		// sent.
		map.put("password", new Md5PasswordEncoder().encodePassword(password, null));
		Member m = readMember(post(PublicValue.TESTURL + "login.do", map));
		if (m != null) {
			// The login name is saved to the configInfo preferences file only when a member comes
			// back.
			SharedPreferencesTools.setValue(context, "loginName", loginName, "configInfo");
		}
		return m;
	}

	/**
	 * 第三方平台登录
	 */
	public Member login3(String memcode, String password, String nickname, String photopic, String platform,
			Context context) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("memcode", memcode);
		// This password is forwarded as given and not hashed, unlike userLogin.
		map.put("password", password);
		map.put("nickname", nickname);
		map.put("photopic", photopic);
		map.put("platform", platform);
		return readMember(HttpTools.httpPost(map, PublicValue.TESTURL + "login3.do", true, StringTools.UTF8));
	}

	/**
	 * 获取手机验证码 {ret:1 已发送 | 2 手机号已注册}
	 */
	public String getYZM(String phone) {
		// phone is placed into the query without URL encoding.
		return Tools.executeHttpGet(PublicValue.TESTURL + "getYZM.do?" + PublicValue.APPKEY + "&phone=" + phone);
	}

	/**
	 * 找回密码，loginName 已编码 {ret, msg}
	 */
	public String findPwd(String loginName, String email) {
		// Only email is encoded here, as UTF-8.
		return Tools.executeHttpGet(PublicValue.TESTURL + "findPwd.do?" + PublicValue.APPKEY + "&loginName="
				+ loginName + "&email=" + StringTools.URLEncoding(email, StringTools.UTF8));
	}

	/**
	 * 注册，返回服务器的回复，网络错误返回 null
	 */
	public String rigest(String url, Map<String, Object> params) {
		// Unlike the other methods, the caller supplies the full URL.
		return post(url, params);
	}

	/**
	 * 修改昵称
	 *
	 * @return 修改后的用户，失败返回 null
	 */
	public Member updateNickname(int uid, String nickname) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("nickname", nickname);
		return readMember(post(PublicValue.TESTURL + "updateNickname.do", map));
	}

	private String post(String url, Map<String, Object> params) {
		// Any exception prints its stack trace and gives null, so callers see a network failure
		// and a bad request the same way.
		try {
			return HttpTools.httpPost(params, url, true, StringTools.UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** {ret:1, member:{...}} 中的用户 */
	static Member readMember(String result) {
		if (result == null) {
			return null;
		}
		// A null reply, a ret other than 1, a missing member object or unparsable JSON all give
		// null; only parse errors log the raw reply.
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("ret") == 1) {
				return new Gson().fromJson(json.getJSONObject("member").toString(), Member.class);
			}
		} catch (Exception e) {
			Tools.debugLog(result);
		}
		return null;
	}
}
