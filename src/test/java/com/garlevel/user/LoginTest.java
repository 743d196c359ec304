package com.garlevel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	static LoginActivity login(String name, String pwd) {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.loginName)).setText(name);
		((EditText) a.findViewById(R.id.password)).setText(pwd);
		a.findViewById(R.id.loginButton).performClick();
		return a;
	}

	@Test
	public void rightPasswordLogsInWrongOneIsRefused() {
		final LoginActivity bad = login("13800000001", "wrong1");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!bad.isFinishing() && Tools.getUserInfo(bad) == null);

		final LoginActivity a = login("13800000001", "abc123");
		waitFor(() -> a.isFinishing());
		assertEquals("河北读者", PublicValue.USER.getNickname());
		assertEquals("河北读者", Tools.getUserInfo(a).getNickname());
	}
}
