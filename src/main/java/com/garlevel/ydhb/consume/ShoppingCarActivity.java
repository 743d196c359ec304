/*
 * Shows the signed-in user's shopping cart and lets them delete items or check out the selected
 * ones. onCreate stores the user, creates the handler and starts GetData, which posts message 1 to
 * MyHandler. The handler then inflates one row per item and keeps each row's checkbox in
 * checkBoxList, so index i in list, checkBoxList and listView's children refers to the same item.
 * Checkbox changes call counter to recompute the total. Deleting runs DeleteCartItemThread, which
 * posts message 2 to hide the rows. Checkout packs the checked items into comma-joined strings for
 * OrderActivity.
 */
package com.garlevel.ydhb.consume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.UI.MyDialog;
import com.garlevel.domain.GoodsPub;
import com.garlevel.domain.Order;
import com.garlevel.server.GoodsServer;
import com.garlevel.tools.ProductType;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ShoppingCarActivity extends Activity{
	Button back;
    LinearLayout listView,ctrlLayout;
    CheckBox selectAll;
    Button deleteBtn,jsBtn;
    TextView countText;
    LayoutInflater inflater;
    List<GoodsPub> list;
    /**
     * Filled in list order by the handler, so position i pairs with list.get(i); counter,
     * deleteCartItem and the checkout loop all rely on this.
     */
    List<CheckBox> checkBoxList=new ArrayList<CheckBox>();
	DisplayImageOptions options;
	ImageLoader loader;
	Handler handler;
	AnimateFirstDisplayListener displayListener=new AnimateFirstDisplayListener();
	/**
	 * Row positions of the items sent for deletion; deleteCell uses them to hide the matching
	 * views after the server confirms.
	 */
	List<Integer> selectedItems=new ArrayList<Integer>();
	/**
	 * Parallel to selectedItems: the item id and product type at the same index are sent together
	 * to the server.
	 */
	List<Integer> selectedItemsId=new ArrayList<Integer>();
	List<Integer> selectedItemsType=new ArrayList<Integer>();
	/**
	 * Total price of the checked items, rebuilt from zero by every counter call.
	 */
	float count;
	Dialog dialog;
	Order order=null;
	
	/**
	 * 接口传值用
	 */
	String memberids = "";		// 会员id，多个用逗号分隔
	String productids = "";		// 产品id，多个用逗号分隔
	String producttypes = "";	// 产品类型，多个用逗号分隔
	String quantitys = "";		// 产品数量，多个用逗号分隔
	double productTotalPrice=0.00 ;  // 总价
	String productWeightUnit="";	// 总重量单位
	String productWeight="";		// 总重量
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        // Must run before GetData starts, because that thread and the delete thread read the uid
        // from PublicValue.USER.
        PublicValue.USER=Tools.getUserInfo(ShoppingCarActivity.this);
      //get child views for use
        back=(Button)findViewById(R.id.back);
        listView=(LinearLayout)findViewById(R.id.list);
    	ctrlLayout=(LinearLayout)findViewById(R.id.shopping_car_bottom_layout);
    	selectAll=(CheckBox)findViewById(R.id.selectAll);
    	deleteBtn=(Button)findViewById(R.id.delete);
    	jsBtn =(Button)findViewById(R.id.js);
    	countText=(TextView)findViewById(R.id.count);
    	//inflater for the cart item rows
        inflater=LayoutInflater.from(this);
		options= new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_start_error1).showImageOnFail(R.drawable.image_start_error1)
		.resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300)).build();
		loader=ImageLoader.getInstance();
		// Created on the main thread, so messages from the worker threads are handled on the UI
		// thread; it must exist before data.start(), since GetData sends to it.
		handler=new MyHandler();
		GetData data=new GetData();
		data.start();
	    addEvent();
    }
    
	private void addEvent() {
		selectAll.setOnCheckedChangeListener(new CheckChange());
		back.setOnClickListener(new Click());
		deleteBtn.setOnClickListener(new Click());
		jsBtn.setOnClickListener(new Click());
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	class DeleteCartItemThread extends Thread{
		public void run(){
			GoodsServer server=new GoodsServer();
			Message msg=new Message();
			// Message 2 carries ret: the server's result, or -1 when the response cannot be parsed
			// as JSON; MyHandler shows a toast for -1, 0 and 1.
			msg.what=2;
			Bundle b=new Bundle();
			// The bundle is attached before it is filled; it is the same object, so the ret put
			// later still travels with the message.
			msg.setData(b);
			try {
				int ret=server.delateCarItem(selectedItemsId,PublicValue.USER.getUid(), selectedItemsType);
				b.putInt("ret", ret);
			} catch (JSONException e) {
				b.putInt("ret", -1);
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}
	 class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v==back){
				finish();
			}
			else if(v==deleteBtn){
				deleteCartItem();
			}else if(v==jsBtn){
				memberids = "";
				productids = "";
				producttypes = "";
				quantitys = "";
				for(int i=0;i<list.size();i++){
					if(checkBoxList.get(i).isChecked()){
						GoodsPub gp = list.get(i);
						// Each checked item adds a leading comma, so ids 7 and 9 give ",7,9"; the
						// substring(1) calls below drop the first comma to leave "7,9". The uid
						// and the type 2 repeat once per item.
						memberids +=","+PublicValue.USER.getUid();		
						productids +="," +gp.getId();
						producttypes += ",2";		
						quantitys += "," +gp.getNum();
					}
				}
				// Taken from the float's text as shown, e.g. 25.6, not 25.600000381469727.
				productTotalPrice = Double.parseDouble(count+"");  // 总价
				productWeightUnit ="件";	// 总重量单位
				productWeight ="0";		// 总重量		
				memberids =memberids.substring(1);  
				productids =productids.substring(1); 
				producttypes =producttypes.substring(1); 
				quantitys =quantitys.substring(1); 
				Intent it = new Intent(ShoppingCarActivity.this,OrderActivity.class);
				
				it.putExtra("productids", productids);
				it.putExtra("producttypes", producttypes);
				it.putExtra("quantitys", quantitys);
				// The total is passed as text, like the other extras.
				it.putExtra("productTotalPrice", productTotalPrice +"");
				it.putExtra("productWeightUnit", productWeightUnit);
				it.putExtra("memberids", memberids);
				it.putExtra("productWeight", productWeight);
				startActivity(it);
			}
		}
	}
	private void deleteCartItem() {
		// Cleared first so a second delete does not resend items from an earlier selection.
		selectedItems.clear();
		selectedItemsId.clear();
		selectedItemsType.clear();
		for(int i=0;i<list.size();i++){
			if(checkBoxList.get(i).isChecked()){
				selectedItems.add(i);
				selectedItemsId.add(list.get(i).getId());
				selectedItemsType.add(ProductType.GOODSPUB);
			}
		}
		// Stays open until MyHandler receives message 2.
		dialog = MyDialog.createLoadingDialog(ShoppingCarActivity.this,"数据提交中");
		dialog.show();
		DeleteCartItemThread d=new DeleteCartItemThread();
		d.start();
	}
	private void sortList(List<Integer> intList){
		for(int i=0;i<intList.size();i++){
			for(int j=0;j<intList.size()-1;i++){
				if(intList.get(j).intValue()<intList.get(1).intValue()){
					intList.get(j).intValue();
					intList.add(j, intList.get(1));
				}
			}
		}
	}
	class GetData extends Thread{
		public void run(){
			GoodsServer server=new GoodsServer();
			Message msg=new Message();
			msg.what=1;
			Bundle b=new Bundle();
			msg.setData(b);
			try {
				List<GoodsPub> tempList=server.getShoppingCarAllInfo(PublicValue.USER.getUid());
				// ret is -1 for a null result, 1 for a non-empty cart, and 0 for an empty cart or
				// a JSON error. list is assigned only when ret is 1, and the handler reads it
				// after the message arrives.
				if(tempList==null){
					b.putInt("ret", -1);
				}else if(tempList.size()>0){
					b.putInt("ret", 1);
					list=tempList;
				}else{
					b.putInt("ret", 0);
				}
			} catch (JSONException e) {
				b.putInt("ret", 0);
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}
	@SuppressLint("HandlerLeak")class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				int ret=msg.getData().getInt("ret");
				switch(ret){
				case -1:
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					View v;
					ImageView image;
					TextView name,price,number;
					CheckBox checkbox;
					// Each row's checkbox gets its own CheckChange, so ticking one item recomputes
					// the total.
					for(GoodsPub goods :list){
						v=inflater.inflate(R.layout.shopping_car_item, null);
						image=(ImageView)v.findViewById(R.id.image);
						name=(TextView)v.findViewById(R.id.name);
						price=(TextView)v.findViewById(R.id.price);
						number=(TextView)v.findViewById(R.id.number);
						checkbox=(CheckBox)v.findViewById(R.id.checkBox);
						checkBoxList.add(checkbox);
						checkbox.setOnCheckedChangeListener(new CheckChange());
						// The image URL is the upload base path joined with the item's face image
						// path.
						String imageSrc=PublicValue.MYUPLOADIMAGEPATH+goods.getFaceimage().getPicsrc();
						loader.displayImage(imageSrc, image, options, displayListener);
						name.setText(goods.getGoodsname());
						price.setText("￥"+goods.getPrice());
						number.setText("数量："+goods.getNum());
						listView.addView(v);
					}
					break;
				}
				break;
			case 2:
				// Closes the loading dialog whatever the result, so it cannot stay on screen after
				// a failure.
				if(dialog!=null){
					if(dialog.isShowing()){
						dialog.cancel();
					}
				}
				Bundle b=msg.getData();
				if(b.getInt("ret")==-1){
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
				}else if(b.getInt("ret")==0){
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_LONG).show();
				}else if(b.getInt("ret")==1){
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_LONG).show();
					// Rows are hidden only when the server returns 1.
					deleteCell();
				}
				break;
			}
		}
	}
	
	private void deleteCell() {
		for(int i:selectedItems){
			// Rows are hidden rather than removed, so child indices still match list and
			// checkBoxList. Unchecking and disabling the box keeps the item out of counter and out
			// of select-all.
			listView.getChildAt(i).setVisibility(View.GONE);
			checkBoxList.get(i).setChecked(false);
			checkBoxList.get(i).setEnabled(false);
		}
		ctrlLayout.setVisibility(View.GONE);
	}
	
	class CheckChange implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(checkBoxList!=null){
				// Select-all changes only the enabled boxes. Each change fires that box's own
				// listener, which calls counter; the call below also covers the case where nothing
				// changed.
				if (buttonView==selectAll) {
					for(CheckBox checkBox:checkBoxList){
						if(checkBox.isEnabled()){
							checkBox.setChecked(isChecked);
						}
					}
				}
				counter();
			}
		}
	}
	
	private void counter() {
		int countNum=0;
		count=0;
		// Does nothing until GetData has stored a non-empty list.
		if(list!=null){
			for(int i=0;i<list.size();i++){
				CheckBox checkBox=checkBoxList.get(i);
				GoodsPub goods=list.get(i);
				if(checkBox.isChecked()){
					countNum++;
					// Adds price times quantity for each checked item: price 12.8 and quantity 2
					// add 25.6.
					count+=goods.getPrice()*goods.getNum();
				}
			}
			// The bottom bar with delete and checkout is shown only while at least one item is
			// checked.
			if (countNum>0) {
				ctrlLayout.setVisibility(View.VISIBLE);
			}else{
				ctrlLayout.setVisibility(View.GONE);
			}
			countText.setText("总金额："+count+"￥");
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record lasts for the whole process and is shared by every listener. It is
		 * synchronized because the loader may call back from its own threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Each URI fades in over 500 ms only the first time it loads; later loads of the
				// same URI appear without the animation.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
