/*
 * Starts the splash activity under Robolectric against a stub server and checks where it leads:
 * the main screen with type -10 on a normal start, and a network error dialog whose retry goes on
 * once the address is restored. It also checks a silent start from cached categories while the
 * server is down, and update dialogs driven by MainArea.version. Each test waits until either a
 * next activity is started or an alert is showing, keeping the started intent in the next field.
 * ADDRESS, MainArea.version and haveNewsVision are static, so the @After method restores all
 * three, calling ToTestModle after it resets the address.
 */
package com.garlevel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.garlevel.AppTest;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.ydhb.MainActivity;
import com.garlevel.ydhb.MainFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MainArea;

/** The splash (MainActivity): first start, server down, version check. */
public class SplashTest extends AppTest {

	/**
	 * Captured when the class loads, before any test changes the address, so restore can put it
	 * back.
	 */
	private static final String ADDRESS = PublicValue.ADDRESS;
	/**
	 * Intent the splash started, set by waitForNextOrDialog; it stays null when a dialog came
	 * first.
	 */
	private Intent next;

	@After
	public void restore() {
		PublicValue.ADDRESS = ADDRESS;
		PublicValue.ToTestModle();
		MainArea.version = "1.0";
		PublicValue.haveNewsVision = false;
	}

	/** Idles until the splash starts its next screen, or until a dialog shows. */
	private void waitForNextOrDialog(final MainActivity a) {
		// Idles first so work the splash posted on creation runs before polling starts.
		shadowOf(Looper.getMainLooper()).idle();
		next = null;
		// The assignment inside the condition keeps the started intent; getNextStartedActivity
		// consumes it, so a later read would give null.
		waitFor(() -> (next = shadowOf(a).getNextStartedActivity()) != null || dialog() != null);
	}

	private static AlertDialog dialog() {
		// Only a dialog still showing counts, so one dismissed in an earlier step is not taken for
		// a new one.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	@Test
	public void firstStartFetchesCategoriesAndAdThenOpensMainScreen() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForNextOrDialog(a);
		assertNull(dialog());
		assertEquals(MainFragment.class.getName(), next.getComponent().getClassName());
		// The main screen is started with the int extra type set to -10.
		assertEquals(-10, next.getIntExtra("type", 0));
		assertTrue(a.isFinishing());
		// Each category list is saved in shared preferences as a JSON array under its own name;
		// the counts are those of the stub server's reply.
		assertEquals(5, new JSONArray(SharedPreferencesTools.getValue(a, "word_news_category", "word_news_category")).length());
		assertEquals(2, new JSONArray(SharedPreferencesTools.getValue(a, "img_news_category", "img_news_category")).length());
		assertEquals(2, new JSONArray(SharedPreferencesTools.getValue(a, "vedio_news_category", "vedio_news_category")).length());
		assertEquals(2, new JSONArray(SharedPreferencesTools.getValue(a, "goods_category", "goods_category")).length());
		assertEquals(PublicValue.IMAGESERVERPATH + "/ad/ad1.jpg", SharedPreferencesTools.getValue(a, "ad_img_path", "ad_img_path"));
		// A device uid of 32 characters is saved on the first start.
		assertEquals(32, SharedPreferencesTools.getValue(a, "uid", "uid").length());
	}

	@Test
	public void serverDownShowsNetworkErrorAndRetryGoesOn() {
		// Nothing listens on port 1 of the loopback address here, so every request fails.
		PublicValue.ADDRESS = "http://127.0.0.1:1/";
		PublicValue.ToTestModle();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForNextOrDialog(a);
		AlertDialog d = dialog();
		assertNotNull(d);
		assertEquals("网络错误提示", title(d));
		assertNull(next);
		// The address is restored before the retry, so the retried request reaches the stub
		// server.
		restore();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 重试
		waitForNextOrDialog(a);
		assertEquals(MainFragment.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void startWithCachedCategoriesGoesOnSilentlyWhenServerIsDown() {
		// A first successful start caches the categories before the server goes down.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForNextOrDialog(a);
		PublicValue.ADDRESS = "http://127.0.0.1:1/";
		PublicValue.ToTestModle();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForNextOrDialog(a);
		assertNull(dialog());
		assertEquals(MainFragment.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newerVersionAsksToUpdateAndContinueGoesOn() {
		// With the server reporting version 1.1, the splash asks to update, offers 继续 as the
		// negative button and sets haveNewsVision.
		MainArea.version = "1.1";
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForNextOrDialog(a);
		AlertDialog d = dialog();
		assertEquals("发现有新版本，是否更新？", title(d));
		assertEquals("继续", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertTrue(PublicValue.haveNewsVision);
		// 更新: the server has no apk signed like the app, so the download fails and the question returns
		final AlertDialog first = d;
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for an alert other than the first that is not the download's ProgressDialog, which
		// is the question shown again.
		waitFor(() -> dialog() != null && dialog() != first && !(dialog() instanceof ProgressDialog));
		d = dialog();
		assertEquals("发现有新版本，是否更新？", title(d));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForNextOrDialog(a);
		assertEquals(MainFragment.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void mandatoryUpdateOffersOnlyUpdateOrExit() {
		// With version 1.1x the negative button reads 退出, finishing the splash without starting
		// another screen.
		MainArea.version = "1.1x";
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForNextOrDialog(a);
		AlertDialog d = dialog();
		assertEquals("发现有新版本，是否更新？", title(d));
		assertEquals("退出", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
