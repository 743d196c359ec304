/*
 * Robolectric tests of the article screen, opened for a story ID with media ID 1. They cover the
 * native layout, the web-page variants and closed comments, the menu actions (font size,
 * favourites, share, web version), the comment links, and an unknown ID. The helper loaded waits
 * for two separate asynchronous results: the WebView's initHtml call and the comment count
 * becoming visible. Assertions on either part are only reliable after both have arrived.
 */
package com.garlevel.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.domain.NewsPub;
import com.garlevel.tools.SqlHleper;
import com.garlevel.ydhb.detail.NewsCommentListActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The article with its menu (font size, favourites, share, web version), and its rules. */
public class ArticleTest extends NewsTestBase {

	/**
	 * Both extras are needed, because the screen is opened with a story ID and a media ID.
	 */
	static NewsDetailActivity open(int newsID) {
		Intent i = new Intent().putExtra("newsID", newsID).putExtra("mediaid", 1);
		return Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
	}

	static String text(NewsDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The last URL loaded into web_html turns into a javascript:initHtml( call only after the
	 * story data has been pushed to the page. The comment count becomes visible only when the
	 * comments load ends.
	 */
	static void loaded(final NewsDetailActivity a) {
		waitFor(() -> String.valueOf(shadowOf((WebView) a.findViewById(R.id.web_html)).getLastLoadedUrl())
				.startsWith("javascript:initHtml(") && a.findViewById(R.id.commentCount).getVisibility() == View.VISIBLE);
	}

	@Test
	public void articleShowsAndMenuWorks() {
		NewsDetailActivity a = open(101);
		loaded(a);
		// The title view's ID comes from the indicator library's R class, not the app's.
		assertEquals("省政府召开常务会议部署冬季供暖", text(a, com.viewpagerindicator.R.id.title));
		assertTrue(text(a, R.id.authorAndTime).startsWith("作者：张伟"));
		assertTrue(text(a, R.id.content).contains("记者在现场进行了采访"));
		// Two image views are expected in image_layout for this story.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.image_layout)).getChildCount());
		assertEquals("12跟帖", text(a, R.id.commentCount));
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.commentList)).getChildCount());
		String js = shadowOf((WebView) a.findViewById(R.id.web_html)).getLastLoadedUrl();
		// The script call must carry the story as JSON with id 101 and end with the trailing
		// argument 1.
		assertTrue(js.contains("\"id\":101") && js.endsWith(", 1)"));
		// font size: 超大
		a.findViewById(R.id.menu).performClick();
		a.findViewById(R.id.font).performClick();
		// Item 0 of the font dialog is the largest size.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Dividing the pixel size by scaledDensity turns it back into sp, so 22 sp is expected
		// whatever the test screen density.
		assertEquals(22f, ((TextView) a.findViewById(R.id.content)).getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01);
		// favourites
		a.findViewById(R.id.collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is checked in the local database, first row of page 1 with 10 per page,
		// not just through the toast.
		NewsPub saved = (NewsPub) new SqlHleper().getNewsList(a, 1, 10).get(0);
		assertEquals(101, saved.getId());
		// share and the web version
		a.findViewById(R.id.share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Share goes through a chooser; the wrapped intent's text ends with the story's page path.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("news/101.html"));
		a.findViewById(R.id.seeHtml).performClick();
		assertEquals("http://127.0.0.1:18089/ydhb/news/101.html", shadowOf(a).getNextStartedActivity().getDataString());
		// the comments
		a.findViewById(R.id.moreComment).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsCommentListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(101, list.getIntExtra("newsID", 0));
		a.findViewById(R.id.sendCommentButton).performClick();
		// The base class clears the user before each test, so sending a comment here must lead to
		// the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void htmlBodyHtmlAndClosedComments() {
		// These three stories each pick a different layout branch; each is waited for separately
		// before its views are checked.
		NewsDetailActivity web = open(102); // htmlbody: the web page replaces the native views
		loaded(web);
		assertEquals(View.GONE, web.findViewById(R.id.scrollView1).getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_html).getVisibility());
		NewsDetailActivity html = open(103); // html: shown in web_content instead of the text
		loaded(html);
		assertEquals(View.VISIBLE, html.findViewById(R.id.web_content).getVisibility());
		assertEquals(View.GONE, html.findViewById(R.id.content).getVisibility());
		assertEquals("2026-12-08 08:30", text(html, R.id.authorAndTime));
		NewsDetailActivity closed = open(104); // flag 0: no comment bar
		loaded(closed);
		assertEquals(View.GONE, closed.findViewById(R.id.writerComment).getVisibility());
	}

	@Test
	public void unknownArticle() {
		NewsDetailActivity a = open(9999);
		// An unknown ID yields two separate failure toasts; showedToast searches all toasts shown,
		// so their order does not matter.
		waitFor(() -> ShadowToast.showedToast("新闻获取失败") && ShadowToast.showedToast("获取新闻失败"));
		assertEquals("", text(a, com.viewpagerindicator.R.id.title));
	}
}
