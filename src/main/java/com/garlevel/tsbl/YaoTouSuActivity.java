/*
 * Collects a complaint form (title, detail, name, phone) plus up to three photos and uploads it on
 * a background thread. Photos come from the camera or the gallery through onActivityResult, which
 * compresses each one and saves it to a temp directory. It then appends the file path and bitmap
 * to the shared lists and posts message 1, and the Handler turns that bitmap into a thumbnail.
 * Submit validates the fields first, then starts UploadTouSu, whose outcome comes back to the
 * Handler as message 2 or 3. The radio tabs leave for two sibling activities and finish this one.
 */
package com.garlevel.tsbl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.ImageTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.tools.ValidateTools;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YaoTouSuActivity extends Activity {
	EditText title,detail,name,phone;
	ImageView addImage;
	/**
	 * Saved image file paths, sent as "myfiles"; kept in step with uploadImages, because each
	 * successful pick appends to both at once.
	 */
	List<String> imagesPath=new ArrayList<String>();	
	List<Bitmap> uploadImages=new ArrayList<Bitmap>();
	/**
	 * One thumbnail per added photo; its size is the count checked against the three-photo limit.
	 */
	List<ImageButton> imageButtons=new ArrayList<ImageButton>();
	LinearLayout imageLayout,image_des;
	Button backBtn,submitBtn;
	Handler handler;
	RadioGroup rgs;
	TextView textView;
	Typeface typeface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before initView runs, because initView applies it to the text fields.
		typeface=Typeface.createFromAsset(getAssets(), SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.baoliao_submit);
		initView();
		initListener();
		// 0: image failed, 1: image added, 2: submitted, 3: submit failed
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(), "获取图片失败",Toast.LENGTH_LONG).show();
					break;
				case 1:
					// Case 1 hides the empty-state placeholder and shows the last bitmap in
					// uploadImages as an 80dp square thumbnail. This relies on onActivityResult
					// adding the bitmap before it sends the message.
					image_des.setVisibility(View.GONE);
					final ImageButton ib = new ImageButton(YaoTouSuActivity.this);
					ib.setBackgroundColor(0x00FFFFFF);
					ib.setImageBitmap(uploadImages.get(uploadImages.size()-1));
					imageLayout.addView(ib,Tools.dip2px(getApplicationContext(), 80),Tools.dip2px(getApplicationContext(), 80));
					imageButtons.add(ib);
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "成功提交",Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "提交失败",Toast.LENGTH_LONG).show();
				default:
					break;
				}
			}
		};
	}
	
	public void initView(){
		backBtn = (Button) this.findViewById(R.id.back);
		submitBtn = (Button) this.findViewById(R.id.baoliao_submit);
		title = (EditText) this.findViewById(R.id.baoliao_title);
		detail = (EditText) this.findViewById(R.id.baoliao_detail);
		name = (EditText) this.findViewById(R.id.name);
		phone = (EditText) this.findViewById(R.id.phone);
		addImage = (ImageView) this.findViewById(R.id.add_image);
		rgs = (RadioGroup) this.findViewById(R.id.tabs_rg);
		imageLayout = (LinearLayout) this.findViewById(R.id.imageLayout);
		image_des = (LinearLayout) this.findViewById(R.id.image_des);
		textView=(TextView) findViewById(R.id.textView);
		textView.setTypeface(typeface);
		title.setTypeface(typeface);
		detail.setTypeface(typeface);
		name.setTypeface(typeface);
		phone.setTypeface(typeface);
		textView.setText("我要投诉");
		title.setHint("投诉标题");
		detail.setHint("投诉内容");
		// Tab styling assumes the group has at least three children, with the first one shown as
		// the current screen.
		rgs.getChildAt(0).setBackgroundResource(R.drawable.tousu_11);
		rgs.getChildAt(1).setBackgroundResource(R.drawable.tousu_2);
		rgs.getChildAt(2).setBackgroundResource(R.drawable.toususquare_normal);
	}
	
	public void initListener(){
		backBtn.setOnClickListener(new Click());
		submitBtn.setOnClickListener(new Click());
		addImage.setOnClickListener(new Click());		
		rgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing the second or third tab opens the matching activity and finishes this
				// one, so any typed form content and picked photos are dropped.
				if (rgs.getChildAt(1).getId() == checkedId) {
					Intent intent = new Intent(YaoTouSuActivity.this,MyTouSuActivity.class);
					
					startActivity(intent);
					finish();
				}
				if (rgs.getChildAt(2).getId() == checkedId) {
					Intent intent = new Intent(YaoTouSuActivity.this,TouSuActivity.class);
					
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Runs the network upload off the main thread and reports only through handler. A response
	 * whose "ret" is 1 becomes message 2. A null response, any other value, or a JSON parse
	 * failure becomes message 3.
	 */
	class UploadTouSu extends Thread{
		
		public void run() {
			
			
			String url = "";
			Map<String, Object> params = new HashMap<String, Object>();
			 url= PublicValue.TESTURL + "addcomplain.do";	
			   
			params.put("title", title.getText().toString());
			params.put("myfiles", imagesPath);
			params.put("appkey", "zhb");
			params.put("uniquecode", "123123");
			// Requires PublicValue.USER to be set; if it is null, this throws before any message
			// is sent, so the user sees no result toast.
			params.put("userid", PublicValue.USER.getUid().toString());
			params.put("content", detail.getText().toString());
			params.put("realname", name.getText().toString());
			params.put("phone", phone.getText().toString());
			params.put("username", PublicValue.USER.getNickname().toString());
			
			// The response is expected to be a JSON object holding an integer "ret".
			String jsonStr = BaoLiaoServer.uploadImage(params,url);
			Message msg = new Message();
			try {
				if (jsonStr != null) {
					JSONObject json = new JSONObject(jsonStr);
					// getInt throws JSONException when "ret" is missing or not numeric, which
					// lands in the catch and yields message 3.
					if (json.getInt("ret") == 1) {
						msg.what = 2;
					}else{
						msg.what = 3;
					}
				}else {
					msg.what = 3;
				}
				
			} catch (JSONException e) {
				msg.what = 3;
				e.printStackTrace();
			}
			// The Handler was created on the UI thread in onCreate, so handleMessage and its
			// toasts run there.
			handler.sendMessage(msg);
		}
	}
	private class Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v==backBtn){
				finish();
			}
			if (v==submitBtn) {
				// Only the first failing check shows a toast, and the upload starts only when all
				// of them pass.
				if(title.getText().toString().equals("") || title.getText()==null){
					Toast.makeText(getApplicationContext(), "请输入投诉标题",Toast.LENGTH_LONG).show();
				}else if(detail.getText().toString().equals("") || detail.getText()==null){
					Toast.makeText(getApplicationContext(), "请输入投诉内容",Toast.LENGTH_LONG).show();
				}else if(title.getText().toString().length()>=22){
					Toast.makeText(getApplicationContext(), "标题不超过22个字",Toast.LENGTH_LONG).show();
				}else if(detail.getText().toString().length()<=20 || detail.getText().toString().length()>=200){
					Toast.makeText(getApplicationContext(), "内容在20与200之间",Toast.LENGTH_LONG).show();
				}else if(imageButtons.size()>3){
					Toast.makeText(getApplicationContext(), "图片不能多于3张",2).show();
				} else if(phone.getText().toString()!=null && !phone.getText().toString().equals("") && !ValidateTools.phoneValidate(phone.getText().toString())){
					
					Toast.makeText(getApplicationContext(), "手机号格式不对",Toast.LENGTH_LONG).show();
				}
				else {
					
					// The form stays filled and the activity stays open; the result arrives later
					// as a toast.
					UploadTouSu upload = new UploadTouSu();
					upload.start();
				}
			}
			if(v==addImage){					
			    new AlertDialog.Builder(YaoTouSuActivity.this)
			      .setTitle("请选择")
			      .setPositiveButton("相机", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int whichButton) {
			    	   // The limit is enforced before the camera launches, so with three
			    	   // thumbnails no capture is started.
			    	   if (imageButtons.size() >= 3) {
			    		   Toast.makeText(getApplicationContext(), "图片不能多于3张",2).show();
			    		   return;
			    	   }else{			    			  
			    		   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
			    		   // Request code 1 routes the result to the camera branch. Without an
			    		   // output URI, the capture intent returns a small bitmap in the "data"
			    		   // extra.
			    		   startActivityForResult(intent,1);
			    	   }
			       }
			      })
			      .setNegativeButton("相册", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int whichButton) {
			           if (imageButtons.size() >= 3) {
			    		   Toast.makeText(getApplicationContext(), "图片不能多于3张",2).show();
			    		   return;
			    		}else{
			    			Intent intent = new Intent();
			    			intent.setType("image/*");
			    			intent.setAction(Intent.ACTION_GET_CONTENT);
			    			// Request code 2 routes to the gallery branch, which reads the chosen
			    			// content URI from the result.
			    			startActivityForResult(intent,2);
			    		}
			      }
			      }).create().show();
			}
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// request 1: camera, request 2: gallery
		if (resultCode == RESULT_OK
				&& requestCode == 1) {
			// The camera result carries the bitmap directly, so no file URI is involved here.
			Bitmap photo = (Bitmap) intent.getExtras().get("data");
			if (photo != null) {
				ImageTools imageTools = new ImageTools();
				photo = imageTools.comp(photo);
				Message msg = new Message();
				try {
					DateFormat f = new DateFormat();
					// The file name is the current time in yyyyMMdd_hhmmss form, so it has
					// one-second resolution and uses the 12-hour hour field.
					String currentTime = f.format(
							"yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))
							.toString();
					String filename = currentTime + ".jpg";
					String saveDir = PublicValue.tempImage;
					Tools.saveImage(photo, saveDir, filename);
					// The path and bitmap are appended before msg.what is set to 1. If saveImage
					// throws, neither list changes and message 0 reports the failure.
					imagesPath.add(saveDir+filename);				
					uploadImages.add(photo);					
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}else if (resultCode == RESULT_OK
				&& requestCode == 2) {
			// A gallery result with no intent has no image to read, so nothing is added.
			if (intent == null) {
				return;
			}
			Uri mImageCaptureUri = intent.getData();
			if (mImageCaptureUri != null) {
				System.out.println(mImageCaptureUri.toString());
				try {
					// Loads the picked image through the content resolver. If this load throws,
					// the outer catch only prints the stack trace, so no message is sent and no
					// toast appears.
					Bitmap photo = MediaStore.Images.Media.getBitmap(
							YaoTouSuActivity.this.getContentResolver(),mImageCaptureUri);
					if (photo != null) {
						ImageTools imageTools = new ImageTools();
						photo = imageTools.comp(photo);
						Message msg = new Message();
						try {
							DateFormat f = new DateFormat();
							String currentTime = f.format(
									"yyyyMMdd_hhmmss",
									Calendar.getInstance(Locale.CHINA))
									.toString();
							String filename = currentTime + ".jpg";
							String saveDir = PublicValue.tempImage;
							Tools.saveImage(photo, saveDir, filename);
							// Same save-and-append sequence as the camera branch, keeping
							// imagesPath and uploadImages aligned index for index.
							imagesPath.add(saveDir+filename);
							uploadImages.add(photo);						
							msg.what = 1;
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = 0;
						}
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
