/*
 * Collects shipping details for an order and submits it. The order's goods, quantities and totals
 * arrive as string extras on the launching intent. Submitting disables the button and starts a
 * SubmitOrder thread, which sends the extras plus the form text to GoodsServer. Its result comes
 * back through handler on the main thread: null shows a failure toast, while an Order opens
 * OrderDetailActivity with its id and closes this screen.
 */
package com.garlevel.ydhb.consume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.domain.Order;
import com.garlevel.server.GoodsServer;
import com.caldemex.tiennews.hebei.R;

/**
 * 确认订单：填写收货信息后提交订单，成功后打开订单详情（订单未支付）
 */
@SuppressLint("HandlerLeak")
public class OrderActivity extends Activity {
	Button back, submit;
	EditText name, mobile, phone, zip, address, memo;
	/**
	 * Read in onCreate and again on the worker thread. The intent must carry extras, and any
	 * missing key is passed to the server as null.
	 */
	Bundle extras;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		extras = getIntent().getExtras();
		back = (Button) findViewById(R.id.back);
		submit = (Button) findViewById(R.id.submit);
		name = (EditText) findViewById(R.id.name);
		mobile = (EditText) findViewById(R.id.mobile);
		phone = (EditText) findViewById(R.id.phone);
		zip = (EditText) findViewById(R.id.zip);
		address = (EditText) findViewById(R.id.address);
		memo = (EditText) findViewById(R.id.memo);
		((TextView) findViewById(R.id.count)).setText("总金额："
				+ extras.getString("productTotalPrice") + "￥");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Re-enabled first so the user can retry after a failure.
				submit.setEnabled(true);
				if (msg.obj == null) {
					Toast.makeText(getApplicationContext(), "订单提交失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getApplicationContext(), "订单提交成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
				// Only the order id is passed on, because the detail screen loads the rest itself
				// from OrderServer.
				intent.putExtra("orderId", ((Order) msg.obj).getId());
				startActivity(intent);
				// Finishing here means pressing back on the detail screen does not return to a
				// form that was already submitted.
				finish();
			}
		};
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == back) {
					finish();
				} else {
					// Keeping the button disabled until the handler answers stops a second tap
					// from starting a parallel submission.
					submit.setEnabled(false);
					new SubmitOrder().start();
				}
			}
		};
		back.setOnClickListener(click);
		submit.setOnClickListener(click);
	}

	/** 提交订单，结果（Order 或 null）经 handler 送回 */
	class SubmitOrder extends Thread {
		@Override
		public void run() {
			Order order = null;
			try {
				order = new GoodsServer().submitOrder(extras.getString("memberids"), extras.getString("productids"),
						extras.getString("producttypes"), extras.getString("quantitys"), name.getText().toString(),
						memo.getText().toString(), extras.getString("productTotalPrice"),
						extras.getString("productWeightUnit"), extras.getString("productWeight"), zip.getText().toString(),
						phone.getText().toString(), mobile.getText().toString(), address.getText().toString());
			} catch (Exception e) {
				// An exception leaves order null, so the handler reports it exactly like a null
				// returned by the server.
				e.printStackTrace();
			}
			handler.sendMessage(handler.obtainMessage(1, order));
		}
	}
}
