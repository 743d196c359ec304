/*
 * Robolectric tests for the people section. They cover the grid of people in PeopleFragment, a
 * person's page with a paged news list, one news item with share and favourite, the career list,
 * and the failure paths. person() builds the extras a tap in the grid passes, so a person screen
 * can start without the grid. fragmentGrid hosts the fragment in a bare FragmentActivity.
 * PublicValue.TESTURL is static and shared by every test, so each swap to an unreachable address
 * is undone in a finally block.
 */
package com.garlevel.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.person.PeopleDetailActivity;
import com.garlevel.person.PeopleFragment;
import com.garlevel.person.PeopleJobActivity;
import com.garlevel.person.PeopleNews;
import com.garlevel.person.PeopleNewsDetail;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SqlHleper;
import com.garlevel.ydhb.MainFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends AppTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row at position i with no recycled view; positions count any header views of the
	 * list.
	 */
	static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The list's adapter is a HeaderViewListAdapter, so rows() counts only the wrapped data rows.
	 * row() still counts positions through the wrapper, and position 12 is the twelfth data row
	 * because one header comes first.
	 */
	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The person's extras as a tap in the people grid passes them. */
	static Intent person(Class<?> screen) {
		// The class name is given with the app's package so the intent names the screen
		// explicitly, as the grid's own intent does.
		return new Intent().setClassName("com.caldemex.tiennews.hebei", screen.getName()).putExtra("id", 1)
				.putExtra("name", "张建国").putExtra("sex", "男").putExtra("joinParty", "1990年7月")
				.putExtra("joinWork", "1988年8月").putExtra("degree", "研究生").putExtra("school", "河北大学")
				.putExtra("pic", "/rsgl/people1.png");
	}

	static AdapterView<?> fragmentGrid() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commit() runs later, so the caller waits until the grid appears before using it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PeopleFragment()).commit();
		waitFor(() -> host.findViewById(R.id.people_grid) != null);
		return (AdapterView<?>) host.findViewById(R.id.people_grid);
	}

	/**
	 * From the main screen's 人事 tab: the grid shows names, titles and pictures, and a tap opens
	 * the detail with that person's extras.
	 */
	@Test
	public void peopleTabGridShowsPicturesAndNamesAndOpensAPerson() {
		MainFragment main = startApp().get();
		AdapterView<?> left = (AdapterView<?>) main.findViewById(R.id.left_menu_grid);
		left.performItemClick(null, 1, 1); // 人事
		waitFor(() -> main.findViewById(R.id.people_grid) != null);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.people_grid);
		// Both counts must reach 3: the adapter must hold the people, and the grid must have laid
		// out its children before getChildAt(1) is read.
		waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
		assertEquals("李秀梅", text(grid.getChildAt(1), R.id.people_name));
		assertEquals("副市长", text(grid.getChildAt(1), R.id.people_des));
		// A square crop keeps the shorter side, so a 120x90 picture becomes 90 wide.
		ImageView head = (ImageView) grid.getChildAt(1).findViewById(R.id.imageButton);
		// the server's 120x90 picture, cropped square
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 90);

		// Position 1 is the second person, so the extras carry id 2, sex 女 and that person's
		// picture path.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PeopleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("id", 0));
		assertEquals("女", next.getStringExtra("sex"));
		assertEquals("/rsgl/people2.png", next.getStringExtra("pic"));
	}

	/**
	 * Person 1's news list: one extra page, the end of the list, and a single item that is opened,
	 * shared and saved.
	 */
	@Test
	public void personPageNewsLoadMoreAndOneNewsShareAndFavourite() {
		PeopleDetailActivity page = Robolectric.buildActivity(PeopleDetailActivity.class, person(PeopleDetailActivity.class)).setup().get();
		// The detail line is joinParty + "加入中国共产党", joinWork + "参加工作", degree and school, joined
		// by commas.
		assertEquals("1990年7月加入中国共产党,1988年8月参加工作,研究生,河北大学", text(page.getWindow().getDecorView(), R.id.detail));
		ListView news = (ListView) page.findViewById(R.id.people_detail_list);
		// Waiting for isEnabled as well as the count means the page's load has finished before the
		// footer is clicked.
		waitFor(() -> rows(news) == 10 && news.isEnabled());
		page.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer loads the next page. It adds two rows, 10 to 12; the next click finds nothing
		// and the count stays 12.
		waitFor(() -> rows(news) == 12 && news.isEnabled());
		assertEquals("张建国当选市长", text(row(news, 12), R.id.people_news_title));
		page.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(news));

		// Position 1 is the first data row after the header, which opens news 112.
		news.performItemClick(null, 1, 0);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(112, open.getIntExtra("newsID", 0));
		// The detail is built from the very intent the list started, so the extras are the ones
		// the app passed.
		Activity detail = Robolectric.buildActivity(PeopleNewsDetail.class, open).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("张建国调研城市供暖工作", title.getText().toString());
		assertEquals("张建国到供热企业调研冬季供暖工作。", text(detail.getWindow().getDecorView(), R.id.content).trim());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.image_layout)).getChildCount());

		detail.findViewById(R.id.share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("张建国调研城市供暖工作"));
		detail.findViewById(R.id.collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		List<Object> favourites = new SqlHleper().getNewsList(detail, 1, 10);
		PeopleNews saved = (PeopleNews) favourites.get(0);
		assertEquals(112, saved.getId());
		// The favourite is stored as a PeopleNews with stype 6, which sets it apart from the
		// newspaper favourites read in PaperTest.
		assertEquals(6, saved.getStype());
	}

	@Test
	public void careerShowsStepsWithYearAndMonth() {
		PeopleJobActivity job = Robolectric.buildActivity(PeopleJobActivity.class, person(PeopleJobActivity.class)).setup().get();
		ListView steps = (ListView) job.findViewById(R.id.people_detail_list);
		// Four career steps. The month is padded to two digits, as in "08月", and the year is kept
		// apart from it.
		waitFor(() -> rows(steps) == 4);
		View second = row(steps, 2);
		assertEquals("市财政局科员", text(second, R.id.people_xw));
		assertEquals("1988年", text(second, R.id.year));
		assertEquals("08月", text(second, R.id.month));
		assertEquals("11月", text(row(steps, 3), R.id.month));
	}

	/**
	 * Error paths: a person with no news, an unknown news id, leaving the grid before an
	 * unreachable server answers, and an offline grid that keeps earlier people.
	 */
	@Test
	public void failuresAndEmptyReplies() {
		// a person without news
		Intent nobody = person(PeopleDetailActivity.class).putExtra("id", 3);
		// Person 3 has no news, so the first load itself ends in the no-more-data toast.
		Robolectric.buildActivity(PeopleDetailActivity.class, nobody).setup();
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

		// an unknown news item
		Intent unknown = new Intent().setClassName("com.caldemex.tiennews.hebei", PeopleNewsDetail.class.getName())
				.putExtra("newsID", 999);
		Activity detail = Robolectric.buildActivity(PeopleNewsDetail.class, unknown).setup().get();
		waitFor(() -> "获取新闻失败".equals(ShadowToast.getTextOfLatestToast()));
		// share and collect have nothing to act on
		detail.findViewById(R.id.share).performClick();
		detail.findViewById(R.id.collect).performClick();
		// With no news loaded, share starts no activity and collect saves nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertTrue(new SqlHleper().getNewsList(detail, 1, 10).isEmpty());

		// the grid left before an unreachable server answers: the error shows, nothing crashes
		String url = PublicValue.TESTURL;
		// Port 1 on localhost refuses connections, so the grid's request fails.
		PublicValue.TESTURL = "http://127.0.0.1:1/ydhb/";
		try {
			ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
			left.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PeopleFragment()).commit();
			// executePendingTransactions adds the fragment at once, so its request is started
			// before the host is destroyed on the next line.
			left.get().getSupportFragmentManager().executePendingTransactions();
			left.pause().stop().destroy();
			waitFor(() -> "数据请求错误".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			PublicValue.TESTURL = url;
		}

		// the grid keeps the last people it got when the server can't be reached
		AdapterView<?> grid = fragmentGrid();
		// The first grid loads the three people from the reachable server.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		PublicValue.TESTURL = "http://127.0.0.1:1/ydhb/";
		try {
			// With the server unreachable, a new grid still shows the three people from the
			// earlier load, 张建国 first.
			AdapterView<?> offline = fragmentGrid();
			waitFor(() -> offline.getAdapter().getCount() == 3);
			assertEquals("张建国", text(row(offline, 0), R.id.people_name));
		} finally {
			PublicValue.TESTURL = url;
		}
	}
}
