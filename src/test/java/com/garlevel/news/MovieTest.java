/*
 * Robolectric tests of the cinema page in the news tab and of the movie screen. The cinema page
 * keeps two child list fragments tagged f0 and f1, switched by a radio group. Each list's taps
 * open a movie screen or a review article. cinemaPage moves the pager away from page 4 and back,
 * so the page is rebuilt from its saved state before use. Further tests leave the screen while a
 * load is running, open an unknown movie, and recreate a movie screen.
 */
package com.garlevel.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.ydhb.Fragment.indexItem.MovieFragment;
import com.garlevel.ydhb.detail.MovieInfoActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The news tab's 影院 page with its two cinema lists, and a movie's page. */
public class MovieTest extends NewsTestBase {

	/**
	 * Returns null until the child fragment exists and has built its view, so callers can wait on
	 * it.
	 */
	static ListView shown(Fragment movies, String tag) {
		Fragment f = movies.getChildFragmentManager().findFragmentByTag(tag);
		View v = f == null ? null : f.getView();
		return v == null ? null : (ListView) v.findViewById(R.id.listView);
	}

	/** The 影院 page of the news tab, after 影院 → 要闻 → 影院 (the page is rebuilt from its saved state). */
	static Fragment cinemaPage(final FragmentActivity a) {
		ViewPager pager = IndexTest.newsTab(a);
		// Page 4, then 0, then 4 again: leaving page 4 drops its fragment, and coming back
		// rebuilds it from saved state.
		for (int page : new int[] { 4, 0, 4 }) {
			pager.setCurrentItem(page, false);
			shadowOf(a.getMainLooper()).idle();
		}
		return (Fragment) pager.getAdapter().instantiateItem(pager, 4);
	}

	@Test
	public void cinemaListsAndMoviePage() {
		final FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final Fragment movies = cinemaPage(a);
		assertTrue(movies instanceof MovieFragment);
		waitFor(() -> shown(movies, "f0") != null);
		waitRows(shown(movies, "f0"), 3);
		ListView info = shown(movies, "f0");
		// Row 1 of the first list opens the movie screen for 503.
		info.performItemClick(null, 1, 1);
		Intent movie = shadowOf(a).getNextStartedActivity();
		assertEquals(MovieInfoActivity.class.getName(), movie.getComponent().getClassName());
		assertEquals(503, movie.getIntExtra("newsID", 0));
		RadioGroup tabs = (RadioGroup) movies.getView().findViewById(R.id.movieInfoTab);
		// The second radio button switches the child fragment to f1, which loads the second list.
		tabs.getChildAt(1).performClick();
		waitFor(() -> shown(movies, "f1") != null);
		waitRows(shown(movies, "f1"), 2);
		shown(movies, "f1").performItemClick(null, 2, 2);
		Intent review = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(511, review.getIntExtra("newsID", 0));
		// the movie's page
		final MovieInfoActivity m = Robolectric.buildActivity(MovieInfoActivity.class, movie).setup().get();
		waitFor(() -> ((LinearLayout) m.findViewById(R.id.moviePics)).getChildCount() == 2);
		assertEquals("《熊出没》贺岁档", ((TextView) m.findViewById(com.viewpagerindicator.R.id.title)).getText().toString());
		assertEquals("影片介绍：《熊出没》贺岁档，各大影院均有排片。", ((TextView) m.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void screenLeftWhileMoreIsLoading() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		final Fragment movies = cinemaPage(c.get());
		waitFor(() -> shown(movies, "f0") != null);
		final ListView info = shown(movies, "f0");
		waitRows(info, 3);
		// Waiting for the list to be enabled ensures the first page's refresh is finished before
		// load more starts.
		waitFor(() -> info.isEnabled()); // the first page's refresh is done
		info.findViewById(R.id.xlistview_footer_content).performClick();
		c.pause().stop().destroy(); // left before the (empty) next page arrives
		final View loading = info.findViewById(R.id.xlistview_footer_progressbar);
		// Even with the activity destroyed, the late, empty reply must still hide the footer's
		// progress bar and show the no-more-data toast.
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownMovieAndRecreatedPage() {
		// An unknown ID must end in the data-failure toast.
		Robolectric.buildActivity(MovieInfoActivity.class, new Intent().putExtra("newsID", 9999)).setup();
		waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// a movie page recreated (e.g. turned) keeps its movie
		final MovieInfoActivity m = Robolectric.buildActivity(MovieInfoActivity.class, new Intent().putExtra("newsID", 501))
				.setup().recreate().get();
		waitFor(() -> "《长津湖》本周上映".equals(((TextView) m.findViewById(com.viewpagerindicator.R.id.title)).getText().toString()));
	}
}
