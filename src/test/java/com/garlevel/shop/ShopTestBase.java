/*
 * Gives shop tests a signed-in member and small helpers for waiting. login builds a Member from
 * JSON, stores it with Tools.saveUserInfo and sets the static PublicValue.USER, and logout clears
 * both. The helpers open a goods detail screen, wait for a toast, and wait for a started activity.
 */
package com.garlevel.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;


import com.garlevel.AppTest;
import com.garlevel.domain.Member;
import com.garlevel.tools.ProductType;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.consume.GoodsDetailActivity;
import com.google.gson.Gson;
import com.caldemex.tiennews.hebei.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shop tests: a signed-in member (as the login would leave it) and small screen helpers. */
public abstract class ShopTestBase extends AppTest {

	/**
	 * Runs after every test. It clears only the static user, not the info saved by login.
	 */
	@After
	public void signOut() {
		PublicValue.USER = null;
	}

	static Member login(int uid) {
		// The uid is spliced into the nickname and into the end of the mobile number, so with uid
		// 7 the nickname is 会员7.
		Member m = new Gson().fromJson("{\"uid\":" + uid + ",\"nickname\":\"会员" + uid + "\",\"mobile\":\"1390000000" + uid + "\",\"avatar_path\":\"\"}", Member.class);
		Tools.saveUserInfo(m, RuntimeEnvironment.getApplication());
		PublicValue.USER = m;
		return m;
	}

	static void logout() {
		Tools.saveUserInfo(null, RuntimeEnvironment.getApplication());
		PublicValue.USER = null;
	}

	static GoodsDetailActivity openGoods(int gid) {
		GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("gid", gid).putExtra("type", ProductType.GOODSPUB)).setup().get();
		final TextView name = (TextView) a.findViewById(R.id.goodsName);
		// goodsName is filled only once the detail has loaded, so empty text means it is still
		// loading.
		waitFor(() -> name.length() > 0);
		return a;
	}

	static void waitToast(final String text) {
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	static Intent waitStarted(final Activity a) {
		// The lambda cannot assign a local variable, so it stores the intent in a one-slot array.
		// The first non-null intent must be kept, because getNextStartedActivity hands each intent
		// out once.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}
}
