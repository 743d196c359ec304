package com.garlevel.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevel.server.OrderServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.consume.OrderActivity;
import com.garlevel.ydhb.consume.OrderDetailActivity;
import com.garlevel.ydhb.consume.OrderListActivity;
import com.garlevel.ydhb.consume.ShoppingCarActivity;
import com.caldemex.tiennews.hebei.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CartOrderTest extends ShopTestBase {

	@Test
	public void cartRemoveCheckoutOrderListDetailCancel() {
		login(7);
		Tools.executeHttpGet(PublicValue.BASEURL + "addCartItem.do?memberid=7&productid=2&producttype=2&quantity=2");
		Tools.executeHttpGet(PublicValue.BASEURL + "addCartItem.do?memberid=7&productid=4&producttype=2&quantity=1");

		final ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		final LinearLayout rows = (LinearLayout) car.findViewById(R.id.list);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("手工红糖", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
		((CheckBox) rows.getChildAt(1).findViewById(R.id.checkBox)).setChecked(true);
		assertEquals(View.VISIBLE, car.findViewById(R.id.shopping_car_bottom_layout).getVisibility());
		car.findViewById(R.id.delete).performClick();
		waitToast("删除成功");
		assertEquals(View.GONE, rows.getChildAt(1).getVisibility());

		((CheckBox) rows.getChildAt(0).findViewById(R.id.checkBox)).setChecked(true);
		assertEquals("总金额：25.0￥", ((TextView) car.findViewById(R.id.count)).getText().toString());
		car.findViewById(R.id.js).performClick();
		Intent order = waitStarted(car);
		assertEquals("2", order.getStringExtra("productids"));
		assertEquals("2", order.getStringExtra("quantitys"));

		OrderActivity confirm = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
		((EditText) confirm.findViewById(R.id.name)).setText("张三");
		((EditText) confirm.findViewById(R.id.mobile)).setText("13900000007");
		((EditText) confirm.findViewById(R.id.address)).setText("江龙市中山路1号");
		confirm.findViewById(R.id.submit).performClick();
		Intent detail = waitStarted(confirm);
		waitToast("订单提交成功");
		final OrderDetailActivity page = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
		final TextView state = (TextView) page.findViewById(R.id.state);
		waitFor(() -> "未支付".equals(state.getText().toString()));
		assertEquals("总金额：￥25.00", ((TextView) page.findViewById(R.id.price)).getText().toString());

		// the ordered item left the cart
		Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		waitToast("没有更多数据");

		final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("手工红糖", ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.findViewById(R.id.delete).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		waitFor(() -> new OrderServer().getOrderLis(0, 10, "7").isEmpty());
		Robolectric.buildActivity(OrderDetailActivity.class, detail).setup();
		waitToast("获取数据失败");
	}
}
