/*
 * Registers a new account by phone number. Requesting a verification code starts a 180-second
 * button countdown and a background request, whose outcome is posted to a Handler and shown as a
 * toast. The user then submits phone, MD5-hashed password and code through RegistTask. A
 * successful registration chains into LoginTask, which logs in with the same fields, stores the
 * member globally and on the device, and closes the screen. Both tasks use the shared dialog field
 * for their loading dialog, and Click dispatches all four buttons by comparing the clicked view
 * with the fields.
 */
package com.garlevel.ydhb.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlevel.UI.MyDialog;
import com.garlevel.domain.Member;
import com.garlevel.server.UserServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.tools.ValidateTools;
import com.caldemex.tiennews.hebei.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

public class UserRegistActivity extends Activity {
	
	LinearLayout backButton;
	Button loginButton;
	EditText loginName, password, rePassword,phone,yzm;
	Typeface typeface;
	
	Button rigestButton;
	Dialog dialog;
	Handler handler;
	String vcode;
	Button yzmBtn;
	EditText email;
	EditText userword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_regist);
		backButton = (LinearLayout) findViewById(R.id.back);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginName = (EditText) findViewById(R.id.loginName);
		password = (EditText) findViewById(R.id.password);
        rePassword = (EditText)findViewById(R.id.rePassword);
        yzm = (EditText)findViewById(R.id.yanzhm);
		rigestButton = (Button)findViewById(R.id.rigestButton);
		yzmBtn = (Button)findViewById(R.id.yzm_btn) ;
		//获取字体
		typeface = Typeface.createFromAsset(getAssets(), SystemDataForApp.FONT_STYLE);
		
		//设置字体
		loginButton.setTypeface(typeface);
		loginName.setTypeface(typeface);
		password.setTypeface(typeface);
		rePassword.setTypeface(typeface);
		yzm.setTypeface(typeface);
		yzmBtn.setTypeface(typeface);
		//返回按钮
		backButton.setOnClickListener(new Click());
		loginButton.setOnClickListener(new Click());
		rigestButton.setOnClickListener(new Click());
		yzmBtn.setOnClickListener(new Click());
		// Runs on the main thread, so the verification-code thread posts here to show its toasts;
		// what 3, sent when the server answers ret 1, has no case and shows nothing.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 0:
					Toast.makeText(UserRegistActivity.this, "验证码获取不正确", Toast.LENGTH_SHORT).show();
					break;
					
				case 1:
					Toast.makeText(UserRegistActivity.this, "手机号已注册", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(UserRegistActivity.this, "验证码请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				
				
				}
			}
			
		
		};

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
 

	
	
	/******************************************************************
	*
	*资料验证
	*
	****************************************************************/
 
	private boolean validata() {
		// Checks phone format, then password format, then that both password entries match,
		// stopping at the first failure with a long toast; the verification code field takes no
		// part in the result.
		String pwd = password.getText().toString();
		String rePwd = rePassword.getText().toString();
		String userName = loginName.getText().toString().trim();
		yzm.getText().toString().trim();
		
		if(!ValidateTools.phoneValidate(userName)){
			Toast.makeText(this.getApplicationContext(), "手机号格式不对", Toast.LENGTH_LONG).show();
			return false;
		}
		if(!ValidateTools.passwordValidate(pwd)){
			Toast.makeText(this.getApplicationContext(), "密码由6-20位数字和字母组成",Toast.LENGTH_LONG).show();
			return false;
		}
		if (!pwd.equals(rePwd)) {
			Toast.makeText(this.getApplicationContext(),"两次密码不一致",Toast.LENGTH_LONG).show();
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * 
	 * 页面点击监听
	 *
	 */
	class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Each Click instance compares the clicked view against the field references, so the
			// four buttons can each hold a separate Click object.
			if(v == backButton)
			{
				UserRegistActivity.this.finish();
			}else if(v== loginButton){
				Intent intent = new Intent(UserRegistActivity.this,LoginActivity.class);
				startActivity(intent);
			 UserRegistActivity.this.finish();
			}else if(v==rigestButton){
				if(validata()){
					// The task runs only after validation passes; the argument 100 is not read by
					// doInBackground.
					new RegistTask().execute(100);
				}
			}
			else if(v==yzmBtn){
				// Only a well-formed phone starts the countdown and the request; the countdown
				// starts before the server answers, so the button stays locked for 180000 ms even
				// if the request fails.
				if(ValidateTools.phoneValidate(loginName.getText().toString().trim())){
				CountTime time=	new CountTime(180000, 1000);
				time.start();
				Thread mThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						UserServer userServer = new UserServer();
						String result = userServer.getYZM(loginName.getText().toString());
						// A new Message has what 0, so a JSON answer whose ret is neither 1 nor 2
						// keeps 0 and shows the wrong-code toast, as a parse failure does; a null
						// result sets 2.
						Message msg =new Message() ;
						
						if(result!=null)
						{
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.getInt("ret")==1)
								{
									msg.what = 3;
									
								}else if(jsonObject.getInt("ret")==2){
									
									msg.what = 1;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								msg.what = 0;
							}
						}
						else
							msg.what=2;
						
						
						handler.sendMessage(msg);
					}
				});
				mThread.start();}
				else{
					Toast.makeText(UserRegistActivity.this.getApplicationContext(),"手机号格式不对",Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	//注册成功后自动登录
	private class LoginTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// 显示加载对话框
			dialog = MyDialog.createLoadingDialog(UserRegistActivity.this,"注册成功正在为您登录");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				// Waits two seconds before logging in, with the loading dialog shown meanwhile.
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			UserServer server = new UserServer();
			Member user = server.userLogin(loginName.getText().toString()
					.trim(), password.getText().toString().trim(),UserRegistActivity.this);

			// 1 means a member came back; PublicValue.USER is overwritten even when the login
			// returns null, and only a non-null member is saved on the device.
			int result = user == null ? 0 : 1;
			PublicValue.USER= user;
			if (user != null) Tools.saveUserInfo(user, UserRegistActivity.this);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			// On failure the login screen is opened; in both cases this activity finishes.
			if (result <= 0) {
				Toast.makeText(UserRegistActivity.this.getApplicationContext(), "登录失败",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(UserRegistActivity.this,LoginActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(UserRegistActivity.this.getApplicationContext(), "登录成功",Toast.LENGTH_SHORT).show();
			}
			UserRegistActivity.this.finish();
		}

	}
	
	private class RegistTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			dialog = MyDialog.createLoadingDialog(UserRegistActivity.this,"正在注册，请稍后……");
			dialog.show();
			
		}
		@Override
		protected Integer doInBackground(Object... params) {
			// Stays -1 when the response is null, cannot be parsed, or carries a ret outside 0 to
			// 3, so all of these show the network toast.
			int result =-1;
			String url = PublicValue.TESTURL + "register.do";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("phone", loginName.getText().toString().trim());
			// The trimmed password is sent as its MD5 hash with no salt, while LoginTask passes
			// the plain trimmed password to userLogin.
			map.put("password", new Md5PasswordEncoder().encodePassword(password.getText().toString().trim(), null));
			map.put("vcode", yzm.getText().toString().trim());
			map.put("appkey", "zhb");
			map.put("uniquecode", "123123");
			UserServer server = new UserServer();
			String strResult = server.rigest(url, map);
			if (strResult == null) {
				result= -1;
			}else{
			Tools.debugLog(strResult);
			try{
				JSONObject jsonObject = new JSONObject(strResult);
				if(jsonObject.getInt("ret")==0)
				{
					result= 0;
				}else if(jsonObject.getInt("ret")==1)
				{
					result=1;
					
				}else if(jsonObject.getInt("ret")==2){
					
					result=2;
				}else if(jsonObject.getInt("ret")==3){
					result=3;
					
				}
			}catch(Exception e){
				
			}
			}
			return result;
		}
		
		
		@Override
		protected void onPostExecute(Integer result) {
			// The registering dialog is cancelled before LoginTask replaces the shared dialog
			// field with its own.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			switch(result){
			case -1:
				Toast.makeText(UserRegistActivity.this.getApplicationContext(), "亲，网络不给力啊！",Toast.LENGTH_SHORT).show();
			break;
			// ret 0 and ret 2 show the same wrong-code message; only ret 1 continues to the
			// automatic login.
			case 0:
				Toast.makeText(UserRegistActivity.this.getApplicationContext(), "验证码错误，请重新填写", Toast.LENGTH_SHORT).show();
			break;
			case 1:
				new LoginTask().execute(100);
				break;
			case 2:
				Toast.makeText(UserRegistActivity.this.getApplicationContext(), "验证码错误，请重新填写", Toast.LENGTH_SHORT).show();
			  break;
			case 3:
				Toast.makeText(UserRegistActivity.this.getApplicationContext(), "验证码已过期，请重新获取", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	}
	
	/**
	 * Locks the code button for the countdown and shows the whole seconds left, e.g. 179999 ms
	 * remaining displays 179; the two stored fields are copies of the constructor arguments.
	 */
	class CountTime extends CountDownTimer{

		long millisInFuture;
		long countDownInterval;
		public CountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture=millisInFuture;
			this.countDownInterval=countDownInterval;
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
		     yzmBtn.setClickable(false);            //设置不能点击
		     yzmBtn.setText(millisUntilFinished/1000+"秒");//设置倒计时时间
			
		}

		@Override
		public void onFinish() {
			yzmBtn.setClickable(true);//重新获得点击
		     yzmBtn.setText("获 取" );  //还原按钮文字
			
		}
		
		
	}

	
}
