/*
 * Shows a list of orders, one row per order with its product names, item count, total price,
 * payment state, creation date and the first item's image. Rows are recycled. getView keeps a
 * Holder in each row's tag and puts the row position in the delete button's tag, and both the
 * touch listener and the delete click read those tags. A horizontal swipe of at least 20 pixels
 * shows or hides the delete button, and a shorter touch opens the order detail screen. A delete
 * removes the order from the list at once while the server delete runs on its own thread.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevel.domain.Order;
import com.garlevel.domain.OrderItem;
import com.garlevel.server.OrderServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.ydhb.consume.OrderDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 订单列表展示适配器
 *
 */
public class OrderListAdapter extends BaseAdapter {
	/**
	 * Shared with the caller, and DeleteBtnClick removes entries from this same list; a null list
	 * counts as empty.
	 */
	List<Order> sourceList;
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader = null;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();	
	/**
	 * Loaded once and reused for every row: srollOut and srollIn play on a swipe, and srollInQ
	 * plays when a recycled row is bound again.
	 */
	Animation srollOut;
	Animation srollIn;
	Animation srollOutQ;
	Animation srollInQ;
	public OrderListAdapter(List<Order> sourceList, Context context) {
		super();
		this.sourceList = sourceList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.options = new DisplayImageOptions.Builder()
											  .showImageOnLoading(R.drawable.image_start_error1)			// 设置图片下载期间显示的图片
											  .showImageForEmptyUri(R.drawable.image_start_error1)// 设置图片Uri为空或是错误的时候显示的图片
											  .showImageOnFail(R.drawable.image_start_error1)	    // 设置图片加载或解码过程中发生错误显示的图片		
											  .cacheInMemory(true)										// 设置下载的图片是否缓存在内存中
											  .cacheOnDisc(true)										// 设置下载的图片是否缓存在SD卡中
											  .considerExifParams(true)									// 是否考虑JPEG图像EXIF参数（旋转，翻转）
											  .displayer(new RoundedBitmapDisplayer(0))					// 设置成圆角图片
											  .build();													// 构建完成
		imageLoader = ImageLoader.getInstance();
		this.srollOut = AnimationUtils.loadAnimation(context, R.anim.item_sroll_out);
		this.srollIn = AnimationUtils.loadAnimation(context, R.anim.item_sroll_in);
		this.srollOutQ = AnimationUtils.loadAnimation(context, R.anim.item_sroll_out_q);
		this.srollInQ = AnimationUtils.loadAnimation(context, R.anim.item_sroll_in_q);
	}

	public int getCount() {
		return sourceList == null ? 0 : sourceList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder;
		// A new row gets its Holder and its one DeleteBtnClick, and a recycled row reuses both, so
		// the click reads the position from the button's tag rather than from a captured value.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.order_list_item, null);
			holder = new Holder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.number = (TextView)convertView.findViewById(R.id.number);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			holder.state = (TextView)convertView.findViewById(R.id.state);
			holder.createTime = (TextView)convertView.findViewById(R.id.createTime);
			holder.goodsImage = (ImageView)convertView.findViewById(R.id.image);
			holder.deleteBtn = (Button)convertView.findViewById(R.id.delete);
			holder.deleteBtn.setOnClickListener(new DeleteBtnClick());
			holder.main = (RelativeLayout)convertView.findViewById(R.id.main);
		} else {
			holder = (Holder)convertView.getTag();
			// The recycled row may have been left swiped open, so it plays srollInQ and its flag
			// is cleared; the button itself is hidden further down.
			holder.main.startAnimation(srollInQ);
			holder.deleteIsShow = false;
		}
		Order order = sourceList.get(position);
		String title = "";
		// Each product name gets a leading separator, and substring(1) drops the first one: names
		// A and B give "、A、B" and then "A、B".
		for(OrderItem one : order.getOrderItemSet()) {
			title += "、" + one.getProductName();
		}
		title = title.substring(1);
		String state;
		if(order.getPaymentstatus() == 0) {
			state = "未支付";
		} else {
			state = "已支付";
		}
		holder.title.setText(title);
		holder.number.setText("共" + order.getOrderItemSet().size() + "件商品");
		holder.price.setText(String.format("￥%.2f", order.getProducttotalprice()));
		holder.state.setText(state);
		holder.createTime.setText(order.getCreatedate());
		holder.deleteBtn.setVisibility(View.GONE);
		String imagePath = "";
		// Any failure reading the first item's image leaves the path empty, so the loader is asked
		// for the prefix alone.
		try {
			imagePath = order.getOrderItemSet().get(0).getImage().getPicsrc();
		} catch(Exception e) {}
		imageLoader.displayImage(PublicValue.MYUPLOADIMAGEPATH + imagePath, holder.goodsImage, options, animateFirstListener);
		convertView.setTag(holder);
		convertView.setOnTouchListener(new OnTouch());
		// Set again on every bind because after a delete the later positions shift and a recycled
		// row can stand for a different order.
		holder.deleteBtn.setTag(position);
		return convertView;
	}
	
	class Holder {
		TextView title;
		TextView number;
		TextView price;
		TextView state;
		TextView createTime;
		ImageView goodsImage;
		Button deleteBtn;
		boolean deleteIsShow = false;
		RelativeLayout main;
	}
	
	class OnTouch implements View.OnTouchListener {
		
		float minDistance = 20;
		float startX;
		float endX;
		
		
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				endX = event.getRawX();
				Holder holder = (Holder)v.getTag();
				// With the finger down at x 300 and up at 275, the distance is 25, which is at
				// least 20, so the delete button toggles; up at 290 gives 10 and opens the order
				// detail instead.
				if(Math.abs(startX-endX) >=minDistance) {
					if(!holder.deleteIsShow) {
						holder.main.startAnimation(srollOut);
						holder.deleteIsShow = true;
						holder.deleteBtn.setVisibility(View.VISIBLE);
					} else {
						holder.main.startAnimation(srollIn);
						holder.deleteIsShow = false;
						holder.deleteBtn.setVisibility(View.GONE);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(context, OrderDetailActivity.class);
					intent.putExtra("orderId", sourceList.get((Integer)holder.deleteBtn.getTag()).getId());
					context.startActivity(intent);
				}
				break;
			default:
				// Returning true for down, move and up keeps the gesture with this listener so
				// that up arrives here; other actions are left unhandled.
				return false;
			}
			return true;
		}
	}
	
	class DeleteBtnClick implements View.OnClickListener {

		public void onClick(View v) {
			int position = (Integer)v.getTag();
			final int id = sourceList.get(position).getId();
			// The server call runs on its own thread so the click returns at once; id is read
			// first because the list entry is removed right after.
			Thread task = new Thread() {
				public void run() {
					OrderServer server = new OrderServer();
					server.delete(id);
				}
			};
			task.start();
			// The row disappears without waiting for the server, and notifyDataSetChanged binds
			// the rows again so later positions move down by one.
			sourceList.remove(position);
			OrderListAdapter.this.notifyDataSetChanged();
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and only ever added to, so a URI that faded in once never fades again for any
		 * adapter; a failed load with no bitmap does nothing.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
