/*
 * Robolectric tests of the special-topic screen: topic 150's list with a tap to an article, an
 * empty load more and the back button. Topic 160 holds a picture story whose tap opens nothing,
 * and an unknown topic leaves the list empty. Each test opens the screen with a topic ID and media
 * ID 1 and waits on the list before any tap.
 */
package com.garlevel.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.ydhb.Fragment.SpecialActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A special topic's list and its taps. */
public class SpecialTest extends NewsTestBase {

	static SpecialActivity open(int id) {
		return Robolectric.buildActivity(SpecialActivity.class, new Intent().putExtra("newsID", id).putExtra("mediaid", 1)).setup().get();
	}

	@Test
	public void topicListTapsLoadMoreAndBack() {
		SpecialActivity a = open(150);
		ListView list = list(a, R.id.special_listview);
		// Topic 150 has three stories; row titles are read through the index tests' helper.
		waitRows(list, 3);
		assertEquals("老旧小区供暖改造完成", IndexTest.title(list, 1));
		// Row 2 opens story 152 in the article screen.
		list.performItemClick(null, 2, 2);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(152, article.getIntExtra("newsID", 0));
		// Load more finds no further stories: the toast appears and the count stays at 3.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		toast("没有更多数据了");
		assertEquals(3, rows(list).getCount());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void pictureStoryInATopicOpensNothing() {
		// With activity checks on, a start with no matching screen fails as on a device; the
		// picture story must start nothing at all.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device, a start with no screen fails
		SpecialActivity a = open(160);
		ListView list = list(a, R.id.special_listview);
		waitRows(list, 1);
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unknownTopicShowsNothing() {
		final SpecialActivity a = open(9999);
		final ListView list = list(a, R.id.special_listview);
		// The list is re-enabled after the failed load, then must hold no rows.
		waitFor(() -> list.isEnabled());
		assertEquals(0, rows(list).getCount());
	}
}
