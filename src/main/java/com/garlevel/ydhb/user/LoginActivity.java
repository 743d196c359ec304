/*
 * Login screen that signs a user in either with a name and password or through a third-party
 * platform account, and stores the result in PublicValue.USER. A password login posts message 1 to
 * show a loading dialog. A background thread then calls UserServer.userLogin and posts 2 (user
 * saved, screen closed) or 3 (error toast). Platform login goes through the ShareSDK callbacks:
 * onComplete builds account fields from the platform's stored profile, and PlatLoginThread calls
 * login3 and then posts 2. The worker threads and the main thread share loginHandler and dialog,
 * and each cancel assumes the dialog was created first.
 */
package com.garlevel.ydhb.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garlevel.UI.MyDialog;
import com.garlevel.base.BaseActivity;
import com.garlevel.domain.Member;
import com.garlevel.server.UserServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.caldemex.tiennews.hebei.R;

import java.util.HashMap;

import m.framework.utils.UIHandler;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
	private static final int MSG_USERID_FOUND = 1;
	EditText loginName, passwrod;
	TextView txWechat;
	TextView txQQ;
	TextView sinaWB;
	Button loginButton, rigestBtn, findPwdBtn;
	LinearLayout backBtn;
	Handler loginHandler;
	Dialog dialog;
	Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		setNeedBackGesture(true);
		//用户登录，以便始终保持登录状态
		PublicValue.USER = Tools.getUserInfo(this);
		// Prefills the name field from the configInfo preferences under key loginName.
		String loginNameTxt = SharedPreferencesTools.getValue(this,
				"loginName", "configInfo");
		loginName = (EditText) findViewById(R.id.loginName);
		loginName.setText(loginNameTxt);
		passwrod = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.loginButton);
		backBtn = (LinearLayout) findViewById(R.id.back);
		findPwdBtn = (Button) findViewById(R.id.forget_pwd);
		rigestBtn = (Button) findViewById(R.id.rigestButton);
		findPwdBtn.setOnClickListener(new OnClickView());
		loginButton.setOnClickListener(new OnClickView());
		backBtn.setOnClickListener(new OnClickView());
		rigestBtn.setOnClickListener(new OnClickView());

		// 设置字体样式
		typeface = Typeface.createFromAsset(this.getAssets(),
				SystemDataForApp.FONT_STYLE);
		loginName.setTypeface(typeface);
		passwrod.setTypeface(typeface);
		loginButton.setTypeface(typeface);
		findPwdBtn.setTypeface(typeface);
		rigestBtn.setTypeface(typeface);
		// Created on the main thread, so every case touches the dialog on the UI thread. Case 1
		// closes any dialog still showing before opening a new one. Cases 2 and 3 assume case 1 or
		// authorize has already set the dialog.
		loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (dialog != null && dialog.isShowing())
						dialog.cancel();
					dialog = MyDialog.createLoadingDialog(LoginActivity.this,
							"登录中...");
					dialog.show();
					break;
				case 2:
					dialog.cancel();
					finish();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(LoginActivity.this, "用户名或密码错误",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}

			}
		};

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	/**
	 * initParams must be called before start, since run reads these fields on the worker thread.
	 */
	class PlatLoginThread extends Thread {
		private String memcode;
		private String password;
		private String nickname;
		private String photopic;
		private String platform;

		public void initParams(String memcode, String password, String nickname, String photopic, String platform) {
			this.memcode = memcode;
			this.password = password;
			this.nickname = nickname;
			this.photopic = photopic;
			this.platform = platform;
		}
		
		public void run() {
			UserServer server = new UserServer();
			try {
				Member m = server.login3(memcode, password, nickname, photopic, platform,LoginActivity.this);
				
				if (m != null) {
					PublicValue.USER = m;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("debug", "Exception");
			}

			// Message 2 is sent whether login3 returned a member, returned null or threw, so the
			// screen always finishes. PublicValue.USER is only replaced on a non-null result.
			Message msg = new Message();
			msg.what = 2;
			loginHandler.sendMessage(msg);
		}
	}
	
	class OnClickView implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view == backBtn) {
				finish();
			} else if(view == rigestBtn) {
				Intent intent = new Intent(LoginActivity.this, UserRegistActivity.class);
				startActivity(intent);
				// Unlike the find-password branch, this one closes the login screen after starting
				// registration.
				finish();
			}  else if(view == findPwdBtn) {
				Intent mintent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(mintent);
			}
			else if (view == loginButton) {
				// Sent before the worker starts, so the loading dialog is queued ahead of the
				// result message. Both messages are handled in order on the main thread, so case 2
				// or 3 finds the dialog set.
				Message msg = new Message();
				msg.what = 1;
				loginHandler.sendMessage(msg);
				new Thread() {
					@Override
					public void run() {
						
						UserServer server = new UserServer();
						Member u = server.userLogin(loginName.getText().toString(), passwrod.getText().toString(),LoginActivity.this);
						Message msg = new Message();
						if (u != null) {
							PublicValue.USER = u;
							// 把用户信息保存起
							Tools.saveUserInfo(u, LoginActivity.this);
							msg.what = 2;
						} else {
							msg.what = 3;
						}
						loginHandler.sendMessage(msg);
					}
				}.start();
			}
		}
	}
	
	
	/**
	 * With a valid session, a user id and a signed-in user, this only posts MSG_USERID_FOUND to
	 * this callback. A valid session without those has its account removed, and then the platform
	 * is asked for the profile with single sign-on on.
	 */
	private void authorize(Platform plat) {
		dialog = MyDialog.createLoadingDialog(LoginActivity.this, "数据验证中...");
		dialog.show();
		Tools.debugLog("0");
		if (plat != null) {
			if (plat.isValid()) {
				String userId = plat.getDb().getUserId();
				if (!TextUtils.isEmpty(userId) && PublicValue.USER != null) {
					UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
					return;
				}
				plat.removeAccount();
			}
			
			Tools.debugLog("1");
			plat.setPlatformActionListener(this);
			plat.SSOSetting(true);
			plat.showUser(null);
			Tools.debugLog("2");
		}
	}

	

	
	@Override
	public void onCancel(Platform arg0, int arg1) {
		if (dialog.isShowing()) {
			dialog.cancel();
		}
	}

	@Override
	public void onComplete(Platform plat, int arg1, HashMap<String, Object> arg2) {
		Tools.debugLog("onComplete");
		
		// For a platform named X with user id 42, memcode is X_42; every platform account sends
		// the same fixed password string.
		String memcode = plat.getName() + "_" + plat.getDb().getUserId();
		String password = "PLATFORM_LOGIN_PASSWORD";
		String nickname = plat.getDb().getUserName();
		String photopic = plat.getDb().getUserIcon();
		String platform = plat.getName();
		PlatLoginThread thread = new PlatLoginThread();
		thread.initParams(memcode, password, nickname, photopic, platform);
		
		thread.start();
		
	}

	@Override
	public void onError(Platform plat, int arg1, Throwable t) {
		Tools.debugLog("onError");
		t.printStackTrace();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
