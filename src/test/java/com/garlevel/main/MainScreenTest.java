/*
 * Drives the main screen under Robolectric after the splash has opened it. Taps on the left grid,
 * the right menu rows and the screen's buttons must start the expected activities or switch the
 * tab area, and pressing back twice must finish the screen. Tab contents are read by walking the
 * visible TextViews under tab_content until an expected text appears. Expected titles come from
 * NewsServer, so they follow that server's data. Login lives in the static PublicValue.USER, which
 * logIn sets and the @After method clears, and the last test swaps in a Geocoder shadow naming a
 * fixed city.
 */
package com.garlevel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.domain.Member;
import com.garlevel.huodong.HDActivity;
import com.garlevel.server.NewsServer;
import com.garlevel.szb.PaperActivity;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.tsbl.BaoLiaoActivity;
import com.garlevel.tsbl.TouSuActivity;
import com.garlevel.ydhb.CheckUpdateActivity;
import com.garlevel.ydhb.CollectActivity;
import com.garlevel.ydhb.ConfigActivity;
import com.garlevel.ydhb.MainFragment;
import com.garlevel.ydhb.OurInfoActivity;
import com.garlevel.ydhb.PushNewsActivity;
import com.garlevel.ydhb.other.BrowserActivity;
import com.garlevel.ydhb.user.LoginActivity;
import com.garlevel.ydhb.user.UpdateUserInfoActivity;
import com.garlevel.ydhb.vote.VoteMainActivity;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main screen (MainFragment) as the splash opens it: tabs, left and right menus, back, city. */
public class MainScreenTest extends AppTest {

	/** Splash, then the main screen it opens. */
	private ActivityController<MainFragment> controller;

	/**
	 * Keeps the controller so a test can later pause, resume or destroy this same main screen.
	 */
	private MainFragment open() {
		controller = startApp();
		return controller.get();
	}

	/**
	 * Collects, depth first, the texts of shown TextViews under v into the given list; isShown
	 * checks every ancestor, so a hidden subtree adds nothing even though its children are still
	 * walked.
	 */
	private static List<String> texts(View v, List<String> into) {
		if (v.isShown() && v instanceof TextView) {
			into.add(((TextView) v).getText().toString());
		}
		// The instanceof check sits in the loop condition, so a view that is not a group runs zero
		// iterations and ends the recursion.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), into);
		}
		return into;
	}

	/** Waits until the tab area shows the text. */
	private static void waitForTab(final Activity main, final String text) {
		// The tab area is scanned from scratch on every check, so texts that arrive later from
		// background loading are seen.
		waitFor(() -> texts(main.findViewById(R.id.tab_content), new ArrayList<String>()).contains(text));
	}

	/**
	 * Asks the same server for the first picture news title, so the expectation follows the data
	 * rather than a fixed string.
	 */
	private static String firstPictureNews() {
		return new NewsServer().getImageNewsList(-1, 10).get(0).getTitle();
	}

	/**
	 * Builds the row's view through the adapter and clicks it with id equal to position, then
	 * idles the main looper so work the click posted is done before the caller asserts.
	 */
	private static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null when nothing was started; each call takes the intent off the shadow's queue, so
	 * a second call does not see it again.
	 */
	private static String nextScreen(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * USER is static, so without this a login made in one test would carry into the next.
	 */
	@After
	public void logOut() {
		PublicValue.USER = null;
	}

	/** What LoginActivity leaves after a login. */
	private static void logIn(Context c) {
		// Sets a member with uid 1 and nickname 小河 and saves it as well, so the static field and
		// the saved user info agree.
		PublicValue.USER = new Gson().fromJson("{\"uid\":1,\"nickname\":\"小河\",\"avatar_path\":\"\"}", Member.class);
		Tools.saveUserInfo(PublicValue.USER, c);
	}

	@Test
	public void startsOnNewsTabWithRegionTitledByCity() {
		MainFragment main = open();
		// The news tab shows 要闻, and the region tab carries the default city 石家庄.
		waitForTab(main, "要闻");
		waitForTab(main, "石家庄");
		// the picture, video and goods categories each from their own array of the start's reply
		assertEquals("热图", PublicValue.IMGCATEGORYS.get(0).getTitle());
		assertEquals("新闻视频", PublicValue.VIDEOCATEGORYS.get(0).getTitle());
		assertEquals("酒水", PublicValue.GOODSCATEGORYS.get(0).getCategories().get(1).getTitle());
		// After the menu key the tab area shows the picture news list, checked by the first title
		// the server returns.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		waitForTab(main, firstPictureNews());
	}

	@Test
	public void leftMenuItemsReachTheirScreensAndTabs() {
		MainFragment main = open();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.left_menu_grid);
		// Fifteen items; screens holds the expected activity for each position, with null where
		// the item changes the main screen in place instead of starting one.
		assertEquals(15, grid.getCount());
		Class<?>[] screens = { null, null, PaperActivity.class, null, null, HDActivity.class, LoginActivity.class,
				TouSuActivity.class, BaoLiaoActivity.class, BrowserActivity.class, BrowserActivity.class,
				BrowserActivity.class, BrowserActivity.class, BrowserActivity.class, BrowserActivity.class };
		// Expected wbName extras of the browser items at positions 9 to 14, indexed by p - 9.
		String[] browsers = { "违章查询", "常用电话", "快递查询", "公交线路", "列车时刻", "民航航班" };
		for (int p = 0; p < 15; p++) {
			click(grid, p);
			// Reading the next started activity on each pass also clears it, so an item that
			// starts nothing is seen as null rather than as the previous item's screen.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals("item " + p, screens[p] == null ? null : screens[p].getName(),
					next == null ? null : next.getComponent().getClassName());
			if (p >= 9) {
				assertEquals(browsers[p - 9], next.getStringExtra("wbName"));
			}
			// Item 1 starts nothing; it sets the renshi drawable as the background of editText1.
			if (p == 1) {
				assertEquals(R.drawable.renshi, shadowOf(main.findViewById(R.id.editText1).getBackground()).getCreatedFromResId());
			} else if (p == 3) {
				// Item 3 shows the picture news list, item 4 the video news list.
				waitForTab(main, firstPictureNews());
			} else if (p == 4) {
				waitForTab(main, new NewsServer().getVideoNewsList(-1, 10, 2, 0, PublicValue.HARDID).get(0).getTitle());
			} else if (p == 6) {
				// Logged out, item 6 opens LoginActivity and toasts 请先登录.
				assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			}
		}
		// Item 0 brings the tab area back to the news tab.
		click(grid, 0);
		waitForTab(main, "要闻");
		// Once logged in, item 6 starts VoteMainActivity for a result with request code 16 instead
		// of the login screen.
		logIn(main);
		click(grid, 6);
		ShadowActivity.IntentForResult vote = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(VoteMainActivity.class.getName(), vote.intent.getComponent().getClassName());
		assertEquals(16, vote.requestCode);
	}

	@Test
	public void rightMenuAvatarSettingsAndBackTwiceToLeave() {
		MainFragment main = open();
		ListView rows = (ListView) main.findViewById(R.id.login_list);
		// Row 0 is the city row, left to the location tests; rows 1 to 4 are checked for their
		// title and for the activity they start.
		String[] names = { null, "我的消息", "我的收藏", "检查更新", "关于我们" };
		Class<?>[] screens = { null, PushNewsActivity.class, CollectActivity.class, CheckUpdateActivity.class, OurInfoActivity.class };
		for (int p = 1; p < 5; p++) {
			// Each title is read from a freshly built row view, using the title id of the
			// viewpagerindicator library.
			TextView title = (TextView) rows.getAdapter().getView(p, null, rows).findViewById(com.viewpagerindicator.R.id.title);
			assertEquals(names[p], title.getText().toString());
			click(rows, p);
			assertEquals(screens[p].getName(), nextScreen(main));
		}
		TextView userName = (TextView) main.findViewById(R.id.userName);
		// Logged out, the name reads 立即登录 and the login button opens LoginActivity.
		assertEquals("立即登录", userName.getText().toString());
		main.findViewById(R.id.loginButton).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen(main));
		logIn(main);
		// The name shown is refreshed on resume, so the screen is paused and resumed after logging
		// in to show 小河.
		controller.pause().resume();
		assertEquals("小河", userName.getText().toString());
		// Logged in, the same button opens UpdateUserInfoActivity instead.
		main.findViewById(R.id.loginButton).performClick();
		assertEquals(UpdateUserInfoActivity.class.getName(), nextScreen(main));
		main.findViewById(R.id.set_btn).performClick();
		assertEquals(ConfigActivity.class.getName(), nextScreen(main));

		// The first back press only warns with a toast and keeps the screen; the second finishes
		// it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** Shows only text, of the tab area's texts, among the given ones. */
	private static void onlyTab(Activity main, String text, String... others) {
		waitForTab(main, text);
		// One snapshot is taken after text appears, and each other text must be absent from it, so
		// a previous tab still shown beside the new one fails.
		List<String> shown = texts(main.findViewById(R.id.tab_content), new ArrayList<String>());
		for (String other : others) {
			assertFalse(other, shown.contains(other));
		}
	}

	@Test
	public void rightMenuEntriesOpenTabsAndScreens() {
		MainFragment main = open();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.left_menu_grid);
		// Each switch, by tab button or by grid item 0, must hide the text of the tab shown before
		// it.
		main.findViewById(R.id.consume_tab).performClick();
		onlyTab(main, "全民商铺", "要闻");
		main.findViewById(R.id.radio_tab).performClick();
		onlyTab(main, "新闻快读", "全民商铺");
		click(grid, 0);
		onlyTab(main, "要闻", "新闻快读");
		main.findViewById(R.id.consume_tab).performClick();
		onlyTab(main, "全民商铺", "要闻");
		// Grid item 1 replaces the shop tab with one showing 副市长.
		click(grid, 1);
		onlyTab(main, "副市长", "全民商铺");
		// logged out, the member's entries open the login screen
		for (int id : new int[] { R.id.shopping_car, R.id.order_btn, R.id.get_goods_code }) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), nextScreen(main));
		}
		assertEquals("登录后领取", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.book_lj).performClick();
		assertEquals("书城暂不可用", ShadowToast.getTextOfLatestToast());
		// tx_weibo opens BrowserActivity with wbName 腾迅微博.
		main.findViewById(R.id.tx_weibo).performClick();
		Intent weibo = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals("腾迅微博", weibo.getStringExtra("wbName"));
	}

	@Test
	public void reopenedMainScreenStartsOnTheNewsTab() {
		// Read before opening, with the same call the left menu test uses for item 4.
		String video = new NewsServer().getVideoNewsList(-1, 10, 2, 0, PublicValue.HARDID).get(0).getTitle();
		MainFragment main = open();
		click((AdapterView<?>) main.findViewById(R.id.left_menu_grid), 4);
		onlyTab(main, video, "要闻");
		// Two back presses finish the first screen, which is then destroyed, so the next open
		// builds a fresh one.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		controller.pause().stop().destroy();

		main = open();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.left_menu_grid);
		// The reopened screen starts on the news tab, not on the video tab the first one was left
		// on.
		onlyTab(main, "要闻", video);
		click(grid, 4);
		onlyTab(main, video, "要闻");
		click(grid, 0);
		onlyTab(main, "要闻", video);		// the city row of the reopened screen: the news tab of the first one no longer hears it
		click((AdapterView<?>) main.findViewById(R.id.login_list), 0);
		// The region tab of the reopened screen still shows 石家庄 after the city row is tapped.
		waitForTab(main, "石家庄");
	}

	/** Geocoder of a device that names the city of any place. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Reports a geocoder as present, so Geocoder.isPresent checks pass.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the coordinates and maxResults and always returns one Locale.CHINA address whose
		 * locality is 保定市.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("保定市");
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void cityRowFromLocationRenamesRegionTab() {
		final MainFragment main = open();
		waitForTab(main, "石家庄");
		// Location permissions are granted only after the screen has opened and shown 石家庄.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// A GPS fix at the given coordinates, stamped with the current time and fed to the
		// LocationManager shadow.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(38.87);
		here.setLongitude(115.46);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		final ListView rows = (ListView) main.findViewById(R.id.login_list);
		// Each check advances the main looper 200 ms and rebuilds row 0's view, until its title
		// becomes the geocoded 保定市.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			TextView title = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(com.viewpagerindicator.R.id.title);
			return "保定市".equals(title.getText().toString());
		});
		// Tapping the city row then renames the region tab, where 保定 appears.
		click(rows, 0);
		waitForTab(main, "保定");
	}
}
