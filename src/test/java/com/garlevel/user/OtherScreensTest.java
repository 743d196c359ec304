/*
 * Starts the browser and ad screens in Robolectric with hand-built intents and checks what they
 * show and which screen they start next. The browser test expects the title from the "wbName"
 * extra and the URL from "url" to be the WebView's last loaded page. The ad test first opens the
 * ad through fromRightMenu and taps its image to close it. It then opens the ad with a newsID and
 * type and expects the screen to pass both on to MainFragment and finish.
 */
package com.garlevel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.ydhb.AdActivity;
import com.garlevel.ydhb.MainFragment;
import com.garlevel.ydhb.other.BrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The browser screen (and the ad screen) open with their extras. */
public class OtherScreensTest extends AppTest {

	@Test
	public void browserShowsTitleAndLoadsUrl() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
		i.putExtra("url", "http://127.0.0.1:18089/convenient/index.php?m=Tel&a=tel");
		i.putExtra("wbName", "常用电话");
		BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class, i).setup().get();
		assertEquals("常用电话", ((TextView) a.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) a.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1:18089/convenient/index.php?m=Tel&a=tel", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void adScreenClosesOnTapOrOpensTheMainScreen() {
		Intent i = fromRightMenu(R.id.show_ad_btn);
		AdActivity shown = Robolectric.buildActivity(AdActivity.class, i).setup().get();
		shown.findViewById(R.id.adImageView).performClick();
		assertTrue(shown.isFinishing());
		i = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class);
		i.putExtra("newsID", 3);
		i.putExtra("type", 0);
		final AdActivity a = Robolectric.buildActivity(AdActivity.class, i).setup().get();
		// The test waits until a started activity is queued; peek leaves it in the queue, so the
		// get on the next line still takes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainFragment.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("newsID", -1));
		assertEquals(0, next.getIntExtra("type", -10));
		assertTrue(a.isFinishing());
	}
}
