/*
 * Lists the logged-in member's orders. One LoadData task asks OrderServer for them in the
 * background, appends the result to list, which OrderListAdapter shares, and tells the adapter to
 * redraw. A null result and an empty list are handled apart: the first shows a load-failure toast,
 * the second an empty-orders toast.
 */
package com.garlevel.ydhb.consume;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.garlevel.adapter.OrderListAdapter;
import com.garlevel.domain.Order;
import com.garlevel.server.OrderServer;
import com.garlevel.tools.PublicValue;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：当前会员的订单列表（左右滑动显示删除，点击查看详情）
 */
public class OrderListActivity extends Activity {
	/**
	 * The adapter holds this same list object, so it must be changed in place, never replaced.
	 */
	List<Order> list = new ArrayList<Order>();
	OrderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		adapter = new OrderListAdapter(list, this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// PublicValue.USER must already be set here, or this throws NullPointerException. The uid
		// is sent as text.
		new LoadData().execute(PublicValue.USER.getUid() + "");
	}

	private class LoadData extends AsyncTask<String, Integer, List<Order>> {
		@Override
		protected List<Order> doInBackground(String... member) {
			try {
				// A single request with fixed arguments 0 and 10. This screen asks for no further
				// pages.
				return new OrderServer().getOrderLis(0, 10, member[0]);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Order> result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), R.string.getDataFial, Toast.LENGTH_SHORT).show();
			} else if (result.size() <= 0) {
				Toast.makeText(getApplicationContext(), "暂无订单", Toast.LENGTH_SHORT).show();
			} else {
				// Appending without clearing works only because the task runs once per onCreate.
				list.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
