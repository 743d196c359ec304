/*
 * Shows one goods item fetched by ID and lets the user set a quantity, add the item to the cart,
 * buy it, comment on it, or contact the seller. onCreate reads gid and type, then starts GetDate,
 * a worker thread that loads the GoodsPub. GetDate, AddGoodsToCar and WriteGoodsComment each post
 * a Message to MyHandler. Its what code (1 load, 2 cart, 3 comment) and "ret" flag decide what the
 * UI thread shows. Most click listeners are attached by uiInit only after a successful load, so
 * their branches can read goods, and the goodsNumber text holds the quantity used by the cart and
 * buy actions.
 */
package com.garlevel.ydhb.consume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.domain.GoodsPub;
import com.garlevel.domain.Image;
import com.garlevel.server.GoodsServer;
import com.garlevel.tools.ImageTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.user.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the inner Handler subclass MyHandler, which keeps a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class GoodsDetailActivity extends Activity{

	
	/********************控件*********************/
	LinearLayout imagesLayout,menuList;//用户发布的图片、其他操作菜单
	Button goodsPriceBtn,goodsAddress,addToCar,cutBtn,addBtn,
		writeBtn,seeCommentBtn;//商品的价格、所在地点、加入购物车、减数量、加数量、写评论、查看评论
	ImageButton callBtn,sendMsgBtn,otherCtrl;//联系商家、发短信、其他操作
	Button backBtn;
	TextView goodsSummary,goodsName,goodsInfo,buy;//商品的简介、商品的名字、下面是商品的详细的介绍,立即购买
	TextView goodsNumber;//商品的数量
	/********************数据********************/
	int gid,type;//商品ID、类型
	/**
	 * Written by the GetDate thread and read on the UI thread after message 1; it stays null when
	 * the load fails, so listeners that use it are wired only on success.
	 */
	GoodsPub goods;
	/**
	 * Created in onCreate on the UI thread, so messages posted from the worker threads are handled
	 * there.
	 */
	Handler hanlder;
	/**
	 * Set by the dialog's submit button just before WriteGoodsComment starts and reads it.
	 */
	String commentContent = "";
	DisplayImageOptions options;
	ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		
		// After recreation the ids come from the bundle written by onSaveInstanceState, and the
		// shared user is reloaded with Tools.getUserInfo; otherwise they come from the launching
		// Intent. Missing values default to gid 0 and type 1.
		if (savedInstanceState != null) {
			gid = savedInstanceState.getInt("gid", 0);
			type = savedInstanceState.getInt("type", 1);
			PublicValue.USER = Tools.getUserInfo(this);
		} else {
			gid = this.getIntent().getIntExtra("gid", 0);
			type = this.getIntent().getIntExtra("type", 1);
		}
		animateFirstListener = new AnimateFirstDisplayListener();
		
		hanlder = new MyHandler();
		goodsSummary = (TextView) this.findViewById(R.id.goodsSummary);
		goodsName = (TextView) this.findViewById(R.id.goodsName);
		goodsInfo = (TextView) this.findViewById(R.id.goodsInfo);
		otherCtrl = (ImageButton) this.findViewById(R.id.oterCtrl);
		addToCar = (Button) this.findViewById(R.id.addToCat);
		backBtn = (Button) this.findViewById(R.id.back);
		goodsPriceBtn = (Button) this.findViewById(R.id.goodsPrice);
		goodsAddress = (Button) this.findViewById(R.id.goodsAddress);
		cutBtn = (Button) this.findViewById(R.id.cut);
		addBtn = (Button) this.findViewById(R.id.add);
		writeBtn = (Button) this.findViewById(R.id.writeComment);
		seeCommentBtn = (Button) this.findViewById(R.id.seeComment);
		buy = (TextView) this.findViewById(R.id.buy);
		
		goodsNumber = (TextView) this.findViewById(R.id.goodsNumber);
		// Quantity starts at 1, and the cut button never takes it lower.
		goodsNumber.setText("1");
		callBtn = (ImageButton) this.findViewById(R.id.call);
		sendMsgBtn = (ImageButton) this.findViewById(R.id.sendMsg);
		imagesLayout = (LinearLayout) this.findViewById(R.id.goodsImagesLayout);
		
		menuList = (LinearLayout) this.findViewById(R.id.menuList);
		/*****************图片显示************/
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_start_error1)
		.showImageForEmptyUri(R.drawable.image_start_error1) 
		.showImageOnFail(R.drawable.image_start_error1) 
		.cacheInMemory(true) 
		.cacheOnDisc(true)
		.considerExifParams(true) 
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		// The options built above use one drawable for the loading, empty and failed states and
		// cache images in memory and on disc; MyHandler passes them to this shared loader.
		imageLoader = ImageLoader.getInstance();
		// Only the back button works before data arrives; the rest are attached in uiInit once
		// message 1 reports success.
		backBtn.setOnClickListener(new Click());
		// Loads the item off the UI thread; the result comes back as message 1.
		new GetDate().start();
	}
	
	/**
	 * UI控件初始化
	 */
	private void uiInit(){
		//购买
		buy.setOnClickListener(new Click());
		//联系商家
		callBtn.setOnClickListener(new Click());
		sendMsgBtn.setOnClickListener(new Click());
		goodsAddress.setOnClickListener(new Click());
		
		otherCtrl.setOnClickListener(new Click());
		addToCar.setOnClickListener(new Click());
		cutBtn.setOnClickListener(new Click());
		addBtn.setOnClickListener(new Click());
		writeBtn.setOnClickListener(new Click());
		seeCommentBtn.setOnClickListener(new Click());
	}
	/**
	 * 写评论
	 */
	private void writeComment(){
		// Final so the submit listener below can read the typed text.
		final EditText inputServer = new EditText(getApplicationContext());
		inputServer.setFocusable(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("写评论").setIcon(R.drawable.img_write).setView(inputServer).setNegativeButton(
				"取消", null);
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The text is stored before the thread starts, so WriteGoodsComment reads the
				// value just entered.
				commentContent = inputServer.getText().toString();
				WriteGoodsComment comment = new WriteGoodsComment();
				comment.start();
			}
		});
		builder.show();
	}
	
	/**
	 * 保存变量
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the ids are saved; the item itself is fetched again by GetDate after recreation.
		outState.putInt("gid", gid);
		outState.putInt("type", type);
	}
	
	/**
	 * Fetches the item by gid and reports ret 1 if a GoodsPub came back, 0 if the server call
	 * returned null.
	 */
	class GetDate extends Thread{
		@Override
		public void run() {
			GoodsServer server = new GoodsServer();
			goods = server.getGoodsInfoByID(gid);
			Message msg = new Message();
			Bundle b = new Bundle();
			msg.setData(b);
			msg.what = 1;
			if(goods == null){
				b.putInt("ret", 0);
			}else{
				b.putInt("ret", 1);
			}
			hanlder.sendMessage(msg);
		}
	}
	
	/**
	 * Posts commentContent for the loaded item as message 3. ret is 1 only when writeGoodsComment
	 * returns true, and 0 on false or on either caught exception.
	 */
	class WriteGoodsComment extends Thread{
		@Override
		public void run() {
			GoodsServer server = new GoodsServer();
			Message msg = new Message();
			msg.what = 3;
			Bundle b = new Bundle();
			msg.setData(b);
			try{
				if(server.writeGoodsComment(commentContent, goods.getId())){
					b.putInt("ret",1);
				}else{
					b.putInt("ret",0);
				}
			}catch (UnsupportedEncodingException e) {
				b.putInt("ret",0);
				e.printStackTrace();
			}catch (JSONException e) {
				b.putInt("ret",0);
				e.printStackTrace();
			}
			hanlder.sendMessage(msg);
		}
	}
	/**
	 * 添加到购物车
	 *
	 */
	class AddGoodsToCar extends Thread{
		/**
		 * Builds a GET URL from the user ID, item ID, page type and current quantity text, for
		 * example productid=42, producttype=1, quantity=3 for three of item 42. The server's JSON
		 * "ret" is passed on as message 2; a null response or unparsable JSON becomes 0.
		 */
		@Override
		public void run() {
			//加入到购车的URL
			String url = String
			.format(PublicValue.BASEURL+ "addCartItem.do?memberid=%d&productid=%d&producttype=%d&quantity=%s", 
					PublicValue.USER.getUid(),
					goods.getId(),
					type,
					goodsNumber.getText().toString());
			Log.v("yyyy", url);
			String jsonStr = Tools.executeHttpGet(url);
			
			Message msg = new Message();
			msg.what = 2;
			Bundle b = new Bundle();
			if(jsonStr == null){
				b.putInt("ret",0);
			}else{
				try{
					JSONObject jsonObject = new JSONObject(jsonStr);
					b.putInt("ret",jsonObject.getInt("ret"));
				}catch (JSONException e) {
					b.putInt("ret", 0);
					e.printStackTrace();
				}
			}
			msg.setData(b);
			hanlder.sendMessage(msg);
		}
	}
	
	/**
	 * One listener class serves every button; each branch compares the clicked view by identity.
	 * Branches that need a user open LoginActivity and return without doing the action.
	 */
	class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//退回按钮
			if(v==backBtn){finish();}
			//写评论
			if(v==writeBtn)
			{
				// Hides the extra menu before acting, as the seeComment and addToCar branches also
				// do.
				menuList.setVisibility(View.GONE);
				//检查是否登录
				if(PublicValue.USER == null){
					Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					return ; 
				}
				writeComment();
			}
			//查看评论
			if(v==seeCommentBtn)
			{
				menuList.setVisibility(View.GONE);
				Intent intent = new Intent(GoodsDetailActivity.this, GoodsCommentListActivity.class);
				intent.putExtra("gid", goods.getId());
				startActivity(intent);
			}
			//加入购物车
			if(v == addToCar)
			{
				menuList.setVisibility(View.GONE);
				//检查是否登录
				if(PublicValue.USER == null){
					Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					return ; 
				}
				AddGoodsToCar addGoodsToCat = new AddGoodsToCar();
				addGoodsToCat.start();
			}
			//减数量
			if(v==cutBtn)
			{
				// Comparing the text with "1" stops the count at 1: 2 becomes 1, and later taps do
				// nothing.
				if(goodsNumber.getText().toString().equals("1"))return;
				int number = Integer.parseInt(goodsNumber.getText().toString()) ;
				number--;
				goodsNumber.setText(""+number);
			}
			//加数量
			if(v==addBtn)
			{
				// No upper limit is checked, so the count grows by one per tap.
				int number = Integer.parseInt(goodsNumber.getText().toString()) ;
				number++;
				goodsNumber.setText(""+number);
				
			}
			//打开其他的菜单
			if(v==otherCtrl)
			{
				// Toggles the extra menu between shown and hidden.
				if(menuList.getVisibility() == View.GONE){
					menuList.setVisibility(View.VISIBLE);
				}else{
					menuList.setVisibility(View.GONE);
				}
			}
			//发短信
			if(v==sendMsgBtn)
			{
				String phone = goods.getPhone();
				// A null or empty phone shows a toast; otherwise the trimmed number is used.
				if(phone==null || phone.equals("")){
					Toast.makeText(getApplicationContext(), "卖家没有留下手机号", Toast.LENGTH_SHORT).show();
				}else{
					phone = phone.trim();
					//发送短信
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("smsto:" + phone));
					// Prefills the message body with the item name.
					intent.putExtra("sms_body", "我在掌上江龙上看到您发布\"" + goods.getGoodsname()
							+ "\"想与您沟通一下。");
					startActivity(intent);
				}	
			}
			//拨打电话
			if(v == callBtn)
			{
				String phone = goods.getPhone();
				if(phone==null || phone.equals("")){
					Toast.makeText(getApplicationContext(), "卖家没有留下手机号", Toast.LENGTH_SHORT).show();
				}else{
					phone = phone.trim();
					//拨打电话
					Intent intent = new Intent("android.intent.action.CALL", Uri
							.parse("tel:" + phone));
					// ACTION_CALL places the call directly instead of opening the dialer.
					startActivity(intent);
				}
			}
			// 立即购买
			if(v==buy){
				
				
				//检查是否登录
				if(PublicValue.USER == null){
					Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					return ; 
				}
				
				// Order details travel as string extras, one item per order here.
				Intent intent = new Intent(GoodsDetailActivity.this, OrderActivity.class);
				intent.putExtra("productids", goods.getId()+"");
				// The product type is the one the page was opened with, as in the cart request.
				intent.putExtra("producttypes", type+"");
				intent.putExtra("quantitys", goodsNumber.getText().toString());
				int number = Integer.parseInt(goodsNumber.getText().toString()) ;
				// The total is quantity times unit price in whole fen, turned into a string. For
				// example, quantity 3 at price 12.8 gives 38.4, not 38.400000000000006.
				intent.putExtra("productTotalPrice", Math.round(number*goods.getPrice()*100)/100.0+"");
				// Weight unit is fixed to 件 and weight to "0" for this page.
				intent.putExtra("productWeightUnit", "件");
				intent.putExtra("memberids", PublicValue.USER.getUid()+"");
				intent.putExtra("productWeight", "0");
				startActivity(intent);
			}
		}
	}
	
	/** 
     * 图片显示监听
     */ 
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
  
        /**
         * Static and synchronized, so one list is shared by every listener instance and loader
         * thread; a URI fades in only the first time it is shown in the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
  
        @Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                //压缩bitmap
				ImageTools tools = new ImageTools();
				loadedImage = tools.comp(loadedImage);
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the view in over 500 ms on first display only.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
	
	/**
	 * Runs on the UI thread and turns each worker result into UI changes, chosen by what.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch(msg.what){
			case 1:
				// On success the listeners are wired, the text fields filled, and each image gets
				// a new ImageButton, sized by Tools.dip2px from 100 both ways, added to
				// imagesLayout and loaded asynchronously.
				if(data.getInt("ret")==1){
					uiInit();
					goodsName.setText(goods.getGoodsname());
					goodsPriceBtn.setText("商品价格："+goods.getPrice()+"元");
					goodsAddress.setText("所在点地:"+goods.getLocation());
					goodsSummary.setText(goods.getGoodsdescript());
					goodsInfo.setText("商品详情");
					List<Image> images = goods.getImages();
					if(images!=null){
						for(Image one : images){
							// Image paths from the server are relative and are joined to
							// MYUPLOADIMAGEPATH.
							String url = PublicValue.MYUPLOADIMAGEPATH + one.getPicsrc();
							ImageButton gImage = new ImageButton(GoodsDetailActivity.this);
							gImage.setBackgroundColor(0xFFFFFF);
							imagesLayout.addView(gImage,
								Tools.dip2px(GoodsDetailActivity.this.getApplicationContext(), 100),
								Tools.dip2px(GoodsDetailActivity.this.getApplicationContext(), 100));
							imageLoader.displayImage(url, gImage, options, animateFirstListener);
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.getDataFial, Toast.LENGTH_SHORT).show();
				}
 				break;	
			case 2:
				// Only ret 0 and 1 show a toast; any other value from the server JSON shows
				// nothing.
				switch(msg.getData().getInt("ret")){
				case 0:
					Toast.makeText(getApplicationContext(), "添加到购车失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "添加到购车成功", Toast.LENGTH_SHORT).show();
					break;	
				}
				break;
			case 3:
				// Reports the comment result from WriteGoodsComment, 1 for success and 0 for
				// failure.
				switch(msg.getData().getInt("ret")){
				case 0:
					Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
					break;	
				}
				break;
			}
		}
	}
}
