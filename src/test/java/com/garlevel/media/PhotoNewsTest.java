/*
 * Checks the photo news tab and its gallery against the stub server: paging and refreshing the
 * list, and opening a gallery whose pages carry numbered captions. It also covers the comment
 * count button and posting a comment that NewsArea then holds and the comment list shows. A
 * logged-out attempt to comment must lead to the login screen. Tabs are hosted and categories
 * filled through MediaTestBase, whose @Before clears the static user that signIn sets.
 */
package com.garlevel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.UI.XListView;
import com.garlevel.ydhb.Fragment.ImgNewsTab;
import com.garlevel.ydhb.detail.ImgNewsDetailActivity;
import com.garlevel.ydhb.detail.NewsCommentListActivity;
import com.garlevel.ydhb.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsArea;

public class PhotoNewsTest extends MediaTestBase {

	/**
	 * Counts data rows only: the list's adapter is a HeaderViewListAdapter, and its wrapped
	 * adapter leaves out headers and footers.
	 */
	static int rows(XListView l) {
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void photoListOpensGalleryWithCaptionsAndComments() {
		fillCategories();
		ImgNewsTab tab = host(new ImgNewsTab());
		final XListView list = (XListView) tab.getView().findViewById(R.id.newsListView);
		// The first page has 10 rows; clicking the footer loads 2 more, and a refresh brings the
		// list back to the first 10.
		waitFor(() -> rows(list) == 10);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list) == 12);
		tab.onRefresh(); // what the list calls when pulled down
		waitFor(() -> rows(list) == 10);
		assertTrue(texts(list).contains("滹沱河湿地图集"));

		// Clicking position 1 opens news 4101 in ImgNewsDetailActivity.
		list.performItemClick(null, 1, 0);
		Intent i = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(4101, i.getIntExtra("newsID", 0));
		ImgNewsDetailActivity d = Robolectric.buildActivity(ImgNewsDetailActivity.class, i).setup().get();
		final ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		// The pager gets its adapter once the gallery data arrives: three photos, each caption
		// shown after its page number over the total.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(texts(pager).contains("1/3|滹沱河湿地（1）：清晨"));
		pager.setCurrentItem(1);
		waitFor(() -> texts(pager).contains("2/3|滹沱河湿地（2）：正午"));

		// Before the new comment, the button reads 1跟帖 and opens the comment list of the same
		// news.
		Button count = (Button) d.findViewById(R.id.commentCount);
		assertEquals("1跟帖", count.getText().toString());
		count.performClick();
		Intent list2 = shadowOf(d).getNextStartedActivity();
		assertEquals(NewsCommentListActivity.class.getName(), list2.getComponent().getClassName());
		assertEquals(4101, list2.getIntExtra("newsID", 0));

		// Signed in as 小王, the posted text becomes the first comment NewsArea holds for 4101, and
		// a comment list built from the same intent shows it beside the nickname.
		signIn();
		writeComment(d, "光影很美");
		waitFor(() -> "跟帖成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("光影很美", NewsArea.comments(4101).get(0).get("content").getAsString());
		NewsCommentListActivity cl = Robolectric.buildActivity(NewsCommentListActivity.class, list2).setup().get();
		waitFor(() -> texts(cl.getWindow().getDecorView()).contains("小王|"));
		assertTrue(texts(cl.getWindow().getDecorView()).contains("光影很美|"));
	}

	@Test
	public void loggedOutCommentGoesToLogin() {
		Intent i = new Intent().putExtra("newsID", 4102);
		ImgNewsDetailActivity d = Robolectric.buildActivity(ImgNewsDetailActivity.class, i).setup().get();
		waitFor(() -> ((ViewPager) d.findViewById(R.id.pager)).getAdapter() != null);
		// The comment entry sits in the menu, so the menu is opened first.
		d.findViewById(R.id.menu).performClick();
		d.findViewById(R.id.writeComment).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the menu, taps 写跟帖, types the text and submits it. */
	static void writeComment(ImgNewsDetailActivity d, String text) {
		d.findViewById(R.id.menu).performClick();
		d.findViewById(R.id.writeComment).performClick();
		// The latest alert is the comment dialog, and its custom view is the EditText that takes
		// the text.
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText(text);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
