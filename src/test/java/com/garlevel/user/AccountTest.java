/*
 * Runs the account screens against the UserArea stub: register with an SMS code, log in, find a
 * password, update the nickname, and log out. Each step types into fields, clicks, and waits for a
 * toast or for the screen to finish. The result is then checked in both places the login is kept:
 * the info saved by Tools and the static PublicValue.USER.
 */
package com.garlevel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.MainFragment;
import com.garlevel.ydhb.user.FindPasswordActivity;
import com.garlevel.ydhb.user.LoginActivity;
import com.garlevel.ydhb.user.UpdateUserInfoActivity;
import com.garlevel.ydhb.user.UserRegistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.UserArea;

/** Register, log in, find password, update user info, log out. */
public class AccountTest extends AppTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits until the latest toast matches. If there is no toast yet the result is null, which
	 * never equals the text.
	 */
	static void toast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Only submits the form. Callers wait for the toast or for the screen to finish.
	 */
	static LoginActivity login(String name, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.loginName, name);
		type(a, R.id.password, pwd);
		a.findViewById(R.id.loginButton).performClick();
		return a;
	}

	@Test
	public void registerWithSmsCodeThenLoggedIn() {
		final UserRegistActivity a = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
		type(a, R.id.loginName, "13800000001");
		a.findViewById(R.id.yzm_btn).performClick();
		// Asking for a code for a number that is already registered is refused.
		toast("手机号已注册");
		final String phone = "13911112222";
		type(a, R.id.loginName, phone);
		type(a, R.id.password, "pass123");
		type(a, R.id.rePassword, "pass123");
		a.findViewById(R.id.rigestButton).performClick();
		// Registering before any code was requested fails as an expired code.
		toast("验证码已过期，请重新获取");
		a.findViewById(R.id.yzm_btn).performClick();
		// The stub records each code sent, keyed by phone, so the test can read it back.
		waitFor(() -> UserArea.CODES.containsKey(phone));
		type(a, R.id.rePassword, "pass124");
		a.findViewById(R.id.rigestButton).performClick();
		// The password mismatch is checked locally, so no wait is needed.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.rePassword, "pass123");
		type(a, R.id.yanzhm, "0000");
		a.findViewById(R.id.rigestButton).performClick();
		toast("验证码错误，请重新填写");
		// The code the stub stored is the correct one.
		type(a, R.id.yanzhm, UserArea.CODES.get(phone));
		a.findViewById(R.id.rigestButton).performClick();
		toast("登录成功");
		assertTrue(a.isFinishing());
		// Registering also logs the user in and saves the new mobile number.
		assertEquals(phone, Tools.getUserInfo(a).getMobile());
		// the new member logs in with the password chosen
		LoginActivity l = login(phone, "pass123");
		// A finishing login screen means the login succeeded.
		waitFor(() -> l.isFinishing());
	}

	@Test
	public void loginRightAndWrongPassword() {
		LoginActivity bad = login("13800000001", "wrong1");
		toast("用户名或密码错误");
		// A failed login keeps the screen open and saves no user.
		assertTrue(!bad.isFinishing() && Tools.getUserInfo(bad) == null);
		final LoginActivity a = login("13800000001", "abc123");
		waitFor(() -> a.isFinishing());
		assertEquals("河北读者", PublicValue.USER.getNickname());
		assertEquals("河北读者", Tools.getUserInfo(a).getNickname());
		// the name is kept for the next login screen
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The last login name is filled in on the next login screen.
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.loginName)).getText().toString());
	}

	@Test
	public void findPasswordShowsTheReply() {
		FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(a, R.id.loginName, "13800000001");
		a.findViewById(R.id.submit).performClick();
		// The email check happens locally, before any request.
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		type(a, R.id.email, "other@example.com");
		a.findViewById(R.id.submit).performClick();
		toast("用户名与邮箱不匹配");
		type(a, R.id.email, "reader@example.com");
		a.findViewById(R.id.submit).performClick();
		toast("新密码已发送到您的邮箱");
	}

	@Test
	public void updateNicknameThenLogOut() {
		// Updating the profile needs a logged-in user, so the test logs in and waits first.
		final LoginActivity l = login("13800000002", "abc123");
		waitFor(() -> l.isFinishing());
		final UpdateUserInfoActivity a = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
		final TextView name = (TextView) a.findViewById(R.id.userName);
		assertEquals("老张", name.getText().toString());
		type(a, R.id.nickname, "张三");
		a.findViewById(R.id.save).performClick();
		// The label is updated only after the server replies.
		waitFor(() -> "张三".equals(name.getText().toString()));
		assertEquals("张三", Tools.getUserInfo(a).getNickname());
		a.findViewById(R.id.logout).performClick();
		assertTrue(a.isFinishing());
		assertNull(Tools.getUserInfo(a));
		// Logging out clears the saved info and the static user, and closes the screen.
		assertNull(PublicValue.USER);
		// logged out, the screen closes at once
		assertTrue(Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get().isFinishing());
		MainFragment main = Robolectric.buildActivity(MainFragment.class).setup().get();
		// With no user the main screen shows the login prompt in place of a name.
		assertEquals("立即登录", ((TextView) main.findViewById(R.id.userName)).getText().toString());
	}
}
