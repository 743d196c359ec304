/*
 * Robolectric tests that drive the saved-items screens against the app's own database: save seeds
 * rows through SqlHleper, the screens are built and shown, and each step polls with waitFor until
 * the asynchronous list load is visible before tapping. rows gives the data-row count of an
 * XListView, and tap and collect simulate user gestures, so assertions follow what a user sees.
 * The tests cover paging, opening an item, single and bulk deletion, and which detail screen each
 * item type opens.
 */
package com.garlevel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.UI.XListView;
import com.garlevel.domain.NewsPub;
import com.garlevel.media.MediaTestBase;
import com.garlevel.szb.ArticleDetailActivity;
import com.garlevel.tools.SqlHleper;
import com.garlevel.ydhb.CollectActivity;
import com.garlevel.ydhb.DeleteCollectActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.radio.RadioDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Saved items list with load more, open, and are deleted (some, then all). */
public class CollectTest extends AppTest {

	/**
	 * Ids run 1..n with titles 收藏1..收藏n and stype 0; the tests expect the highest id at the top of
	 * the list.
	 */
	static void save(int n) {
		Context c = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= n; i++) {
			NewsPub news = new NewsPub();
			news.setId(i);
			news.setTitle("收藏" + i);
			news.setStype(0);
			new SqlHleper().addCollect(news, c);
		}
	}

	static int rows(XListView list) {
		ListAdapter a = list.getAdapter();
		// The header and footer views are subtracted so only saved items count, e.g. 14 adapter
		// entries with one of each give 12; -1 before an adapter is set keeps a waitFor on 0 from
		// passing too early.
		return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void deleteSomeThenAll() {
		// nothing saved yet: the buttons have nothing to act on
		DeleteCollectActivity empty = Robolectric.buildActivity(DeleteCollectActivity.class).setup().get();
		// Waits for the toast the empty load shows, so the clicks below run on a finished, empty
		// list.
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		empty.findViewById(R.id.select_all).performClick();
		empty.findViewById(R.id.delete).performClick();
		save(12);
		DeleteCollectActivity a = Robolectric.buildActivity(DeleteCollectActivity.class).setup().visible().get();
		final XListView list = (XListView) a.findViewById(R.id.listView);
		// The first page holds 10 of the 12 rows; tapping the footer loads the remaining 2.
		waitFor(() -> rows(list) == 10);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list) == 12);
		// List position 0 is the header, so positions 1 and 2 select 收藏12 and 收藏11.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(2);
		a.findViewById(R.id.delete).performClick();
		assertEquals(10, rows(list));
		Context c = RuntimeEnvironment.getApplication();
		// With those two removed, the first database page of 10 starts at 收藏10.
		assertEquals("收藏10", ((NewsPub) new SqlHleper().getNewsList(c, 1, 10).get(0)).getTitle());
		a.findViewById(R.id.select_all).performClick();
		// Cancel drops the selection made just above, so the following delete removes nothing and
		// 10 rows remain.
		a.findViewById(R.id.cancel).performClick();
		a.findViewById(R.id.delete).performClick();
		assertEquals(10, rows(list));
		a.findViewById(R.id.select_all).performClick();
		a.findViewById(R.id.delete).performClick();
		assertEquals(0, rows(list));
		assertEquals(0, new SqlHleper().getNewsList(c, 1, 10).size());
	}

	@Test
	public void savedItemsListLoadMoreAndOpen() {
		save(12);
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().visible().get();
		a.onRefresh(); // pulled while the first load runs: the page is not shown twice
		final XListView list = (XListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(list) == 10);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list) == 12);
		// Subtracting the first visible position turns a list position into a child index of the
		// laid-out views.
		assertEquals("收藏12", ((TextView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.title)).getText().toString());
		Intent next = tap(a, list, 1);
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		// The extra carries the stored id of the tapped item, 12 here.
		assertEquals(12, next.getIntExtra("newsID", -1));
		// 删除 on the first row: the next item moves into that row, with its own 删除 button
		list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.delete).performClick();
		// Runs the pending main-thread work so the list is redrawn before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("收藏11", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		// Menu item 2 leads to the bulk-delete screen.
		shadowOf(a).clickMenuItem(2);
		assertEquals(DeleteCollectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void radioAndPaperItemsOpenTheirOwnScreens() {
		// as a device does, a start with no screen to go to fails
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		NewsPub focus = new NewsPub();
		focus.setId(9);
		focus.setStype(4); // an article of the focus-picture type, saved from its page
		new SqlHleper().addCollect(focus, RuntimeEnvironment.getApplication());
		MediaTestBase.bindRadioService();
		collect(RadioDetailActivity.class, 4301);
		collect(ArticleDetailActivity.class, 1301);
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().visible().get();
		final XListView list = (XListView) a.findViewById(R.id.listView);
		// Three rows: the focus-type item plus the two collected through their detail screens.
		waitFor(() -> rows(list) == 3);
		Intent paper = tap(a, list, 1);
		assertEquals(ArticleDetailActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals(1301, paper.getIntExtra("newsID", -1));
		assertEquals(RadioDetailActivity.class.getName(), tap(a, list, 2).getComponent().getClassName());
		// The focus-type row in position 3 starts no screen, so no intent is recorded.
		assertNull(tap(a, list, 3));
	}

	/** Opens the item's screen as its list does and taps 收藏 in its menu once the item is shown. */
	static void collect(Class<? extends Activity> screen, int newsID) {
		Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("newsID", newsID)).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.title);
		// The title fills in only once the item has loaded, and only then is 收藏 tapped.
		waitFor(() -> title.getText().length() > 0);
		a.findViewById(R.id.menu).performClick();
		a.findViewById(R.id.collect).performClick();
	}

	/** Taps the row at list position i (the header is 0) and returns the screen it started. */
	static Intent tap(CollectActivity a, XListView list, int i) {
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		// A down and up 1 pixel apart go through the row's real touch handling as a tap rather
		// than a scroll.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 6, 5, 0));
		// Returns null when the tap started no activity.
		return shadowOf(a).getNextStartedActivity();
	}
}
