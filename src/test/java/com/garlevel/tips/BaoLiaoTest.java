/*
 * Exercises the tips screens against the TipsArea stub: paging, refresh and search of the list, a
 * tip's detail and its full comment list, and posting comments. Each screen is built with
 * Robolectric, and the test waits until asynchronous loads show text or rows. It then checks what
 * is drawn, the toasts, and the intents started, and reads posted comments straight back from the
 * stub's tip list. refusals covers the cases without a login, with an unknown tip id, and with an
 * empty comment.
 */
package com.garlevel.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.tsbl.BaoLiaoActivity;
import com.garlevel.tsbl.BaoLiaoCommentActivity;
import com.garlevel.tsbl.BaoLiaoDetialActivity;
import com.garlevel.ydhb.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.TipsArea;

/** The tips list, search, a tip's detail, its comments and posting a comment. */
public class BaoLiaoTest extends TipsTestBase {

	@Test
	public void listLoadsMoreRefreshesSearchesAndOpensDetail() {
		final BaoLiaoActivity a = Robolectric.buildActivity(BaoLiaoActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.baoliao_list);
		// The first page holds seven rows.
		waitFor(() -> rows(list) == 7);
		assertEquals(TipsArea.tips.get(0).title, row(list, 0, R.id.baoliao_title));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer click loads the next page. The total is capped at 14 because the stub may
		// hold fewer than two full pages.
		waitFor(() -> rows(list) == Math.min(14, TipsArea.tips.size()));
		// Row 7 is the first row of the second page, so it matches stub index 7.
		assertEquals(TipsArea.tips.get(7).title, row(list, 7, R.id.baoliao_title));
		// A refresh replaces the paged rows with the first page only.
		a.onRefresh();
		waitFor(() -> rows(list) == 7);

		((EditText) a.findViewById(R.id.key_edit)).setText("路灯");
		a.findViewById(R.id.key_search).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("公园路灯不亮", row(list, 0, R.id.baoliao_title));
		assertEquals("未采用", row(list, 0, R.id.baoliao_flag));
		// Position 1 is the first row, because the header sits at 0.
		list.performItemClick(list, 1, 0);
		Intent detail = next(a);
		assertEquals(BaoLiaoDetialActivity.class.getName(), detail.getComponent().getClassName());
		// The detail gets the tip id and its date string through extras.
		assertEquals(109, detail.getIntExtra("newID", 0));
		assertEquals("2026/12/11", detail.getStringExtra("dateStr"));
	}

	@Test
	public void detailShowsPicturesFirstCommentsAndTheCommentList() {
		Intent in = new Intent().putExtra("newID", 110).putExtra("dateStr", "2026/12/12");
		final BaoLiaoDetialActivity a = Robolectric.buildActivity(BaoLiaoDetialActivity.class, in).setup().get();
		waitFor(() -> text(a, R.id.baoliao_title).length() > 0);
		assertEquals("人民路井盖缺失", text(a, R.id.baoliao_title));
		// The id is shown inside square brackets.
		assertEquals("[110]", text(a, R.id.baoliao_id));
		assertEquals("已采用", text(a, R.id.baoliao_flag));
		// The detail shows one image view for each picture and previews the first comments inline.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.image_layout)).getChildCount());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.commentList)).getChildCount());

		a.findViewById(R.id.moreComment).performClick();
		Intent more = next(a);
		assertEquals(110, more.getIntExtra("newsID", 0));
		BaoLiaoCommentActivity c = Robolectric.buildActivity(BaoLiaoCommentActivity.class, more).setup().get();
		final ListView list = (ListView) c.findViewById(R.id.news_comment_list_view);
		waitFor(() -> rows(list) >= 5);
		// The full list must show as many rows as the stub's first tip has comments, not only the
		// five waited for.
		assertEquals(TipsArea.tips.get(0).comments.size(), rows(list));
		assertEquals("司机老张", row(list, rows(list) - 1, R.id.commentPreson));
	}

	@Test
	public void loggedInUserPostsCommentsFromDetailAndCommentList() {
		login(21, "评论员");
		Intent in = new Intent().putExtra("newID", 108);
		final BaoLiaoDetialActivity a = Robolectric.buildActivity(BaoLiaoDetialActivity.class, in).setup().get();
		waitFor(() -> text(a, R.id.baoliao_title).length() > 0);
		// The button opens a comment dialog, which submitCommentDialog fills in and confirms.
		a.findViewById(R.id.sendCommentButton).performClick();
		submitCommentDialog("支持曝光");
		waitFor(() -> "跟帖成功".equals(toast()));
		// The stub puts the newest comment at index 0, and stores the user's nickname with it.
		assertEquals("支持曝光", comments(108).get(0).content);
		assertEquals("评论员", comments(108).get(0).username);

		BaoLiaoCommentActivity c = Robolectric.buildActivity(BaoLiaoCommentActivity.class,
				new Intent().putExtra("newsID", 108)).setup().get();
		c.findViewById(R.id.writeComment).performClick();
		submitCommentDialog("希望尽快解决");
		// The success toast from the first post is still the latest toast, so the size check is
		// what tells that the second post has landed.
		waitFor(() -> comments(108).size() == 2 && "跟帖成功".equals(toast()));
		assertEquals("希望尽快解决", comments(108).get(0).content);
	}

	@Test
	public void refusals() {
		// not logged in: writing a comment opens the login screen
		BaoLiaoDetialActivity a = Robolectric.buildActivity(BaoLiaoDetialActivity.class,
				new Intent().putExtra("newID", 999)).setup().get();
		// Tip 999 is not in the stub, so loading fails with a toast.
		waitFor(() -> "获取报料失败".equals(toast()));
		// the tip's comments still open, without the tip's flag
		a.findViewById(R.id.moreComment).performClick();
		assertEquals(999, next(a).getIntExtra("newsID", 0));
		a.findViewById(R.id.sendCommentButton).performClick();
		// No user is set, so sending a comment starts the login screen instead of a dialog.
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		// the tips buttons need a login too
		BaoLiaoActivity list = Robolectric.buildActivity(BaoLiaoActivity.class).setup().get();
		// The tips button also starts the login screen when no user is set.
		list.findViewById(R.id.yao_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next(list).getComponent().getClassName());
		// an empty comment is refused by the server
		login(21, "评论员");
		final BaoLiaoDetialActivity b = Robolectric.buildActivity(BaoLiaoDetialActivity.class,
				new Intent().putExtra("newID", 106)).setup().get();
		waitFor(() -> text(b, R.id.baoliao_title).length() > 0);
		b.findViewById(R.id.sendCommentButton).performClick();
		submitCommentDialog("");
		// The server refuses the empty text, and the stub keeps no comment.
		waitFor(() -> "跟帖失败".equals(toast()));
		assertTrue(comments(106).isEmpty());
	}

	/**
	 * Looks the tip up in the stub by id. It returns null if there is no such tip.
	 */
	static java.util.List<TipsArea.Comment> comments(int id) {
		for (TipsArea.Tip t : TipsArea.tips) {
			if (t.id == id) {
				return t.comments;
			}
		}
		return null;
	}
}
