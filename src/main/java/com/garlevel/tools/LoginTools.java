/*
 * Only writes a debug log of the user's uid and nickname, so user must not be null.
 */
package com.garlevel.tools;

import android.app.Activity;

import com.garlevel.domain.Member;

/**
 * 评论系统的登录。项目中没有评论 SDK，这里只记录当前用户。
 */
public class LoginTools {

	public static void CyanLoad(Activity activity, Member user) {
		Tools.debugLog("CyanLoad " + user.getUid() + " " + user.getNickname());
	}
}
