/*
 * Robolectric tests of DiscountInfoActivity: discount 2 shows its title and two pictures and keeps
 * two after the screen is left and resumed, and an unknown discount id ends in a failure toast.
 */
package com.garlevel.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.ydhb.consume.DiscountInfoActivity;
import com.caldemex.tiennews.hebei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DiscountTest extends ShopTestBase {

	@Test
	public void discountPageShowsItsPicturesOnceAfterReturning() {
		ActivityController<DiscountInfoActivity> c = Robolectric.buildActivity(DiscountInfoActivity.class,
				new Intent().putExtra("id", 2)).setup();
		final TextView title = (TextView) c.get().findViewById(R.id.title);
		final LinearLayout images = (LinearLayout) c.get().findViewById(R.id.images);
		waitFor(() -> images.getChildCount() == 2);
		assertEquals("新华书店满百减二十", title.getText().toString());
		// Leaving and returning runs the load again through restart, start and resume.
		c.pause().stop().restart().start().resume();
		// The title is cleared so the wait below ends only when the reload has written it again.
		title.setText("");
		waitFor(() -> title.length() > 0);
		// Still two pictures after the reload, not four, so the earlier ones are not kept
		// alongside the new ones.
		assertEquals(2, images.getChildCount());
	}

	@Test
	public void unknownDiscountFails() {
		Robolectric.buildActivity(DiscountInfoActivity.class, new Intent().putExtra("id", 99)).setup();
		waitToast("获取数据失败");
	}
}
