/*
 * Screen for submitting a report made of a title, body, optional name and phone, and up to three
 * images taken with the camera or picked from the gallery. Each image result is compressed in
 * onActivityResult and saved to a temp file. Its path goes into imagesPath and its bitmap into
 * uploadImages, then message 1 makes the handler add a thumbnail button. Submit checks the fields
 * on the UI thread and starts UploadBaoLiao, which posts the form and image paths through
 * BaoLiaoServer.uploadImage and replies with message 2 or 3. In this class the three lists are
 * only appended to, so a given image keeps the same index in each.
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

public class YaoBaoLiaoActivity extends Activity
{

	Button backBtn, submitBtn;
	EditText title, detail, name, phone;
	Typeface typeface;
	ImageView addImage;
	/**
	 * Shared by onActivityResult and the upload thread, so view changes always run on the thread
	 * that created it in onCreate.
	 */
	Handler handler;
	LinearLayout imageLayout, image_des;
	/**
	 * Full paths of the saved images, sent as the "myfiles" parameter.
	 */
	List<String> imagesPath = new ArrayList<String>();
	List<Bitmap> uploadImages = new ArrayList<Bitmap>();
	/**
	 * Its size is the image count checked by the three-image limits.
	 */
	List<ImageButton> imageButtons = new ArrayList<ImageButton>();
	RadioGroup rgs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		typeface = Typeface.createFromAsset(getAssets(),
				SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.baoliao_submit);
		initView();
		initListener();
		// A Handler built with no Looper argument binds to the current thread, which here is the
		// main thread, so the background upload may reach the views only through it.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG)
							.show();
					break;
				case 1:
					image_des.setVisibility(View.GONE);
					ImageButton ib = new ImageButton(YaoBaoLiaoActivity.this);
					// The high byte of 0xffffff is zero, so the background is fully transparent.
					ib.setBackgroundColor(0xffffff);
					// The newest bitmap is the right one because message 1 is sent right after
					// each append.
					ib.setImageBitmap(uploadImages.get(uploadImages.size() - 1));
					// Each thumbnail is an 80dp square converted to pixels for this screen.
					imageLayout.addView(ib,
							Tools.dip2px(getApplicationContext(), 80),
							Tools.dip2px(getApplicationContext(), 80));
					imageButtons.add(ib);
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "成功提交", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(YaoBaoLiaoActivity.this,
							MyBaoLiaoActivity.class);
					startActivity(intent);
					finish();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
	}

	public void initView()
	{
		backBtn = (Button) findViewById(R.id.back);
		submitBtn = (Button) findViewById(R.id.baoliao_submit);
		title = (EditText) findViewById(R.id.baoliao_title);
		detail = (EditText) findViewById(R.id.baoliao_detail);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		addImage = (ImageView) findViewById(R.id.add_image);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
		image_des = (LinearLayout) findViewById(R.id.image_des);
		title.setTypeface(typeface);
		detail.setTypeface(typeface);
		name.setTypeface(typeface);
		phone.setTypeface(typeface);
	}

	public void initListener()
	{
		backBtn.setOnClickListener(new Click());
		submitBtn.setOnClickListener(new Click());
		addImage.setOnClickListener(new Click());
		rgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Checking child 1 opens MyBaoLiaoActivity and checking child 2 opens
				// BaoLiaoActivity, and both close this screen. Other children do nothing.
				if (rgs.getChildAt(1).getId() == checkedId)
				{
					Intent intent = new Intent(YaoBaoLiaoActivity.this,
							MyBaoLiaoActivity.class);
					startActivity(intent);
					finish();
				}
				if (rgs.getChildAt(2).getId() == checkedId)
				{
					Intent intent = new Intent(YaoBaoLiaoActivity.this,
							BaoLiaoActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * One listener class serves all three buttons and tells them apart by comparing the view
	 * reference.
	 */
	private class Click implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (v == backBtn)
			{
				YaoBaoLiaoActivity.this.finish();
			}
			if (v == submitBtn)
			{
				// Checks run in order, and the first failure shows a toast and stops the submit.
				if (title.getText().toString().equals("")
						|| title.getText() == null)
				{
					Toast.makeText(getApplicationContext(), "请输入报料标题", Toast.LENGTH_LONG)
							.show();
					return;
				}
				else if (detail.getText().toString().equals("")
						|| detail.getText() == null)
				{
					Toast.makeText(getApplicationContext(), "请输入报料内容", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// The title must be at most 21 characters. A title of 22 characters is rejected.
				if (title.getText().toString().length() >= 22)
				{
					Toast.makeText(getApplicationContext(), "标题不超过22个字", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// Both bounds are exclusive, so the body must be 21 to 199 characters. A body of
				// exactly 20 or 200 characters is rejected.
				if (detail.getText().toString().length() <= 20
						|| detail.getText().toString().length() >= 200)
				{
					Toast.makeText(getApplicationContext(), "内容在20与200之间",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (imageButtons.size() > 3)
				{
					Toast.makeText(getApplicationContext(), "图片不能多于3张", 2)
							.show();
					return;
				}
				// Phone is optional. It is validated only when something was typed.
				if (phone.getText().toString() != null
						&& !phone.getText().toString().equals("")
						&& !ValidateTools.phoneValidate(phone.getText()
								.toString()))
				{
					Toast.makeText(getApplicationContext(), "手机号格式不对", Toast.LENGTH_LONG)
							.show();
					return;
				}
				UploadBaoLiao uploadBaoLiao = new UploadBaoLiao();
				// Upload runs on its own thread, and the result comes back through the handler.
				uploadBaoLiao.start();
			}
			if (v == addImage)
			{
				AlertDialog alert = new AlertDialog.Builder(
						YaoBaoLiaoActivity.this)
						.setTitle("请选择")
						.setPositiveButton("相机",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										// Both sources refuse once three thumbnails exist, which
										// keeps the image count at three or fewer.
										if (imageButtons.size() >= 3)
										{
											Toast.makeText(
													getApplicationContext(),
													"图片不能多于3张", 2).show();
										}
										else
										{
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// Request code 1 marks a camera result in
											// onActivityResult.
											startActivityForResult(intent, 1);
										}
									}
								})
						.setNegativeButton("相册",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										if (imageButtons.size() >= 3)
										{
											Toast.makeText(
													getApplicationContext(),
													"图片不能多于3张", 2).show();
										}
										else
										{
											Intent intent = new Intent();
											intent.setType("image/*");
											intent.setAction(Intent.ACTION_GET_CONTENT);
											// Request code 2 marks a gallery result in
											// onActivityResult.
											startActivityForResult(intent, 2);
										}
									}
								}).create();
				alert.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored without any message.
		if (resultCode == RESULT_OK && requestCode == 1)
		{
			// With no output URI set, the camera returns its bitmap in the "data" extra.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			if (bitmap != null)
			{
				ImageTools imageTools = new ImageTools();
				// The compressed bitmap replaces the original for both the saved file and the
				// preview.
				bitmap = imageTools.comp(bitmap);
				Message msg = new Message();
				try
				{
					DateFormat mDateFormat = new DateFormat();
					// The file name is the local time to the second plus ".jpg", for example
					// 20240101_033015.jpg.
					String imageName = mDateFormat.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA)) + ".jpg";
					String savePath = PublicValue.tempImage;
					Tools.saveImage(bitmap, savePath, imageName);
					// Both lists are appended only after saving succeeds. If saving throws,
					// neither changes, and message 0 shows a failure toast instead.
					imagesPath.add(savePath + imageName);
					uploadImages.add(bitmap);
					msg.what = 1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}

		}
		else if (resultCode == RESULT_OK && requestCode == 2)
		{
			if (data != null)
			{
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null)
				{
					System.out.println(mImageCaptureUri.toString());
					Bitmap image;
					try
					{
						// A failed load is caught below and only printed, so the user sees no
						// message.
						image = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), mImageCaptureUri);
						if (image != null)
						{
							ImageTools imageTools = new ImageTools();
							image = imageTools.comp(image);
							Message msg = new Message();
							try
							{
								DateFormat mDateFormat = new DateFormat();
								String imageName = mDateFormat.format(
										"yyyyMMdd_hhmmss",
										Calendar.getInstance(Locale.CHINA))
										+ ".jpg";
								String savePath = PublicValue.tempImage;
								Tools.saveImage(image, savePath, imageName);
								imagesPath.add(savePath + imageName);
								uploadImages.add(image);
								msg.what = 1;
							}
							catch (Exception e)
							{
								e.printStackTrace();
								msg.what = 0;
							}
							handler.sendMessage(msg);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Runs off the UI thread and reports only through handler messages.
	 */
	class UploadBaoLiao extends Thread
	{
		@Override
		public void run()
		{
			Map<String, Object> params = new HashMap<String, Object>();
			String url = PublicValue.TESTURL + "addNexposure.do";
			params.put("title", YaoBaoLiaoActivity.this.title.getText()
					.toString());
			params.put("myfiles", imagesPath);
			params.put("appkey", "zhb");
			params.put("uniquecode", "123123");
			// The user id and nickname come from PublicValue.USER.
			params.put("userid", PublicValue.USER.getUid().toString());
			params.put("content", YaoBaoLiaoActivity.this.detail.getText()
					.toString());
			params.put("realname", YaoBaoLiaoActivity.this.name.getText()
					.toString());
			params.put("phone", phone.getText().toString());
			params.put("username", PublicValue.USER.getNickname().toString());
			String jsonStr = BaoLiaoServer.uploadImage(params, url);
			Message msg = new Message();
			try
			{
				if (jsonStr != null)
				{
					JSONObject json = new JSONObject(jsonStr);
					// Only "ret" equal to 1 counts as success. A null body, another code or
					// unparsable JSON all give message 3.
					if (json.getInt("ret") == 1)
					{
						msg.what = 2;
					}
					else
					{
						msg.what = 3;
					}
				}
				else
				{
					msg.what = 3;
				}
			}
			catch (JSONException e)
			{
				msg.what = 3;
				e.printStackTrace();
			}
			// Message 2 opens MyBaoLiaoActivity and closes this screen, and message 3 only shows a
			// failure toast.
			handler.sendMessage(msg);
		}
	}
}
