/*
 * Shows a delivery code fetched from the server for the logged-in member and device. onCreate
 * loads the user and stored uid, then runs LoadData. LoadData shows a loading dialog and spins the
 * refresh icon while it sends a GET request. It then shows either the code or a toast. Refresh
 * reruns the fetch, and the SMS and call buttons only act once a code has been received.
 */
package com.garlevel.ydhb.temp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.UI.MyDialog;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.caldemex.tiennews.hebei.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SnowWine extends Activity {

	private Button backBtn;
	private Button sendMsgBtn;
	private Button callPhoneBtn;
	private ImageView refreshBtn;
	private TextView codeTxt;

	/**
	 * Replaced by a new task on each refresh because an AsyncTask instance can be executed only
	 * once.
	 */
	private LoadData loadData = null;

	private String UID;

	/**
	 * errorMsg and code are written by doInBackground on a worker thread and read in onPostExecute
	 * and the click handler.
	 */
	private String errorMsg;
	private String code;

	// 加载框
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snow_wine);
		backBtn = (Button) findViewById(R.id.back);
		sendMsgBtn = (Button) findViewById(R.id.sendMsg);
		callPhoneBtn = (Button) findViewById(R.id.callPhone);
		refreshBtn = (ImageView) findViewById(R.id.refresh);
		codeTxt = (TextView) findViewById(R.id.code);

		// 获取用户信息
		PublicValue.USER = Tools.getUserInfo(this);
		// 获取UID
		UID = SharedPreferencesTools.getValue(this, "uid", "uid");

		loadData = new LoadData();
		// 拉取数据
		loadData.execute(100);
		addEvent();
	}

	private void addEvent() {
		backBtn.setOnClickListener(new OnClick());
		refreshBtn.setOnClickListener(new OnClick());
		sendMsgBtn.setOnClickListener(new OnClick());
		callPhoneBtn.setOnClickListener(new OnClick());
	}

	private void doSendSMSTo(String phoneNumber, String message) {
		// If the number is not a valid global phone number, nothing happens and the user gets no
		// message.
		if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
			intent.putExtra("sms_body", message);
			startActivity(intent);
		}
	}

	private void CallPhone(String number) {
		// ACTION_CALL dials immediately rather than opening the dialer, which on Android requires
		// the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		startActivity(intent);
	}

	// 异步拉取服务器数据
	private class LoadData extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			dialog = MyDialog.createLoadingDialog(SnowWine.this, "正在拉取提货码……");
			dialog.show();
			// 设置刷新按钮转动效果
			Animation operatingAnim = AnimationUtils.loadAnimation(SnowWine.this, R.anim.refresh_rotating);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			refreshBtn.startAnimation(operatingAnim);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int ret = 0;
			
			// The request carries the member id from the user loaded in onCreate and the device's
			// stored unique code.
			String url = PublicValue.BASEURL + "getDeliveryCode.do?" + "memberid=" + PublicValue.USER.getUid()
					+ "&uniquecode=" + UID;
			String result = Tools.executeHttpGet(url);
			// The result code is -1 for no response or unparsable JSON, 0 for a server refusal
			// with a message, and 1 when a code was returned.
			if(result == null)
				ret = -1;
			else{
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json.getInt("ret") == 0){
						errorMsg = json.getString("msg");
						ret = 0;
					}else if(json.getInt("ret") == 1){
						ret = 1;
						code = json.getString("code");
					}
				} catch (JSONException e) {
					ret = -1;
				}
			}
			
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			refreshBtn.clearAnimation();
			// The dialog is cancelled only if it is still showing.
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			switch (result) {
			case -1:
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				codeTxt.setText(code);
				break;

			default:
				break;
			}
		}
	}

	private class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == refreshBtn) {
				loadData = new LoadData();
				loadData.execute(100);
			} else if (v == backBtn) {
				finish();
			} else if (v == sendMsgBtn) {
				// A null or empty code blocks sending, so the message is only composed after a
				// successful fetch.
				if (code == null || "".equals(code)) {
					Toast.makeText(getApplicationContext(), "尚未取得提货码，不能发送短信", Toast.LENGTH_SHORT).show();
				} else {
					// Only the code is filled in; the name, phone and address lines are left blank
					// for the user to complete in the SMS app.
					String message = "提货码：" + code + "\n姓名：" + "\n电话：" + "\n收货地址：";
					doSendSMSTo("13900000000", message);
				}
			} else if (v == callPhoneBtn) {
				// The same code check guards the call button as the SMS button.
				if (code == null || "".equals(code)) {
					Toast.makeText(getApplicationContext(), "尚未取得提货码，不能拔打电话", Toast.LENGTH_SHORT).show();
				} else {
					CallPhone("4000000000");
				}
			}
		}
	}
}
