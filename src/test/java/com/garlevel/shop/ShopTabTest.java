/*
 * Drives the consume tab end to end, from the right menu through its four-page pager, and checks
 * each page against the stub server's data. The helper page makes a pager page's fragment exist
 * and hands back its list, and find locates a view of a given type under any view. Each waitFor
 * covers loading that finishes after the call that starts it. Clicks are checked through the
 * intent the host activity records, and for discounts the started screen is then built from that
 * intent.
 */
package com.garlevel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevel.domain.GoodsPub;
import com.garlevel.server.GoodsServer;
import com.garlevel.ydhb.Fragment.ConsumeTab;
import com.garlevel.ydhb.consume.DiscountInfoActivity;
import com.garlevel.ydhb.consume.GoodsDetailActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopTabTest extends ShopTestBase {

	@Test
	public void fourPagesGoodsByCategoryAndADiscountsPage() {
		// The cast holds only if the menu item with this id opens a ConsumeTab.
		ConsumeTab tab = (ConsumeTab) tabFromRightMenu(R.id.consume_tab);
		FragmentActivity host = tab.getActivity();
		ViewPager pager = find(tab.getView(), ViewPager.class);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 1 is the second page, the goods page.
		assertEquals("全民商铺", pager.getAdapter().getPageTitle(1));

		ListView news = page(pager, 0);
		// Each list is an XListView, and its adapter count includes a header and a footer. So 2 +
		// 2 means two news items.
		waitFor(() -> news.getAdapter().getCount() == 2 + 2);
		// Position 0 is the header, so position 1 is the first news item.
		news.performItemClick(null, 1, 0);
		assertEquals(6002, shadowOf(host).getNextStartedActivity().getIntExtra("newsID", 0));

		// goods: the carousel of goods 0's pictures, then three goods a row (other tests may publish more)
		ListView goods = page(pager, 1);
		// The goods are fetched straight from the server so that the expected counts and names
		// follow whatever other tests have published.
		List<GoodsPub> all = new GoodsServer().getGoodsData(-1, 12);
		// The 2 covers the header and footer, the 1 covers the carousel row, and (n + 1) / 3
		// rounds up the rows of three needed for the other n - 1 goods. With 5 goods that is 2 + 1
		// + 6 / 3 = 5.
		waitFor(() -> goods.getAdapter().getCount() == 2 + 1 + (all.size() + 1) / 3);
		View carousel = goods.getAdapter().getView(1, null, goods);
		// The carousel has one dot in gallery_point_linear for each picture of goods 0.
		assertEquals(all.get(0).getImages().size(), ((LinearLayout) carousel.findViewById(R.id.gallery_point_linear)).getChildCount());
		View row = goods.getAdapter().getView(2, null, goods);
		// Goods 0 fills the carousel, so the first row begins with goods 1.
		assertEquals(all.get(1).getGoodsname(), ((TextView) row.findViewById(R.id.goods_name1)).getText().toString());
		row.findViewById(R.id.goods_image1).performClick();
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(all.get(1).getId(), detail.getIntExtra("gid", 0));
		// the last row (5 goods seeded, 6 with one published: one or two goods) in that full row's recycled view
		View last = goods.getAdapter().getView(goods.getAdapter().getCount() - 2, row, goods);
		assertEquals(View.INVISIBLE, last.findViewById(R.id.goods3).getVisibility());

		ListView enterprise = page(pager, 2);
		waitFor(() -> enterprise.getAdapter().getCount() == 2 + 2);
		ListView discounts = page(pager, 3);
		// Discounts have three items, plus the header and footer.
		waitFor(() -> discounts.getAdapter().getCount() == 3 + 2);
		// Position 2 is the second discount item, once the header is skipped.
		discounts.performItemClick(null, 2, 0);
		Intent info = shadowOf(host).getNextStartedActivity();
		assertEquals(DiscountInfoActivity.class.getName(), info.getComponent().getClassName());
		DiscountInfoActivity page = Robolectric.buildActivity(DiscountInfoActivity.class, info).setup().get();
		final TextView title = (TextView) page.findViewById(R.id.title);
		// The title loads after setup returns, so the test waits for text before comparing.
		waitFor(() -> title.length() > 0);
		assertEquals("新华书店满百减二十", title.getText().toString());
	}

	/**
	 * Runs the adapter's update cycle by hand, so the fragment for page i is created and added
	 * even though the pager has not been laid out.
	 */
	static ListView page(ViewPager pager, int i) {
		pager.setCurrentItem(i);
		pager.getAdapter().startUpdate(pager);
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
		pager.getAdapter().finishUpdate(pager);
		// This commits the pending fragment add, so getView is non-null when find runs.
		f.getFragmentManager().executePendingTransactions();
		assertTrue(f.isAdded());
		return find(f.getView(), ListView.class);
	}

	/**
	 * A depth-first search that checks v itself first, then each child in order. It returns the
	 * first view of the type, or null if there is none.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// The instanceof test is part of the loop condition, so a leaf view exits the loop at
		// once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
