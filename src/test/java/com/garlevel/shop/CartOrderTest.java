/*
 * Robolectric tests of the shopping flow from the goods page through cart and order to the order
 * list. Each screen's started intent feeds the next buildActivity call, so extras such as
 * productids, productTotalPrice and orderId travel exactly as the app sets them. submit fills the
 * order confirmation form and returns the intent it starts; ShopTestBase supplies login, opening
 * goods and waiting for toasts and started intents.
 */
package com.garlevel.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevel.server.OrderServer;
import com.garlevel.ydhb.consume.GoodsDetailActivity;
import com.garlevel.ydhb.consume.OrderActivity;
import com.garlevel.ydhb.consume.OrderDetailActivity;
import com.garlevel.ydhb.consume.OrderListActivity;
import com.garlevel.ydhb.consume.ShoppingCarActivity;
import com.caldemex.tiennews.hebei.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CartOrderTest extends ShopTestBase {

	/**
	 * Member 7: goods 2 goes to the cart twice and is bought once; goods 4 is added, deleted, and
	 * goods 2 is ordered alone.
	 */
	@Test
	public void addToCartRemoveOneAndOrderTheOther() {
		login(7);
		GoodsDetailActivity g = openGoods(2);
		// The first add raises the quantity to 2 before the goods go to the cart, hence "数量：2" in
		// the cart row.
		g.findViewById(R.id.add).performClick();
		g.findViewById(R.id.addToCat).performClick();
		waitToast("添加到购车成功");
		g.findViewById(R.id.add).performClick();
		g.findViewById(R.id.buy).performClick();
		assertEquals("38.4", waitStarted(g).getStringExtra("productTotalPrice")); // three at 12.8
		// Goods 4 goes to the cart with the default quantity, as the second row.
		openGoods(4).findViewById(R.id.addToCat).performClick();
		waitToast("添加到购车成功");

		final ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class, fromRightMenu(R.id.shopping_car))
				.setup().get();
		final LinearLayout rows = (LinearLayout) car.findViewById(R.id.list);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("数量：2", ((TextView) rows.getChildAt(0).findViewById(R.id.number)).getText().toString());
		((CheckBox) rows.getChildAt(1).findViewById(R.id.checkBox)).setChecked(true);
		// Deleting hides the checked row (GONE) rather than removing it, so the first row keeps
		// its index.
		car.findViewById(R.id.delete).performClick();
		waitToast("删除成功");
		assertEquals(View.GONE, rows.getChildAt(1).getVisibility());

		((CheckBox) car.findViewById(R.id.selectAll)).setChecked(true);
		// Only the visible row counts toward the total: 2 × 12.8 = 25.6.
		assertEquals("总金额：25.6￥", ((TextView) car.findViewById(R.id.count)).getText().toString());
		car.findViewById(R.id.js).performClick();
		Intent order = waitStarted(car);
		// productids lists only the goods left in the cart, goods 2.
		assertEquals("2", order.getStringExtra("productids"));
		assertEquals("25.6", order.getStringExtra("productTotalPrice"));
		Intent detail = submit(order, "张三");
		waitToast("订单提交成功");
		final OrderDetailActivity page = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
		final TextView state = (TextView) page.findViewById(R.id.state);
		waitFor(() -> "未支付".equals(state.getText().toString()));
		// The detail shows the same total with two decimals, 25.60.
		assertEquals("总金额：￥25.60", ((TextView) page.findViewById(R.id.price)).getText().toString());

		// After the order the cart holds no goods, so a fresh cart screen shows the no-more-data
		// toast.
		Robolectric.buildActivity(ShoppingCarActivity.class).setup();
		waitToast("没有更多数据");
	}

	/**
	 * Member 8 buys goods 1 directly, finds the order in the list, opens it and cancels it.
	 */
	@Test
	public void buyFromGoodsPageThenListAndCancel() {
		login(8);
		GoodsDetailActivity g = openGoods(1);
		g.findViewById(R.id.buy).performClick();
		Intent order = waitStarted(g);
		// One unit of goods 1 at the default quantity totals 30.0.
		assertEquals("30.0", order.getStringExtra("productTotalPrice"));
		final Intent detail = submit(order, "李四");

		final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, fromRightMenu(R.id.order_btn))
				.setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("江龙米酒", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// A down at x=10 and an up at x=12 make a tap on the row, which opens the detail of the
		// same orderId.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 10, 0));
		assertEquals(detail.getIntExtra("orderId", -1), waitStarted(list).getIntExtra("orderId", 0));
		// The row leaves the adapter at once; the server-side removal is awaited through
		// OrderServer for member "8".
		row.findViewById(R.id.delete).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		waitFor(() -> new OrderServer().getOrderLis(0, 10, "8").isEmpty());
		// Opening the cancelled order's detail now fails with a toast.
		Robolectric.buildActivity(OrderDetailActivity.class, detail).setup();
		waitToast("获取数据失败");
	}

	@Test
	public void orderWithoutAddressIsRefused() {
		login(9);
		// The order extras are built by hand, and only the name is filled in, so the address is
		// missing.
		Intent order = new Intent().putExtra("memberids", "9").putExtra("productids", "3").putExtra("producttypes", "2")
				.putExtra("quantitys", "1").putExtra("productTotalPrice", "45.0").putExtra("productWeightUnit", "件")
				.putExtra("productWeight", "0");
		OrderActivity confirm = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
		((EditText) confirm.findViewById(R.id.name)).setText("王五");
		confirm.findViewById(R.id.submit).performClick();
		waitToast("订单提交失败");
	}

	/**
	 * Fills name, mobile and address, submits, and returns the intent the confirmation starts,
	 * which OrderDetailActivity is then built from.
	 */
	static Intent submit(Intent order, String name) {
		OrderActivity confirm = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
		((EditText) confirm.findViewById(R.id.name)).setText(name);
		((EditText) confirm.findViewById(R.id.mobile)).setText("13900000007");
		((EditText) confirm.findViewById(R.id.address)).setText("江龙市中山路1号");
		confirm.findViewById(R.id.submit).performClick();
		return waitStarted(confirm);
	}
}
