/*
 * Screen for requesting a password reset. It reads a login name and an email and rejects either
 * one with a toast when it is empty; otherwise it shows a loading dialog and runs SubmitThread in
 * the background. The thread calls UserServer.findPwd, turns the JSON reply into a Bundle and
 * posts it as message 1 to MyHandler, which closes the dialog and shows the reply text on the main
 * thread. The click handler, the worker thread and the handler share the input values and the
 * dialog, so the dialog must exist before the thread's message arrives.
 */
package com.garlevel.ydhb.user;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlevel.UI.MyDialog;
import com.garlevel.server.UserServer;
import com.garlevel.tools.StringTools;
import com.caldemex.tiennews.hebei.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 *
 */
public class FindPasswordActivity extends Activity {

	Button backBtn, submitBtn;
	EditText loginName, email;
	String loginNameValue, emailValue;
	Dialog dialog;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		findView();
		addEvent();
		// Created on the main thread, so handleMessage runs there. Clicks only arrive after
		// onCreate returns, so the handler is set before any SubmitThread uses it.
		handler = new MyHandler();
	}

	/**
	 * 查找组建ID
	 */
	private void findView() {
		backBtn = (Button) findViewById(R.id.back);
		submitBtn = (Button) findViewById(R.id.submit);
		loginName = (EditText) findViewById(R.id.loginName);
		email = (EditText) findViewById(R.id.email);
	}

	/**
	 * 添加组件事件
	 */
	private void addEvent() {
		backBtn.setOnClickListener(new Click());
		submitBtn.setOnClickListener(new Click());
	}

	/**
	 * 事件处理
	 */
	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view == backBtn) {
				finish();
			} else if (view == submitBtn) {
				loginNameValue = loginName.getText().toString();
				emailValue = email.getText().toString();
				if(loginNameValue == null || "".equals(loginNameValue)) {
					Toast.makeText(getApplicationContext(), "请输入登录名", Toast.LENGTH_SHORT).show();
					return;
				}
				if(emailValue == null || "".equals(emailValue)) {
					Toast.makeText(getApplicationContext(), "请输入邮箱", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog = MyDialog.createLoadingDialog(FindPasswordActivity.this, "数据提交中...");
				dialog.show();
				new Thread(new SubmitThread()).start();
			}
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
				case 1:
					dialog.cancel();
					Toast.makeText(FindPasswordActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}

	class SubmitThread implements Runnable {
		@Override
		public void run() {
			UserServer server = new UserServer();
			Message msg = new Message();
			msg.what = 1;
			Bundle b = new Bundle();
			msg.setData(b);
			// Only the login name is URL-encoded as UTF-8; the email is passed as typed.
			String jsonStr = server.findPwd(StringTools.URLEncoding(loginNameValue, StringTools.UTF8), emailValue);
			try {
				JSONObject json = new JSONObject(jsonStr);
				b.putInt("ret", json.getInt("ret"));
				b.putString("msg", json.getString("msg"));
			} catch (JSONException e) {
				b.putInt("ret", 0);
				b.putString("msg", "系统繁忙");
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}

}
