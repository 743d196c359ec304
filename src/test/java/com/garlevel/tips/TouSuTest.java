/*
 * Exercises the complaint screens against the TipsArea stub: the list with paging and search, a
 * complaint's detail, department replies and comments, posting a complaint with a picture, and the
 * refusals. Picture picking and form filling reuse the YaoBaoLiaoTest helpers. The last test seeds
 * its own complaints into the stub, then checks paging and a search run while a row is touched.
 */
package com.garlevel.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.tsbl.BaoLiaoCommentActivity;
import com.garlevel.tsbl.MyTouSuActivity;
import com.garlevel.tsbl.TouSuActivity;
import com.garlevel.tsbl.TouSuDetailActivity;
import com.garlevel.tsbl.YaoTouSuActivity;
import com.garlevel.ydhb.user.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.TipsArea;

/** The complaints list, search, a complaint's detail and comments, and posting a complaint. */
public class TouSuTest extends TipsTestBase {

	@Test
	public void listLoadsMoreSearchesAndOpensDetail() {
		TouSuActivity a = Robolectric.buildActivity(TouSuActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.baoliao_list);
		// The first page holds seven rows. The heading label shows which list this activity
		// serves.
		waitFor(() -> rows(list) == 7);
		assertEquals("投诉社区", text(a, R.id.editText1));
		// The id column shows the complaint's num inside brackets.
		assertEquals("[" + TipsArea.complaints.get(0).num + "]", row(list, 0, R.id.baoliao_id));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The total is capped at 14 because the stub may hold fewer than two full pages.
		waitFor(() -> rows(list) == Math.min(14, TipsArea.complaints.size()));

		((EditText) a.findViewById(R.id.key_edit)).setText("暖气");
		a.findViewById(R.id.key_search).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("暖气不热", row(list, 0, R.id.baoliao_title));
		// The row shows the complaint's type in brackets next to its title.
		assertEquals("[供暖]", row(list, 0, R.id.type));
		assertEquals("已处理", row(list, 0, R.id.baoliao_flag));
		// Position 1 is the first row, after the header.
		list.performItemClick(list, 1, 0);
		Intent detail = next(a);
		assertEquals(TouSuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2003, detail.getIntExtra("newID", 0));
		// The type travels to the detail as a string extra, beside the id.
		assertEquals("供暖", detail.getStringExtra("type"));
	}

	@Test
	public void detailShowsEachPictureAndTheDepartmentsReplies() {
		// The type comes only from this extra, and the detail shows it in brackets.
		Intent in = new Intent().putExtra("newID", 2008).putExtra("type", "城建");
		final TouSuDetailActivity a = Robolectric.buildActivity(TouSuDetailActivity.class, in).setup().get();
		waitFor(() -> text(a, R.id.baoliao_title).length() > 0);
		assertEquals("道路施工不设围挡", text(a, R.id.baoliao_title));
		assertEquals("[2008]", text(a, R.id.baoliao_id));
		assertEquals("[城建]", text(a, R.id.type));
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.image_layout)).getChildCount());
		LinearLayout replies = (LinearLayout) a.findViewById(R.id.commentList);
		// Each department reply is one child view, and it names the department as the comment
		// author.
		assertEquals(2, replies.getChildCount());
		assertEquals("市住建局", ((TextView) replies.getChildAt(0).findViewById(R.id.commentPreson)).getText());
		// 更多: the complaint's comments
		a.findViewById(R.id.moreComment).performClick();
		// The comment screen is built from the intent the 更多 click recorded.
		BaoLiaoCommentActivity c = Robolectric.buildActivity(BaoLiaoCommentActivity.class, next(a)).setup().get();
		final ListView list = (ListView) c.findViewById(R.id.news_comment_list_view);
		waitFor(() -> rows(list) == 2);
		assertEquals("围挡装好了，灰尘少多了", row(list, 0, R.id.commentContent));
	}

	@Test
	public void postsComplaintWithPictureAndSeesItInMyComplaints() {
		login(41, "投诉人");
		YaoTouSuActivity a = Robolectric.buildActivity(YaoTouSuActivity.class).setup().get();
		assertEquals("我要投诉", text(a, R.id.textView));
		// Picks one picture from the gallery before the form is filled.
		YaoBaoLiaoTest.pick(a, AlertDialog.BUTTON_NEGATIVE, Intent.ACTION_GET_CONTENT);
		// The count is read right before submitting, so only the new complaint is counted.
		final int before = TipsArea.complaints.size();
		YaoBaoLiaoTest.fill(a, "小区电梯停运");
		waitFor(() -> TipsArea.complaints.size() == before + 1 && "成功提交".equals(toast()));
		// The stub keeps pictures as one comma-separated string, with the newest complaint at
		// index 0. One picture gives one part.
		assertEquals(1, TipsArea.complaints.get(0).pic.split(",").length);

		MyTouSuActivity my = Robolectric.buildActivity(MyTouSuActivity.class).setup().get();
		final ListView mine = (ListView) my.findViewById(R.id.baoliao_list);
		// The user's own list holds only the complaint just posted by user 41.
		waitFor(() -> rows(mine) == 1);
		assertEquals("我的投诉", text(my, R.id.editText1));
		assertEquals("小区电梯停运", row(mine, 0, R.id.baoliao_title));
	}

	@Test
	public void refusalsAndFailures() {
		// the complaint form names the complaint, not a tip, when the title is empty
		login(41, "投诉人");
		YaoTouSuActivity form = Robolectric.buildActivity(YaoTouSuActivity.class).setup().get();
		int before = TipsArea.complaints.size();
		// The empty title is refused at once with no request, so the toast is checked without
		// waiting.
		YaoBaoLiaoTest.fill(form, "");
		assertEquals("请输入投诉标题", toast());
		assertEquals(before, TipsArea.complaints.size());
		// an unknown complaint
		Robolectric.buildActivity(TouSuDetailActivity.class, new Intent().putExtra("newID", 1)).setup();
		waitFor(() -> "获取投诉失败".equals(toast()));
		// 我要投诉 without a login opens the login screen and keeps the square tab
		logout();
		TouSuActivity a = Robolectric.buildActivity(TouSuActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.tabs_rg);
		((RadioButton) tabs.getChildAt(0)).setChecked(true);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		// The check reverts to the square tab, which is videoNewsTabe.
		assertTrue(((RadioButton) a.findViewById(R.id.videoNewsTabe)).isChecked());
	}

	@Test
	public void myComplaintsLoadMoreRepeatsNoRowAndATouchDuringASearchKeepsTheList() {
		// Nine complaints for user 51, numbered 3000 to 3008 and titled 第0条 to 第8条, so one full
		// page of seven leaves two for the next page.
		for (int i = 0; i < 9; i++) {
			TipsArea.Complaint c = new TipsArea.Complaint();
			c.num = 3000 + i;
			c.userid = 51;
			c.title = "第" + i + "条";
			TipsArea.complaints.add(c);
		}
		login(51, "多诉人");
		MyTouSuActivity my = Robolectric.buildActivity(MyTouSuActivity.class).setup().get();
		final ListView mine = (ListView) my.findViewById(R.id.baoliao_list);
		waitFor(() -> rows(mine) == 7);
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(mine) > 7);
		// Exactly nine rows means the second page added only its two new rows and repeated none.
		assertEquals(9, rows(mine));
		assertEquals("第7条", row(mine, 7, R.id.baoliao_title));

		// a touch on a row while the search runs
		((EditText) my.findViewById(R.id.key_edit)).setText("第8条");
		my.findViewById(R.id.key_search).performClick();
		// The touch lands 5 pixels below the top of the third visible child, while the search
		// request is still out.
		mine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, mine.getChildAt(2).getTop() + 5, 0));
		// Advancing by the tap timeout lets the list's delayed press handling run before the
		// search result arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
		// The search result still replaces the list with the single match.
		waitFor(() -> rows(mine) == 1);
		assertEquals("第8条", row(mine, 0, R.id.baoliao_title));
	}
}
