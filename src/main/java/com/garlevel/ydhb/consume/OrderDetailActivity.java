/*
 * Shows one order. A background AsyncTask fetches it from OrderServer by the orderId extra, and
 * the result is written into text views once it returns. A failed or null fetch only shows a toast
 * and leaves the views as laid out.
 */
package com.garlevel.ydhb.consume;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.domain.Order;
import com.garlevel.domain.OrderItem;
import com.garlevel.server.OrderServer;
import com.caldemex.tiennews.hebei.R;

/**
 * 订单详情：商品、总金额、支付状态、下单时间和收货信息
 */
public class OrderDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra falls back to id 0, which is still sent to the server.
		new LoadData().execute(getIntent().getIntExtra("orderId", 0));
	}

	private class LoadData extends AsyncTask<Integer, Integer, Order> {
		@Override
		protected Order doInBackground(Integer... id) {
			try {
				// Any exception becomes null, so onPostExecute handles it like an absent order.
				return new OrderServer().getInfo(id[0]);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Order order) {
			if (order == null) {
				Toast.makeText(getApplicationContext(), R.string.getDataFial, Toast.LENGTH_SHORT).show();
				return;
			}
			// Each name is prefixed with 、 and the first character is then cut off. For items A
			// and B this builds 、A、B and displays A、B.
			String title = "";
			for (OrderItem one : order.getOrderItemSet()) {
				title += "、" + one.getProductName();
			}
			((TextView) findViewById(R.id.title)).setText("订单" + order.getId() + "：" + title.substring(1));
			((TextView) findViewById(R.id.price)).setText(String.format("总金额：￥%.2f", order.getProducttotalprice()));
			((TextView) findViewById(R.id.state)).setText(order.getPaymentstatus() == 0 ? "未支付" : "已支付");
			((TextView) findViewById(R.id.createTime)).setText("下单时间：" + order.getCreatedate());
			((TextView) findViewById(R.id.content)).setText("收货人：" + order.getShipName() + " "
					+ order.getShipMobile() + "\n收货地址：" + order.getShipAddress());
		}
	}
}
