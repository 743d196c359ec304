/*
 * Robolectric tests of an article's comment list: paging through the list, posting while logged
 * in, the login redirect while logged out, and refusing an empty post. open passes flag 1,
 * comments open. write drives the post dialog. The posting test uses story 105, which starts with
 * no comments, so the counts on other stories stay fixed for the other tests.
 */
package com.garlevel.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.ydhb.detail.NewsCommentListActivity;
import com.garlevel.ydhb.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.NewsArea;

/** An article's comments, load more, posting (logged in / out, empty). */
public class CommentTest extends NewsTestBase {

	/**
	 * Flag 1 opens the screen with comments allowed, so the write bar is usable.
	 */
	static NewsCommentListActivity open(int newsID) {
		Intent i = new Intent().putExtra("newsID", newsID).putExtra("flag", 1).putExtra("mediaid", 1);
		return Robolectric.buildActivity(NewsCommentListActivity.class, i).setup().get();
	}

	/**
	 * Each click on writeComment builds a new dialog; the latest one is filled and confirmed.
	 */
	static void write(NewsCommentListActivity a, String text) {
		a.findViewById(R.id.writeComment).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listLoadMoreAndPostShowsAfterRefresh() {
		NewsCommentListActivity a = open(101);
		ListView list = list(a, R.id.news_comment_list_view);
		// The first page holds 10 comments; the footer click loads the remaining 2, for 12.
		waitRows(list, 10);
		a.findViewById(R.id.xlistview_footer_content).performClick();
		waitRows(list, 12);
		assertEquals("说得好，支持！", text(list, 12));
		// posting (on an article without comments, so the other tests keep their counts)
		NewsCommentListActivity b = open(105);
		ListView other = list(b, R.id.news_comment_list_view);
		// Story 105 has no comments, so the first load ends with the no-more-data toast; waiting
		// for it keeps the load from overlapping the post.
		toast("没有更多数据了");
		logIn();
		write(b, "供暖来得及时");
		toast("跟帖成功");
		// The new comment shows only after a pull-to-refresh reloads the list from the server.
		pull(other);
		waitRows(other, 1);
		assertEquals("供暖来得及时", text(other, 1));
		// The poster's name is the nickname that logIn set.
		assertEquals("河北读者", ((TextView) rowView(other, 1).findViewById(R.id.commentPreson)).getText().toString());
	}

	@Test
	public void loggedOutGoesToLoginAndEmptyCommentIsRefused() {
		NewsCommentListActivity a = open(102);
		waitRows(list(a, R.id.news_comment_list_view), 2);
		a.findViewById(R.id.sendCommentButton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		logIn();
		write(a, "");
		// An empty post is rejected with the failure toast, and the server store still holds its 2
		// comments.
		toast("跟帖失败");
		assertEquals(2, NewsArea.comments(102).size());
	}

	static android.view.View rowView(ListView list, int position) {
		// Positions are 1-based like the list's own, so 1 is subtracted for the wrapped adapter. A
		// null convertView builds a fresh row view.
		return rows(list).getView(position - 1, null, list);
	}

	static String text(ListView list, int position) {
		return ((TextView) rowView(list, position).findViewById(R.id.commentContent)).getText().toString();
	}
}
