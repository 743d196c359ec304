/*
 * Robolectric tests for the newspaper screen PaperActivity and the article screen
 * ArticleDetailActivity, run against the test server's issues. openPaper clears the static issue
 * and catalogue date in SystemDataForApp, builds the activity and waits until its ViewPager holds
 * today's three pages. The tests then drive the page picker, the catalogue (目录) list and the
 * past-issue picker, send broadcasts, and check views, toasts, started intents and the favourites
 * database. Tests share that static state and the latest popup, dialog and toast, so each test
 * sets or clears what it relies on before acting.
 */
package com.garlevel.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.domain.NewsPub;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SqlHleper;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.szb.ArticleDetailActivity;
import com.garlevel.szb.PaperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaperTest extends AppTest {

	/**
	 * Set by openPaper; turnedPaperShowsOneViewAtATimeAndLeavesNoReceiver reassigns it to the
	 * recreated activity.
	 */
	PaperActivity activity;
	ViewPager pager;

	/**
	 * Both statics are cleared first, so a test never starts from an issue or catalogue date that
	 * an earlier test left in SystemDataForApp.
	 */
	void openPaper() {
		SystemDataForApp.PAPER = null;
		SystemDataForApp.PAPER_CATALOG_DATE = null;
		activity = Robolectric.buildActivity(PaperActivity.class).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Three is the page count of today's issue; later steps index pages 0 to 2 and depend on
		// the adapter being filled.
		waitFor(() -> pager.getAdapter().getCount() == 3);
	}

	/**
	 * The page picker and the past-issue picker both open as PopupWindows, so this returns
	 * whichever the last click opened.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Builds the cell at position i with no recycled view and reads its ban_num label. In the page
	 * picker that reads as "3版"; in the past-issue picker it reads as a date such as "2026-12-11".
	 */
	static String text(GridView grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ban_num)).getText().toString();
	}

	/**
	 * Today's issue: page picture, swiping, and jumping to a page through the page picker.
	 */
	@Test
	public void todaysPaperShowsPagesSwipesAndPicksAPage() {
		openPaper();
		// publishDate holds a date and then a time, as in "2026-12-13 06:00:00"; substring(0, 10)
		// keeps "2026-12-13".
		assertEquals("2026-12-13", SystemDataForApp.PAPER.getPublishDate().substring(0, 10));
		// the page picture from the paper server (120x90), not the 48x48 placeholder
		waitFor(() -> activity.findViewById(R.id.paper_page_pic) != null);
		ImageView page = (ImageView) activity.findViewById(R.id.paper_page_pic);
		waitFor(() -> page.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 120);
		TextView label = (TextView) activity.findViewById(R.id.num_ban);
		// Pager index 1 is the second page; the label pads it as "02版", while the picker cell for
		// the same page reads "2版".
		pager.setCurrentItem(1);
		waitFor(() -> label.getText().toString().equals("02版"));

		activity.findViewById(R.id.num).performClick();
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.num_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("3版", text(grid, 2));
		// Position 2 is the third cell. The pager must land on index 2 and the popup must close.
		grid.performItemClick(null, 2, 0);
		waitFor(() -> label.getText().toString().equals("03版"));
		assertEquals(2, pager.getCurrentItem());
		assertFalse(popup().isShowing());
	}

	/**
	 * The catalogue's eight rows mix page headings ("1版 :要闻" at 0, "2版 :时政" at 3) with article
	 * titles.
	 */
	@Test
	public void catalogueListsArticlesByPageAndOpensOne() {
		openPaper();
		activity.findViewById(R.id.mulu).performClick();
		// The list view exists only after 目录 is clicked, so the test waits for it before reading
		// the adapter.
		waitFor(() -> activity.findViewById(R.id.listView) != null);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals("1版 :要闻", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("全省冬季供暖全面启动", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		assertEquals("2版 :时政", ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());

		// Row 4 is the first article under the 2版 heading. Its intent carries newsID 1303, the
		// HTML article that htmlArticleLoadsItsPageAndUnknownArticleFails opens.
		list.performItemClick(null, 4, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1303, next.getIntExtra("newsID", 0));
	}

	/**
	 * Picking the older of two past issues swaps in its four pages and seven catalogue rows while
	 * the catalogue stays open.
	 */
	@Test
	public void pastIssueLoadsItsPagesAndCatalogue() {
		openPaper();
		activity.findViewById(R.id.mulu).performClick();
		waitFor(() -> activity.findViewById(R.id.listView) != null);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 8);

		activity.findViewById(R.id.privor).performClick();
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.num_gridview);
		// The past-issue grid is filled once its data arrives, hence the wait for both entries.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("2026-12-11", text(grid, 1));
		grid.performItemClick(null, 1, 0);
		waitFor(() -> pager.getAdapter().getCount() == 4);
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals("崇礼雪季开板", ((TextView) list.getAdapter().getView(5, null, list)).getText().toString());
		// the first issue stays the one the history is counted from
		assertEquals("2026-12-13", SystemDataForApp.PAPER.getPublishDate().substring(0, 10));
	}

	/**
	 * Recreating the activity with the catalogue open must leave exactly one view visible. Leaving
	 * the screen must unregister every broadcast receiver of the paper.
	 */
	@Test
	public void turnedPaperShowsOneViewAtATimeAndLeavesNoReceiver() {
		SystemDataForApp.PAPER = null;
		// The controller is kept so the same activity can be recreated and later paused, stopped
		// and destroyed.
		ActivityController<PaperActivity> c = Robolectric.buildActivity(PaperActivity.class).setup();
		waitFor(() -> ((ViewPager) c.get().findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
		c.get().findViewById(R.id.mulu).performClick();
		waitFor(() -> c.get().findViewById(R.id.listView) != null);
		// turned with the catalogue open: the paper starts again from its pages, and 目录 and the
		// page button each leave one view shown
		activity = c.recreate().get();
		waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
		assertEquals(1, shown(activity));
		activity.findViewById(R.id.mulu).performClick();
		waitFor(() -> activity.findViewById(R.id.listView) != null);
		assertEquals(1, shown(activity));
		activity.findViewById(R.id.num).performClick();
		// Runs the main-looper work posted by the page button before the visible views are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown(activity));
		assertTrue(activity.findViewById(R.id.viewpager).isShown());

		// left: none of the paper's receivers stays registered
		activity.findViewById(R.id.back).performClick();
		c.pause().stop().destroy();
		// hasReceiverForIntent matches receivers by action, so each of the four actions the paper
		// listens on is checked in turn.
		for (String action : new String[] { "text_action", "receiver_action", "privor_action", "catalog_action" }) {
			assertFalse(action, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
		}
	}

	/** The views shown in the paper's one container: the pages or the catalogue. */
	static int shown(PaperActivity a) {
		// A count of 1 means the pages or the catalogue is visible, but not both and not neither.
		ViewGroup box = (ViewGroup) a.findViewById(R.id.pager_layout);
		int n = 0;
		for (int i = 0; i < box.getChildCount(); i++) {
			n += box.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/**
	 * Article 1301 is a plain-text article with two pictures. The test changes the font, saves the
	 * article as a favourite and shares it, opening the menu before each action.
	 */
	@Test
	public void articleShowsTextPicturesFontFavouriteAndShare() {
		ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class,
				new Intent().putExtra("newsID", 1301)).setup().get();
		TextView title = (TextView) article.findViewById(R.id.title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("全省冬季供暖全面启动", title.getText().toString());
		assertEquals("作者：李明　　2026-12-13 06:00:00", ((TextView) article.findViewById(R.id.authorAndTime)).getText().toString());
		TextView content = (TextView) article.findViewById(R.id.content);
		assertTrue(content.getText().toString().startsWith("记者从省住建厅获悉"));
		assertEquals(2, ((LinearLayout) article.findViewById(R.id.image_layout)).getChildCount());

		article.findViewById(R.id.menu).performClick();
		article.findViewById(R.id.font).performClick();
		// The first entry of the font dialog chooses PublicValue.SUPERBIG.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// getTextSize returns pixels, so the expected value is the sp size times scaledDensity.
		// With scaledDensity 2, for example, it is twice SUPERBIG; 0.5 px of rounding is allowed.
		assertEquals(PublicValue.SUPERBIG * article.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.5);

		article.findViewById(R.id.menu).performClick();
		article.findViewById(R.id.collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Reads the saved favourite back from the database to check its id and title.
		NewsPub saved = (NewsPub) new SqlHleper().getNewsList(article, 1, 10).get(0);
		assertEquals(1301, saved.getId());
		assertEquals("全省冬季供暖全面启动", saved.getTitle());

		article.findViewById(R.id.menu).performClick();
		article.findViewById(R.id.share).performClick();
		// The share text is wrapped in an ACTION_CHOOSER intent; the inner intent's EXTRA_TEXT
		// must start with the title.
		Intent share = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("全省冬季供暖全面启动"));
		assertEquals(View.GONE, article.findViewById(R.id.menuLayout).getVisibility());
	}

	/**
	 * Article 1303 is shown as HTML in the WebView with the plain text view hidden. The unknown id
	 * 9999 ends in a failure toast.
	 */
	@Test
	public void htmlArticleLoadsItsPageAndUnknownArticleFails() {
		ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class,
				new Intent().putExtra("newsID", 1303)).setup().get();
		WebView web = (WebView) article.findViewById(R.id.web_content);
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		// The page is loaded through loadDataWithBaseURL, so the check is made on the data string
		// the shadow recorded.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("冬季安全生产"));
		assertEquals(View.GONE, article.findViewById(R.id.content).getVisibility());

		ArticleDetailActivity unknown = Robolectric.buildActivity(ArticleDetailActivity.class,
				new Intent().putExtra("newsID", 9999)).setup().get();
		waitFor(() -> "获取新闻失败".equals(ShadowToast.getTextOfLatestToast()));
		// share and collect have nothing to act on
		unknown.findViewById(R.id.menu).performClick();
		// With no article loaded, share must start no activity and collect must leave the
		// favourites empty.
		unknown.findViewById(R.id.share).performClick();
		unknown.findViewById(R.id.collect).performClick();
		assertNull(shadowOf(unknown).getNextStartedActivity());
		assertTrue(new SqlHleper().getNewsList(unknown, 1, 10).isEmpty());
	}

	/**
	 * Error paths of the paper screen: a date with no issue, a catalogue that fails, a first issue
	 * with nothing before it, and no first issue at all.
	 */
	@Test
	public void refusals() {
		openPaper();
		// a date with no issue yet: the pages come back empty, the catalogue fails and closes its dialog
		Intent privor = new Intent("privor_action").putExtra("date", "2026-12-20");
		// privor_action with a date extra asks for that day's issue. 2026-12-20 has none, so the
		// toast appears and the pager keeps its three pages.
		activity.sendBroadcast(privor);
		waitFor(() -> "报纸数据还没有过来，稍后再来".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, pager.getAdapter().getCount());

		// The catalogue date is pointed at the same date with no issue, so 目录 fails. Its loading
		// dialog must then be closed.
		SystemDataForApp.PAPER_CATALOG_DATE = "2026-12-20";
		activity.findViewById(R.id.mulu).performClick();
		waitFor(() -> "网络请求错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// no earlier issue than the first one
		SystemDataForApp.PAPER = new com.google.gson.Gson().fromJson("{publishDate:'2026-12-11 06:00:00'}",
				com.garlevel.szb.Paper.class);
		// PAPER is a Paper parsed from lenient single-quoted JSON with only publishDate set. That
		// date, 2026-12-11, is the second date of the past-issue grid, and nothing earlier is
		// offered.
		activity.findViewById(R.id.privor).performClick();
		waitFor(() -> "无往期报纸".equals(ShadowToast.getTextOfLatestToast()));

		// before the first issue loads there is nothing to go back from
		SystemDataForApp.PAPER = null;
		// With PAPER null the refusal is immediate, so the toast is read without waiting, and the
		// pages already shown stay in the pager.
		activity.findViewById(R.id.privor).performClick();
		assertEquals("无往期数据", ShadowToast.getTextOfLatestToast());
		assertTrue(pager.getAdapter().getCount() > 0);
	}
}
