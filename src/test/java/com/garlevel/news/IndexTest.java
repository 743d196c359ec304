/*
 * Robolectric tests of the news tab and its category pages. They cover the first list with focus
 * pictures, its cache, load more, refresh, taps and the city-driven region page, as well as
 * receiver cleanup when pages are let go and swipes on the focus pictures. The remaining tests
 * cover a panel category, and a cached page shown while the server fails or replies later. The
 * helper newsTab sets the global category list before building IndexTab, since the tab builds its
 * pages from that list. Fragment commits are asynchronous, so every helper idles the main looper
 * before reading views.
 */
package com.garlevel.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.domain.Category;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.ydhb.Fragment.IndexTab;
import com.garlevel.ydhb.Fragment.SpecialActivity;
import com.garlevel.ydhb.Fragment.indexItem.IndexFragmentItem;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.detail.WNGZDetailActivity;
import com.garlevel.ydhb.other.BrowserActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A category's list in the news tab, the region tab, the focus pictures, the 便民 panel. */
public class IndexTest extends NewsTestBase {

	/**
	 * commit() only queues the transaction; idling the main looper runs it so the fragment's view
	 * exists on return.
	 */
	static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		shadowOf(a.getMainLooper()).idle();
		return a;
	}

	/** The news tab over the start's categories, added to a; its category pager. */
	static ViewPager newsTab(FragmentActivity a) {
		// The category list is loaded from the stub server's start data into the shared global
		// before the tab is created. A tab made first would have no pages.
		PublicValue.CATEGORYS = new Gson().fromJson(StubServer.data("main.json").getAsJsonObject().get("categorys"),
				new TypeToken<List<Category>>() {}.getType());
		IndexTab tab = new IndexTab();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		shadowOf(a.getMainLooper()).idle();
		// The pager ID is derived from the same constant the tab uses when it builds its pager.
		return (ViewPager) tab.getView().findViewById(PublicValue.VIWEPAGERID - 1);
	}

	static IndexFragmentItem item(String cname, int cid, int isRegion) {
		IndexFragmentItem f = new IndexFragmentItem();
		// The two zeros are passed as they are; only the ID, name and region flag differ between
		// tests.
		f.setCategory(cid, 0, 0, cname, isRegion);
		return f;
	}

	static Fragment page(ViewPager pager, int i) {
		// instantiateItem returns the fragment already held for page i or makes it.
		return (Fragment) pager.getAdapter().instantiateItem(pager, i);
	}

	static View row(ListView list, int position) {
		return rows(list).getView(position - 1, null, list);
	}

	static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.newsTitle)).getText().toString();
	}

	static Intent tap(FragmentActivity a, ListView list, int position) {
		// Position and ID are the same value; the returned intent is null when the tap started no
		// activity.
		list.performItemClick(null, position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void newsTabListRefreshLoadMoreCacheAndTaps() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device, a start with no screen fails
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = newsTab(a);
		final ListView list = (ListView) page(pager, 0).getView().findViewById(R.id.listView);
		// 11 rows: the focus-picture row plus the first page of stories.
		waitRows(list, 11);
		// the focus pictures head the list
		ViewPager focus = (ViewPager) row(list, 1).findViewById(R.id.image_wall_gallery);
		assertEquals(3, focus.getAdapter().getCount());
		assertEquals("省政府召开常务会议", ((TextView) row(list, 1).findViewById(R.id.txt_gallerytitle)).getText().toString());
		assertEquals("专题：聚焦冬季供暖", title(list, 2));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.news_tag).getVisibility());
		// the first page is cached
		assertEquals(11, new Gson().fromJson(SharedPreferencesTools.getValue(a, "cate_1", "cacheData"), List.class).size());
		// load more, then pull to refresh
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Load more appends 4 rows to the 11, giving 15.
		waitRows(list, 15);
		assertEquals("河北今年粮食产量再创新高", title(list, 13));
		assertEquals("12跟帖", ((TextView) row(list, 15).findViewById(R.id.newsCommen)).getText().toString());
		pull(list);
		// Refresh replaces the list with the first page again, back to 11 rather than 15 plus
		// more.
		waitRows(list, 11);
		// taps: the focus-picture row (opens nothing), special topic, the picture-set row (opens nothing), an article
		assertEquals(null, tap(a, list, 1));
		Intent topic = tap(a, list, 2);
		assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(150, topic.getIntExtra("newsID", 0));
		assertEquals(null, tap(a, list, 3));
		Intent article = tap(a, list, 4);
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(112, article.getIntExtra("newsID", 0));
		assertEquals(1, article.getIntExtra("mediaid", 0));
		// the region tab follows the city
		final ListView region = (ListView) page(pager, 1).getView().findViewById(R.id.listView);
		waitRows(region, 4);
		// The city broadcast renames the region page with the city name without its last character
		// and rebuilds the page. The test waits for the title, then for the new view.
		a.getApplicationContext().sendBroadcast(new Intent("city_action").putExtra("cityname", "唐山市"));
		waitFor(() -> "唐山".equals(pager.getAdapter().getPageTitle(1).toString()));
		waitFor(() -> page(pager, 1).getView() != null);
		final ListView tangshan = (ListView) page(pager, 1).getView().findViewById(R.id.listView);
		waitRows(tangshan, 2);
		assertEquals("唐山南湖冰雪节开幕", title(tangshan, 1));
	}

	/** Paging away and back: only the pages still kept listen for the settings' auto-load switch. */
	@Test
	public void pagesPagedAwayStopListening() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = newsTab(a);
		// Jumping to page 3 and back to 0 without animation makes the pager create and drop pages.
		// Idling after each jump lets those changes run.
		for (int page : new int[] { 3, 0 }) {
			pager.setCurrentItem(page, false);
			shadowOf(a.getMainLooper()).idle();
		}
		// page 0 and the page beside it are kept; the pages further off were let go
		assertEquals(2, shadowOf(a.getApplication()).getReceiversForIntent(new Intent("autoload_action")).size());
	}

	/** A finger swipe on the focus pictures turns the picture, not the category tab. */
	@Test
	public void swipeOnFocusPicturesTurnsThePicture() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = newsTab(a);
		final ListView list = (ListView) page(pager, 0).getView().findViewById(R.id.listView);
		waitFor(() -> list.findViewById(R.id.image_wall_gallery) != null);
		View focus = list.findViewById(R.id.image_wall_gallery);
		int[] at = new int[2];
		focus.getLocationInWindow(at);
		// The gesture starts at 90% of the picture's width at its vertical middle. Ten moves each
		// go 8% further left, and the release comes at 10% of the width, a swipe of 80%.
		float y = at[1] + focus.getHeight() / 2f, right = at[0] + focus.getWidth() * 0.9f;
		View window = a.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, right - i * focus.getWidth() * 0.08f, y, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, right - focus.getWidth() * 0.8f, y, 0));
		shadowOf(a.getMainLooper()).idle();
		// The inner picture pager turns to picture 1 while the category pager stays on 0, so the
		// inner pager kept the gesture.
		assertEquals(1, ((ViewPager) focus).getCurrentItem());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("地铁新线开通", ((TextView) list.findViewById(R.id.txt_gallerytitle)).getText().toString());
	}

	@Test
	public void bianMingPanel() {
		// Category 4 shows the panel row first, then its list, 3 rows in all.
		FragmentActivity a = host(item("便民", 4, 0));
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitRows(list, 3);
		View panel = row(list, 1);
		Button wngz = (Button) panel.findViewById(R.id.cpcx);
		assertEquals("为您告知", wngz.getText().toString());
		wngz.performClick();
		assertEquals(WNGZDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		panel.findViewById(R.id.wzcx).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/bm/wzcx.html"));
		assertEquals("违章查询", web.getStringExtra("wbName"));
		WNGZDetailActivity page = Robolectric.buildActivity(WNGZDetailActivity.class).setup().get();
		// goBack takes a View but does not need one here; it must finish the screen.
		page.goBack(null);
		assertTrue(page.isFinishing());
	}

	@Test
	public void cachedPageStaysWhenTheServerFails() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A one-story page is cached for category 9 before the fragment is added. The server fails
		// for this category, and the cached row must remain.
		SharedPreferencesTools.setValue(a, "cate_9", "[{\"id\":901,\"title\":\"缓存的新闻\",\"stype\":0}]", "cacheData");
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, item("旧栏目", 9, 0)).commit();
		shadowOf(a.getMainLooper()).idle();
		final ListView list = (ListView) a.findViewById(R.id.listView);
		// The list is re-enabled once the load attempt ends, so the failure has been handled by
		// then.
		waitFor(() -> list.isEnabled());
		assertEquals(1, rows(list).getCount());
		assertEquals("缓存的新闻", title(list, 1));
	}

	/** The cached ad row, then the server's ad of two pictures in its place: the old ad neither shows nor opens. */
	@Test
	public void twoPictureAdClearsTheCachedAd() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The cached page holds one ad row, stype 3, with three pictures.
		SharedPreferencesTools.setValue(a, "cate_6", "[{\"id\":600,\"title\":\"旧广告\",\"stype\":3,\"files\":"
				+ "[{\"picurl\":\"101;0\"},{\"picurl\":\"101;0\"},{\"picurl\":\"101;0\"}]}]", "cacheData");
		// the server's reply comes after the cached page shows, as on a phone: the load waits in the task queue
		final CountDownLatch reply = new CountDownLatch(1);
		// AsyncTasks run one at a time on SERIAL_EXECUTOR, so this blocked task holds back the
		// server load until the latch opens. The cached page shows first, the way a slow reply
		// would look on a phone.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				reply.await();
			} catch (InterruptedException e) {
			}
		});
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, item("促销", 6, 0)).commit();
		shadowOf(a.getMainLooper()).idle();
		final ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals("旧广告", ((TextView) list.findViewById(R.id.ad_title)).getText().toString());
		// Releasing the latch lets the queued server load run; a news row appearing shows its
		// reply has been applied.
		reply.countDown();
		waitFor(() -> list.findViewById(R.id.newsTitle) != null);
		// The two-picture ad must clear the cached ad's title, and tapping its first picture must
		// start nothing.
		assertEquals("", ((TextView) list.findViewById(R.id.ad_title)).getText().toString());
		list.findViewById(R.id.ad1).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
