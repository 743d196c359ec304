/*
 * Lets a logged-in user post a goods item in two steps: name, description and up to three photos,
 * then location, phone, quantity and price. onCreate loads the saved category JSON into the shared
 * PublicValue.GOODSCATEGORYS list, which feeds the first spinner; a pick there fills the second
 * spinner, and goodsCategoryID keeps the final choice. Photos from the camera (request 1) or
 * gallery (request 2) are compressed and saved to a temp folder in onActivityResult, then
 * MyHandler message 1 adds a thumbnail. Publishing shows a loading dialog while UploadGoods sends
 * the form on a worker thread and reports back through message 2.
 */
package com.garlevel.ydhb.consume;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.MyDialog;
import com.garlevel.adapter.GoodsTypeAdapter;
import com.garlevel.domain.GoodsCategory;
import com.garlevel.tools.ImageTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.user.LoginActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布商品
 */
public class GoodsIusseActivity extends Activity {
	Button backButton;
	ImageButton addImage;
	LinearLayout  imageLayout; // 填加商品照片
	/**
	 * MyHandler case 1 reads the last element, so a bitmap must be added here before message 1 is
	 * sent.
	 */
	List<Bitmap> goodsImages = new ArrayList<Bitmap>(); //商品照片
	/**
	 * One button per added photo; its size is the photo count checked against the limit of three.
	 */
	List<ImageButton> imageButtons = new ArrayList<ImageButton>();
	Handler handler;
	EditText goodsSummary; // 商品描述
	EditText goodsName; // 商品名称
	Button nextStep1; // 下一步
	LinearLayout step1; // 第一步
	Button lastStep; // 上一步
	Button publish; // 发布
	/**
	 * Full paths of the saved photo files, sent to the server as "myfiles"; kept in step with
	 * goodsImages.
	 */
	List<String> imagesPath = new ArrayList<String>(); // 文件路径
	EditText address; // 地址
	EditText phone; // 电话号码
	EditText price; // 价格
	EditText number; //数量
	Spinner goodsType; // 商品分类
	Spinner goodsType2; // 进一步分类
	List<GoodsCategory> list; // 一级分类
	GoodsTypeAdapter adapter;
	List<GoodsCategory> list2; // 二级分类
	GoodsTypeAdapter adapter2;
	/**
	 * Stays 0 until a spinner selection sets it; sent as "categoryid".
	 */
	int goodsCategoryID = 0;
	/**
	 * Created only when publish passes validation; MyHandler case 2 closes it.
	 */
	Dialog dialog;   //数据提交中...

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_iusse);
		try {
			// If the key is absent or its value is not a JSON array, the catch below shows an
			// error and closes the screen.
			String categoryJson = (String)SharedPreferencesTools.getValue(this, "goods_category").get("goods_category");
			// The shared static list is emptied before refilling so opening the screen again does
			// not duplicate entries.
			PublicValue.GOODSCATEGORYS.clear(); // 商品分类
			Gson gson = new Gson();
			JSONArray array = new JSONArray(categoryJson);
			for (int i = 0; i < array.length(); i++) {
				// Each array element is parsed on its own; a null result is skipped rather than
				// stored.
				GoodsCategory category = gson.fromJson(array.getString(i),
						GoodsCategory.class);
				if (category == null)
					continue;
				PublicValue.GOODSCATEGORYS.add(category);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_LONG).show();
			finish();
			// Returning here skips all view setup, since the activity is already finishing.
			return;
		}

		// When rebuilt from saved state, the user is reloaded from storage so the login check in
		// publish sees it again.
		if (savedInstanceState != null) {
			PublicValue.USER = Tools.getUserInfo(this);
		}
		backButton = (Button) findViewById(R.id.back);
		addImage = (ImageButton) findViewById(R.id.addImage); // 添加商品照（最多三张）
		imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
		goodsSummary = (EditText) findViewById(R.id.goods_summary);
		nextStep1 = (Button) findViewById(R.id.next_step1);
		step1 = (LinearLayout) findViewById(R.id.step1);
		lastStep = (Button) findViewById(R.id.last_step1);
		publish = (Button) findViewById(R.id.publish);
		address = (EditText) findViewById(R.id.address);
		phone = (EditText) findViewById(R.id.phone);
		number = (EditText) findViewById(R.id.goods_number);
		price = (EditText) findViewById(R.id.goods_price);
		goodsName = (EditText) findViewById(R.id.goodsName);
		goodsType = (Spinner) findViewById(R.id.goodsType);
		// list is the same object as the static list, so spinner positions index the entries that
		// were just parsed.
		list = PublicValue.GOODSCATEGORYS;
		adapter = new GoodsTypeAdapter(getApplicationContext(), list);
		goodsType.setAdapter(adapter);
		goodsType.setOnItemSelectedListener(new ItemClick());
		goodsType2 = (Spinner) findViewById(R.id.goodsType2);
		// Both spinners share one listener class, which tells them apart by the parent view.
		goodsType2.setOnItemSelectedListener(new ItemClick());
		handler = new MyHandler();
		setEvent();
	}

	class ItemClick implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			System.out.println(parent == goodsType);
			System.out.println(parent == goodsType2);
			if (parent == goodsType) {  // 选择一级商品分类
				// The adapter is built over list, so the spinner position is also the index into
				// list.
				GoodsCategory category = list.get(position);
				list2 = category.getCategories();
				if (list2!=null&&list2.size()>0) {
					adapter2 = new GoodsTypeAdapter(getApplicationContext(), list2);
					goodsType2.setAdapter(adapter2);
				} else {
					// An empty list stands in when a category has no children, so the adapter
					// never gets null; with no second level to pick, the goods go under this
					// category itself.
					goodsCategoryID = category.getId();
					list2 = new ArrayList<GoodsCategory>();
					adapter2 = new GoodsTypeAdapter(getApplicationContext(), list2);
					goodsType2.setAdapter(adapter2);
				}
			} else if (parent == goodsType2) { 
				
				// 选择具体商品分类
				goodsCategoryID = list2.get(position).getId();
				Log.v("yyyy", goodsCategoryID+"");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	// 设置点击事件
	private void setEvent() {
		backButton.setOnClickListener(new Click());

		addImage.setOnClickListener(new Click());

		lastStep.setOnClickListener(new Click());

		publish.setOnClickListener(new Click());
		
		nextStep1.setOnClickListener(new Click());
	}

	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener serves every button and compares the clicked view with each field in
			// turn.
			if (v == backButton) {
				finish();
			}
			if (v == addImage) {
				// 选择图片来源：相机或相册
				AlertDialog.Builder builder = new AlertDialog.Builder(GoodsIusseActivity.this);
				builder.setTitle("请选择").setPositiveButton("相机", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// The limit counts thumbnails already shown; with three present, no picker
						// is opened.
						if(imageButtons.size() >= 3)
						{
							Toast.makeText(getApplicationContext(), "商品图片不能多于3张", 2).show();
						}
						else{
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Request code 1 marks a camera result and 2 a gallery result in
							// onActivityResult.
							startActivityForResult(intent, 1);
						}
					}
				}).setNegativeButton("相册", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {

						if(imageButtons.size() >= 3)
						{
							Toast.makeText(getApplicationContext(), "商品图片不能多于3张", 2).show();
						}
						else{
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, 2);
						}
					}
				}).create().show();
			}
			
			
			if (v == nextStep1) {
				String summary = goodsSummary.getText().toString();
				String gname = goodsName.getText().toString();
				// Checks run in order: name, description present, description at most 120
				// characters, then one to three photos; a 121-character description is rejected.
				if (gname != null && gname.length() > 0) {
					if (summary == null || summary.length() <= 0) {
						Toast.makeText(getApplicationContext(), "请输入商品描述",
								2).show();
					} else if (summary.length() > 120) {
						Toast.makeText(getApplicationContext(), "商品描述不能超过120字",
								2).show();
					} else if (imageButtons.size() <= 0) {
						Toast.makeText(getApplicationContext(), "请填加商品图片",
								2).show();
					} else if (imageButtons.size() > 3) {
						Toast.makeText(getApplicationContext(), "商品图片不能多于3张",
								2).show();
					} else { // 验证通过
						// Hiding step1 is the only move to the second step; lastStep makes it
						// visible again with all entered text kept.
						step1.setVisibility(View.GONE); // 去掉第一步
					}
				} else {
					Toast.makeText(getApplicationContext(), "请输入商品名",
							2).show();
				}

			}

			if (v == lastStep) {
				step1.setVisibility(View.VISIBLE); // 显示第一步
			}
			
			if (v == publish) {
				// Without a user it only opens the login screen; nothing is uploaded and publish
				// must be pressed again.
				if (PublicValue.USER == null) {
					Intent intent = new Intent(GoodsIusseActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// Each field is only checked for being empty; UploadGoods reads the same
					// fields again.
					if(address.getText() ==null ||"".equals(address.getText().toString()))
					{
						Toast.makeText(getApplicationContext(), "请输入所在地点", Toast.LENGTH_LONG).show();
					}
					else if(phone.getText() ==null ||"".equals(phone.getText().toString()))
					{
						Toast.makeText(getApplicationContext(), "请输入联系电话", Toast.LENGTH_LONG).show();
					}
					else if(number.getText() ==null ||"".equals(number.getText().toString()))
					{
						Toast.makeText(getApplicationContext(), "请输入数量", Toast.LENGTH_LONG).show();
					}
					else if(price.getText() ==null ||"".equals(price.getText().toString()))
					{
						Toast.makeText(getApplicationContext(), "请输入价格", Toast.LENGTH_LONG).show();
					}
					else{
						dialog = MyDialog.createLoadingDialog(GoodsIusseActivity.this,
								"数据提交中...");
						dialog.show();
						// The dialog is assigned before the thread starts, so MyHandler case 2
						// finds it set.
						new UploadGoods().start();
					}
				}
			}
		}

	}

	// 发布商品
	class UploadGoods extends Thread {

		@Override
		public void run() {
			String path = PublicValue.BASEURL + "addGoods.do";
			Map<String, Object> params = new HashMap<String, Object>();
			// The list of local file paths goes in whole; Tools.uploadImage receives the files and
			// the text fields in one map.
			params.put("myfiles", imagesPath);
			params.put("location", address.getText().toString()); // 地址
			params.put("phone", phone.getText().toString()); // 电话
			params.put("price", price.getText().toString()); // 价格
			params.put("goodsdescript", goodsSummary.getText().toString());// 商品描述
			params.put("categoryid", goodsCategoryID+"");// 商品类别
			// Safe to dereference here only because publish starts this thread after checking that
			// USER is not null.
			params.put("memberid", PublicValue.USER.getUid().toString());// 用户ID
			params.put("goodsname", goodsName.getText().toString()); // 商品名称
			params.put("number", number.getText().toString());  //数量
			params.put("unit", "1"); //单位
			// Blocks this worker thread until the server replies.
			String json = Tools.uploadImage(params, path);
			Message msg = new Message();
			// what 2 routes the reply to the upload branch of MyHandler.
			msg.what = 2;
			Bundle b = new Bundle();
			try {
				JSONObject object = new JSONObject(json);
				// A reply of 1 means success; no reply, or a reply that does not parse as JSON
				// with "ret", is recorded as 0 and shown as failure.
				b.putInt("ret", object.getInt("ret"));
			} catch (Exception e) {
				b.putInt("ret", 0);
				e.printStackTrace();
			}
			msg.setData(b);
			// The handler was created in onCreate on the main thread, so the toast and dialog work
			// run there.
			handler.sendMessage(msg);
		}

	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// 0 means a photo could not be saved, 1 a photo was added, 2 an upload finished.
			switch (msg.what) {
			case 0: {
				Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG)
						.show();
				break;
			}
			case 1: {
				ImageButton ib = new ImageButton(GoodsIusseActivity.this);
				ib.setBackgroundColor(0xffffff);
				ib.setImageBitmap(goodsImages.get(goodsImages.size()-1));
				// Each thumbnail is an 80dp square, converted to pixels for this screen.
				imageLayout
						.addView(ib,
								Tools.dip2px(getApplicationContext(), 80),
								Tools.dip2px(getApplicationContext(), 80));
				imageButtons.add(ib);
				break;
			}
			case 2: {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// Any value other than 1, including the 0 set on a parse failure, is reported as
				// failure.
				if (msg.getData().getInt("ret") == 1) {
					Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
			default: {
				break;
			}
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera intent with no output target returns a small bitmap in the "data" extra.
		if(resultCode == Activity.RESULT_OK&&requestCode==1)
		{
			Bundle bundle = data.getExtras();
			Bitmap bitmap = (Bitmap)bundle.get("data"); 
			if(bitmap!=null)
			{
				ImageTools tools = new ImageTools();
				// The bitmap is replaced by the result of ImageTools.comp before it is saved.
				bitmap = tools.comp(bitmap);
				Message msg= new Message();
				try{
					DateFormat format=new DateFormat();
					// The file name is the current time to the second plus ".jpg", saved under
					// PublicValue.tempImage.
					String name=format.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))+".jpg";
					String imagePath = PublicValue.tempImage;
					Tools.saveImage(bitmap, imagePath, name);
					// The path and bitmap are added only after saving succeeds; if it throws,
					// neither list changes and message 0 is sent.
					imagesPath.add(imagePath+name);
					goodsImages.add(bitmap);
					msg.what=1;
				}catch(Exception  e){
					e.printStackTrace();
					msg.what=0;
				}
				// Sent whether saving worked or not, so the user gets either a thumbnail or an
				// error toast.
				handler.sendMessage(msg);
			}
		}
		else if(resultCode == Activity.RESULT_OK&&requestCode==2&&data!=null)
		{  
	        Uri mImageCaptureUri = data.getData();

	        if (mImageCaptureUri != null) {

	            System.out.println(mImageCaptureUri.toString());
	            Bitmap image;
	            try {

	                // 这个方法是根据Uri获取Bitmap图片的静态方法

	                image = MediaStore.Images.Media.getBitmap(

	                        this.getContentResolver(), mImageCaptureUri);

	                if (image != null) {
	                	ImageTools tools = new ImageTools();
	    				image = tools.comp(image);
	    				Message msg= new Message();
	    				try{
	    					DateFormat format=new DateFormat();
	    					String name=format.format("yyyyMMdd_hhmmss",
	    							Calendar.getInstance(Locale.CHINA))+".jpg";
	    					String imagePath = PublicValue.tempImage;
	    					Tools.saveImage(image, imagePath, name);
	    					// Same steps as the camera branch, so both sources keep the two lists
	    					// in step.
	    					imagesPath.add(imagePath+name);
	    					goodsImages.add(image);
	    					msg.what=1;
	    				}catch(Exception  e){
	    					e.printStackTrace();
	    					msg.what=0;
	    				}
	    				handler.sendMessage(msg);
	                  
	                }

	            } catch (Exception e) {

	                // A failure to load the picture is only logged; no message is sent and the
	                // user sees nothing.
	                e.printStackTrace();

	            }

	        }
		
		}
	}

}
