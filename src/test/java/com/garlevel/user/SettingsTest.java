/*
 * Checks ConfigActivity's three switches and its cache line in one run. image reads which drawable
 * resource a view's background was created from, which is how the test tells an open switch from a
 * closed one. On the first screen all three start open, and each tap closes its switch and writes
 * "false" under its key in the configInfo preferences. A second screen must read the closed states
 * back, show a cache size other than 0K until hc_layout is tapped, and reopen push on a tap.
 */
package com.garlevel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.ydhb.ConfigActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The settings switches, kept over a restart, and clearing the cache. */
public class SettingsTest extends AppTest {

	static int image(ConfigActivity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void switchesKeptOverRestartAndCacheCleared() throws Exception {
		// the start screen has already saved the city: the switches still start on
		SharedPreferencesTools.setValue(RuntimeEnvironment.getApplication(), "city", "石家庄市", "configInfo");
		ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		for (int id : new int[] { R.id.pushBtn, R.id.wifiBtn, R.id.moreBtn }) {
			assertEquals(R.drawable.anniu_open, image(a, id));
			a.findViewById(id).performClick();
			assertEquals(R.drawable.anniu_close, image(a, id));
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked: the one the final tap, on moreBtn, sent with
		// moreOpen false.
		Intent autoload = sent.get(sent.size() - 1);
		assertEquals("autoload_action", autoload.getAction());
		assertFalse(autoload.getBooleanExtra("moreOpen", true));
		for (String key : new String[] { "isPush", "isWifiOpen", "isLoading" }) {
			assertEquals("false", SharedPreferencesTools.getValue(a, key, "configInfo"));
		}

		// A 2048-byte file in the cache directory ensures the size shown before clearing is not
		// already 0K.
		FileOutputStream out = new FileOutputStream(new File(a.getCacheDir(), "cached.dat"));
		out.write(new byte[2048]);
		out.close();
		ConfigActivity b = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		for (int id : new int[] { R.id.pushBtn, R.id.wifiBtn, R.id.moreBtn }) {
			assertEquals(R.drawable.anniu_close, image(b, id));
		}
		TextView size = (TextView) b.findViewById(R.id.hc_text);
		assertNotEquals("0K", size.getText().toString());
		b.findViewById(R.id.hc_layout).performClick();
		assertEquals("0K", size.getText().toString());
		b.findViewById(R.id.pushBtn).performClick();
		assertEquals(R.drawable.anniu_open, image(b, R.id.pushBtn));
		assertEquals("true", SharedPreferencesTools.getValue(b, "isPush", "configInfo"));
	}
}
