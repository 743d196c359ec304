/*
 * Tests the vote screens against the stub server's ActivityArea data: browsing topics down to a
 * sub-topic, text and picture votes with their results, the lucky draw, and the paged vote.
 * Helpers log a member in by setting PublicValue.USER, start activities through Robolectric, and
 * take the next started intent once it appears. They also read vote counts straight from the stub
 * data, so each test can compare a count before and after voting. row and tick build option views
 * through the grid's adapter; tick hands in a view from another position to check that a recycled
 * row drops its old tick.
 */
package com.garlevel.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.domain.Member;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.ydhb.detail.VoteSubTopicActivity;
import com.garlevel.ydhb.detail.VoteSummaryDetailActivity;
import com.garlevel.ydhb.vote.LuckyActivity;
import com.garlevel.ydhb.vote.LuckyLogonActivity;
import com.garlevel.ydhb.vote.VoteGridActivity;
import com.garlevel.ydhb.vote.VoteMainActivity;
import com.garlevel.ydhb.vote.VotepieActivity;
import com.garlevel.ydhb.vote.VotetextActivity;
import com.garlevel.ydhb.vote.VotetextActivity_bak;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.ActivityArea;

public class VoteTest extends AppTest {

	static void login(int uid) {
		// Gson builds the Member from JSON; the mobile 13800000000 is what the join and draw
		// screens prefill.
		PublicValue.USER = new Gson().fromJson("{\"uid\":" + uid + ",\"nickname\":\"小王\",\"mobile\":\"13800000000\"}", Member.class);
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent next(final Activity a) {
		// peek leaves the intent in place, so the wait ends only once something has started; get
		// then consumes it. Robolectric hands back the most recent intent first.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(null, position, 0);
	}

	static View row(final Activity a, int position, int id) {
		// The grid's adapter is set only after the options load, so this wait guards against a
		// null adapter.
		waitFor(() -> ((GridView) a.findViewById(R.id.gridview)).getAdapter() != null);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// A null convertView makes the adapter build a fresh row view for the position.
		return grid.getAdapter().getView(position, null, grid).findViewById(id);
	}

	/** The tick the grid shows for position in a row view recycled from another position. */
	static Drawable tick(Activity a, int position, View recycled) {
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		return ((ImageView) grid.getAdapter().getView(position, recycled, grid).findViewById(R.id.isselected)).getDrawable();
	}

	static int count(int voteitemId) {
		for (com.google.gson.JsonElement s : ActivityArea.subtopics) {
			for (com.google.gson.JsonElement i : s.getAsJsonObject().getAsJsonArray("voteItems")) {
				if (i.getAsJsonObject().get("voteitem_id").getAsInt() == voteitemId) {
					// The stub keeps each option's vote count in its priority field; the -1 below
					// means the id was not found.
					return i.getAsJsonObject().get("priority").getAsInt();
				}
			}
		}
		return -1;
	}

	/** Topics list → a topic's sub-topics → a sub-topic's summary → its text vote screen. */
	@Test
	public void topicsSubTopicsSummary() {
		final VoteMainActivity main = start(VoteMainActivity.class, new Intent());
		final AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 3);
		// Row 1 leads to topic 1, and row 2 of the sub-topic list leads to sub-topic 12.
		clickRow(list, 1);
		Intent sub = next(main);
		assertEquals(VoteSubTopicActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals(1, sub.getIntExtra("topic_id", 0));

		final VoteSubTopicActivity subs = start(VoteSubTopicActivity.class, sub);
		final AdapterView<?> subList = (AdapterView<?>) subs.findViewById(R.id.listview);
		waitFor(() -> subList.getAdapter().getCount() > 3);
		clickRow(subList, 2);
		Intent summary = next(subs);
		assertEquals(12, summary.getIntExtra("votesubtopic_id", 0));

		VoteSummaryDetailActivity detail = start(VoteSummaryDetailActivity.class, summary);
		assertEquals("新城区的街道", ((TextView) detail.findViewById(R.id.detail)).getText().toString());
		// On the summary, the share button is what opens the vote screen.
		detail.findViewById(R.id.share).performClick();
		Intent vote = next(detail);
		assertEquals(VotetextActivity_bak.class.getName(), vote.getComponent().getClassName());
		assertEquals(2, vote.getIntExtra("subtopic_type", 0));
	}

	/** A text vote (at most 2 of 3; a third pick is refused), then the results show the new count. */
	@Test
	public void textVoteThenResults() {
		login(31);
		Intent in = new Intent().putExtra("votetopic_id", 1).putExtra("votesubtopic_id", 12).putExtra("subtopic_type", 2)
				.putExtra("title", "最美街道评选");
		VotetextActivity_bak a = start(VotetextActivity_bak.class, in);
		// Item 122 is the option at row 1, whose count the results page shows below.
		int before = count(122);
		View picked = row(a, 0, R.id.vote_choose_rl);
		picked.performClick();
		row(a, 1, R.id.vote_choose_rl).performClick();
		// The third pick goes over subtopic_type 2; the adapter signals the handler, which shows
		// the toast.
		row(a, 2, R.id.vote_choose_rl).performClick();
		waitFor(() -> "最多选择2个".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(tick(a, 2, picked)); // the ticked row's view reused for the refused option
		a.findViewById(R.id.bt).performClick();
		// After submit the screen always opens the results page, so next returns it.
		Intent result = next(a);
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, count(122));

		final VotepieActivity pie = start(VotepieActivity.class, result);
		View countView = row(pie, 1, R.id.count);
		assertEquals(String.valueOf(before + 1), ((TextView) countView).getText().toString());
		View ticked = row(pie, 0, R.id.isselected);
		ticked.performClick();
		// The parent of row 0's tick view is the whole row; reused for row 1, it must come back
		// without a tick.
		assertNull(tick(pie, 1, (View) ticked.getParent()));
		pie.findViewById(R.id.vote_detail).performClick(); // the sub-topic's description opens
		assertEquals("新城区的街道", next(pie).getStringExtra("detail"));

		// the same member votes the same sub-topic again: refused
		VotetextActivity_bak again = start(VotetextActivity_bak.class, in);
		// Member 31 already voted on sub-topic 12, so this pick of item 123 is refused and its
		// count stays 0.
		row(again, 2, R.id.vote_choose_rl).performClick();
		again.findViewById(R.id.bt).performClick();
		next(again);
		assertEquals("您已经投过票了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(123));
	}

	/** A picture vote with a lucky draw: the draw screen sends the phone and shows the reply. */
	@Test
	public void pictureVoteAndLuckyDraw() {
		login(32);
		Intent in = new Intent().putExtra("votetopic_id", 2).putExtra("votesubtopic_id", 21).putExtra("subtopic_type", 2)
				.putExtra("isHd", 1).putExtra("img_url", "hd/hd1.jpg");
		VoteGridActivity a = start(VoteGridActivity.class, in);
		// Submitting before any option is picked is refused.
		a.findViewById(R.id.bt).performClick();
		assertEquals("还没有选择投票项", ShadowToast.getTextOfLatestToast());
		int before = count(213);
		View pick = row(a, 2, R.id.isselected_1);
		// The grid row shows the option's current count in num_but before any vote.
		assertEquals(String.valueOf(before), ((TextView) ((View) pick.getParent()).findViewById(R.id.num_but)).getText().toString());
		pick.performClick();
		a.findViewById(R.id.bt).performClick();
		// The draw page was started after the results page, and next yields the latest first, so
		// the lucky intent comes out first.
		Intent lucky = next(a);
		// The draw id arrives as a string extra under luciyid.
		assertEquals("1", lucky.getStringExtra("luciyid"));
		assertEquals(VotepieActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals(before + 1, count(213));

		LuckyLogonActivity logon = start(LuckyLogonActivity.class, lucky);
		TextView phone = (TextView) logon.findViewById(R.id.edit);
		// The phone field is prefilled with the logged-in member's mobile.
		assertEquals("13800000000", phone.getText().toString());
		// Five digits fail the phone check and give a toast.
		phone.setText("12345");
		logon.findViewById(R.id.confirm).performClick();
		assertEquals("请填写合法手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000001");
		logon.findViewById(R.id.confirm).performClick();
		Intent reply = next(logon);
		assertTrue(reply.getStringExtra("lucky"), reply.getStringExtra("lucky").startsWith("恭喜您抽中"));
		LuckyActivity shown = start(LuckyActivity.class, reply);
		assertEquals(reply.getStringExtra("lucky"), ((TextView) shown.findViewById(R.id.lucky)).getText().toString());

		// a second draw by the same member is refused by the server
		LuckyLogonActivity second = start(LuckyLogonActivity.class, lucky);
		// Member 32 tries again with the prefilled phone, and the server's reply is a refusal
		// text.
		second.findViewById(R.id.confirm).performClick();
		assertEquals("您已参加过本次抽奖", next(second).getStringExtra("lucky"));
	}

	/** The summary's arrow fetches the sub-topic's items for the pager; submit refuses without a pick, then votes. */
	@Test
	public void summaryArrowOpensThePagerThatVotes() {
		login(33);
		SystemDataForApp.voteItems = null; // as at a fresh start
		SystemDataForApp.vote_map.clear(); // picks other tests left
		Intent summary = new Intent().putExtra("votetopic_id", 1).putExtra("votesubtopic_id", 12).putExtra("subtopic_type", 2)
				.putExtra("title", "最美街道评选").putExtra("detail", "新城区的街道");
		VoteSummaryDetailActivity detail = start(VoteSummaryDetailActivity.class, summary);
		// The t1_next arrow fetches the items and opens the paged text vote, with one page for the
		// one sub-topic.
		detail.findViewById(R.id.t1_next).performClick();
		Intent pager = next(detail);
		assertEquals(VotetextActivity.class.getName(), pager.getComponent().getClassName());
		final VotetextActivity a = start(VotetextActivity.class, pager);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager_vote)).getAdapter().getCount());
		// Submitting with no pick names the first unanswered question.
		a.findViewById(R.id.subitm_data).performClick();
		assertEquals("第1题还没有投票", ShadowToast.getTextOfLatestToast());
		int before = count(123);
		// Row 2 is item 123, whose count is checked after the vote.
		View ticked = row(a, 2, R.id.isselected);
		ticked.performClick();
		assertNull(tick(a, 0, (View) ticked.getParent()));
		a.findViewById(R.id.subitm_data).performClick();
		// The paged screen closes itself after a successful vote.
		waitFor(() -> a.isFinishing());
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, count(123));
	}
}
