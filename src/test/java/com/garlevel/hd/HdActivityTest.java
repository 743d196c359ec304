/*
 * Drives the activity (活动) list and detail screens against the stub server's ActivityArea data.
 * page opens the list, waits for its rows, taps one and starts the detail from the intent that tap
 * produced. It then waits until the detail has its vote topic. Tests that change ActivityArea data
 * restore it in finally blocks, because that data is static and shared with later tests.
 */
package com.garlevel.hd;

import static com.garlevel.hd.VoteTest.next;
import static com.garlevel.hd.VoteTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.huodong.HDActivity;
import com.garlevel.huodong.HDDetail;
import com.garlevel.huodong.HDJoinActivity;
import com.garlevel.tools.PublicValue;
import com.garlevel.ydhb.detail.VoteSubTopicActivity;
import com.garlevel.ydhb.user.LoginActivity;
import com.garlevel.ydhb.vote.VoteGridActivity;
import com.garlevel.ydhb.vote.VotetextActivity_bak;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ActivityArea;

public class HdActivityTest extends AppTest {

	static HDDetail page(int row) {
		HDActivity a = start(HDActivity.class, new Intent());
		final AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.listview);
		// The wait ends once the list shows more than three rows, meaning the stub data has
		// arrived.
		waitFor(() -> list.getAdapter().getCount() > 3);
		list.performItemClick(null, row, 0);
		final HDDetail d = start(HDDetail.class, next(a));
		// The detail loads its vote topic in the background; reading the private field through
		// reflection tells when that load is done.
		waitFor(() -> ReflectionHelpers.getField(d, "voteTopic") != null);
		return d;
	}

	/** The list, an activity's page, sign-up (login first) and its vote button opening its picture vote. */
	@Test
	public void listPageJoinAndVote() {
		// Starting logged out makes the first join tap go to login.
		PublicValue.USER = null;
		HDDetail d = page(1);
		assertEquals("城市摄影大赛", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("2026-12-01~2026-12-31", ((TextView) d.findViewById(R.id.time)).getText().toString());
		d.findViewById(R.id.joinBtn).performClick();
		assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
		// login sets PublicValue.USER directly, so on the same detail page the second tap goes
		// through to sign-up.
		VoteTest.login(51);
		d.findViewById(R.id.joinBtn).performClick();
		Intent join = next(d);
		assertEquals(HDJoinActivity.class.getName(), join.getComponent().getClassName());
		assertEquals(1, join.getIntExtra("hdId", 0));
		d.findViewById(R.id.voteBtn).performClick();
		Intent vote = next(d);
		assertEquals(VoteGridActivity.class.getName(), vote.getComponent().getClassName());
		// Activity 1's vote has one picture sub-topic, 21, so the vote button goes straight to the
		// grid vote with isHd set.
		assertEquals(21, vote.getIntExtra("votesubtopic_id", 0));
		assertEquals(1, vote.getIntExtra("isHd", 0));
	}

	/** An activity without sign-up whose vote has several sub-topics opens the sub-topic list. */
	@Test
	public void noSignUpAndSubTopicList() {
		HDDetail d = page(3);
		// Row 3's activity takes no sign-ups and has no time, so the join button is disabled and
		// the time line hidden.
		assertFalse(d.findViewById(R.id.joinBtn).isEnabled());
		assertEquals(View.GONE, d.findViewById(R.id.time).getVisibility());
		d.findViewById(R.id.voteBtn).performClick();
		Intent subs = next(d);
		assertEquals(VoteSubTopicActivity.class.getName(), subs.getComponent().getClassName());
		assertEquals(1, subs.getIntExtra("topic_id", 0));
	}

	/** A vote topic that comes without a view type: its one sub-topic opens on the text vote page. */
	@Test
	public void voteTopicWithoutViewType() {
		JsonObject topic = ActivityArea.topics.get(1).getAsJsonObject(); // activity 1's vote
		// remove returns the element so that finally can put it back.
		JsonElement viewType = topic.remove("view_type");
		try {
			HDDetail d = page(1);
			d.findViewById(R.id.voteBtn).performClick();
			Intent vote = next(d);
			assertEquals(VotetextActivity_bak.class.getName(), vote.getComponent().getClassName());
			assertEquals(21, vote.getIntExtra("votesubtopic_id", 0));
		} finally {
			topic.add("view_type", viewType);
		}
	}

	/** No activities on the server: the list says so. */
	@Test
	public void emptyList() {
		JsonArray seeded = ActivityArea.activities;
		// The field is swapped for an empty array, and the seeded one is restored afterwards.
		ActivityArea.activities = new JsonArray();
		try {
			start(HDActivity.class, new Intent());
			waitFor(() -> "无活动项目".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ActivityArea.activities = seeded;
		}
	}
}
