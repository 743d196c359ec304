/*
 * Robolectric tests of the pick-up code screen SnowWine: member 1 sees its code and can send it by
 * SMS; member 2 has none and is refused both SMS and call.
 */
package com.garlevel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garlevel.ydhb.temp.SnowWine;
import com.caldemex.tiennews.hebei.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PickUpCodeTest extends ShopTestBase {

	@Test
	public void showsTheMembersCodeAndSendsItBySms() {
		login(1);
		SnowWine a = Robolectric.buildActivity(SnowWine.class, fromRightMenu(R.id.get_goods_code)).setup().get();
		final TextView code = (TextView) a.findViewById(R.id.code);
		// The code comes from the server, so the test waits until the view shows it.
		waitFor(() -> "JL20261213".equals(code.getText().toString()));
		a.findViewById(R.id.sendMsg).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// ACTION_SENDTO with an smsto: URI names the number; the message goes in the "sms_body"
		// extra, starting with the code and the name.
		assertEquals("smsto:13900000000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("提货码：JL20261213\n姓名："));
	}

	@Test
	public void memberWithoutCodeIsToldAndCannotSend() {
		login(2);
		SnowWine a = Robolectric.buildActivity(SnowWine.class).setup().get();
		waitToast("您还没有提货码");
		a.findViewById(R.id.sendMsg).performClick();
		// The refusal toast is shown synchronously on the click, so no wait is needed.
		assertEquals("尚未取得提货码，不能发送短信", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.callPhone).performClick();
		// No phone number is known without a code, so the call button starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
