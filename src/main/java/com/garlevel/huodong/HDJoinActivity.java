/*
 * Sign-up screen for one activity whose id arrives as the hdId extra. Picked image paths collect
 * in images, up to MAXNUM. Adding a picture goes through HDSelectPicActivity, whose result code
 * chooses either the system camera or ImageDisplayActivity. Tapping a thumbnail opens
 * HDJoinViewPagerActivity, which can ask for that picture to be removed. showImages rebuilds the
 * thumbnail strip after every change. submit checks the name and phone, calls HDServer.join on a
 * background thread and handles the reply on the UI thread.
 */
package com.garlevel.huodong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlevel.tools.ImageTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.tools.ValidateTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldemex.tiennews.hebei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 活动报名：姓名、电话、说明和最多 MAXNUM 张图片（拍照或相册），提交到服务器
 */
public class HDJoinActivity extends Activity implements View.OnClickListener {

	/**
	 * Attachment limit, checked before picking and also passed to the gallery picker as maxnum.
	 */
	static final int MAXNUM = 3;
	/**
	 * All four serve as request codes; CAMERA and GALLERY also come back as result codes from
	 * HDSelectPicActivity to say which source the user chose.
	 */
	static final int SELECT = 1, CAMERA = 4, GALLERY = 5, VIEW = 3;

	LinearLayout backLayout, imageLayout;
	EditText name, phone, content;
	ImageView addPic;
	Button submit;
	int hdId;
	/**
	 * Local file paths in display order; each thumbnail's tag is its index in this list.
	 */
	ArrayList<String> images = new ArrayList<String>();
	HDServer server = new HDServer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_join);
		backLayout = (LinearLayout) findViewById(R.id.back);
		imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		content = (EditText) findViewById(R.id.content);
		addPic = (ImageView) findViewById(R.id.add_pic);
		submit = (Button) findViewById(R.id.submit);
		// Defaults to -1 when the extra is missing and is sent to the server unchanged.
		hdId = getIntent().getIntExtra("hdId", -1);
		// Assumes someone is logged in: PublicValue.USER is dereferenced here and again in submit.
		if (PublicValue.USER.getMobile() != null) {
			phone.setText(PublicValue.USER.getMobile());
		}
		backLayout.setOnClickListener(this);
		addPic.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			finish();
		} else if (v == addPic) {
			// Refuses to open the picker once the limit is reached; below it, the gallery route
			// also passes the current count so the picker can cap the selection.
			if (images.size() >= MAXNUM) {
				Toast.makeText(this, "图片不能多于" + MAXNUM + "张", Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(new Intent(this, HDSelectPicActivity.class), SELECT);
			}
		} else if (v == submit) {
			submit();
		} else {
			// 缩略图：位置从 1 起，返回的 num 为 0 表示未删除
			Intent intent = new Intent(this, HDJoinViewPagerActivity.class);
			// Only thumbnails created by showImages reach this branch, so the tag is always an
			// Integer index.
			intent.putExtra("position", (Integer) v.getTag() + 1);
			intent.putExtra("url", images.get((Integer) v.getTag()));
			startActivityForResult(intent, VIEW);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// First stage of adding: the chooser picked the camera, so the system capture activity
		// starts, and its small Bitmap comes back under the data extra.
		if (requestCode == SELECT && resultCode == CAMERA) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
		} else if (requestCode == SELECT && resultCode == GALLERY) {
			Intent intent = new Intent(this, ImageDisplayActivity.class);
			intent.putExtra("maxnum", MAXNUM);
			intent.putExtra("num", images.size());
			startActivityForResult(intent, GALLERY);
		} else if (requestCode == GALLERY && resultCode == 2 && data != null) {
			images.addAll(data.getStringArrayListExtra("imagelist"));
			showImages();
		} else if (requestCode == VIEW && data != null && data.getIntExtra("num", 0) > 0) {
			// num is 1-based, so num 3 removes index 2. Only num > 0 is checked here, not the
			// result code.
			images.remove(data.getIntExtra("num", 0) - 1);
			showImages();
		} else if (requestCode == CAMERA && resultCode == RESULT_OK && data != null) {
			// The file is named by the capture time to the second, with a .jpg suffix.
			String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
			try {
				// The camera bitmap is compressed by ImageTools.comp and saved under tempImage,
				// and its full path is recorded. Any exception skips the add and shows a toast
				// instead.
				Tools.saveImage(new ImageTools().comp((Bitmap) data.getExtras().get("data")), PublicValue.tempImage, fileName);
				images.add(PublicValue.tempImage + fileName);
				showImages();
			} catch (Exception e) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Rebuilds the strip from scratch: clears it, then adds one 80dp square, center-cropped view
	 * per path, tagged with its index and routed back to onClick.
	 */
	void showImages() {
		imageLayout.removeAllViews();
		int size = Tools.dip2px(this, 80);
		for (int i = 0; i < images.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			imageView.setTag(i);
			imageView.setOnClickListener(this);
			ImageLoader.getInstance().displayImage("file://" + images.get(i), imageView);
			imageLayout.addView(imageView);
		}
	}

	void submit() {
		final String nameStr = name.getText().toString().trim();
		final String phoneStr = phone.getText().toString().trim();
		// The name only has to be non-blank after trimming; the phone must pass
		// ValidateTools.phoneValidate.
		if (nameStr.equals("")) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ValidateTools.phoneValidate(phoneStr)) {
			Toast.makeText(this, "请填写合法手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled so repeated taps cannot send duplicate sign-ups; it is re-enabled on the UI
		// thread whatever the outcome.
		submit.setEnabled(false);
		final String contentStr = content.getText().toString();
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread because join does network I/O; the images list is
				// passed as is.
				final JSONObject reply = server.join(hdId, PublicValue.USER.getUid(), nameStr, phoneStr, contentStr, images);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						submit.setEnabled(true);
						// null means a network or parse failure. Otherwise the server's msg is
						// shown, and only ret 1 closes the screen.
						if (reply == null) {
							Toast.makeText(HDJoinActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(HDJoinActivity.this, reply.optString("msg"), Toast.LENGTH_SHORT).show();
							if (reply.optInt("ret") == 1) {
								finish();
							}
						}
					}
				});
			}
		}.start();
	}
}
