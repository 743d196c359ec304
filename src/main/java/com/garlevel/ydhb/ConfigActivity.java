/*
 * A settings screen that keeps three on/off switches (push, Wi-Fi, auto-load-more) in the
 * "configInfo" preferences, shows and clears the cache size, and runs an update flow. initPage
 * loads the switches on each onStart, and Click flips them and writes each change straight back.
 * GetVersion asks the server for the latest version off the main thread, records appPath and
 * PublicValue.lastVersion, and posts the result to MyHandler. MyHandler may then open
 * showUpdataDialog, whose confirm button starts downLoadApk to download, signature-check and
 * install the package. Both background threads report to the main thread through the shared
 * handler field.
 */
package com.garlevel.ydhb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.caldemex.tiennews.hebei.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigActivity extends Activity {
	Button pushBtn;//推送设置按钮
	Button wifiBtn;//wifi开关
	Button moreBtn;//自动加载更多
	LinearLayout backBtn;//返回按钮
	TextView loginOutTxt;//登出按钮
	TextView checkOrDownVisionBtn;//检查或者下载更新
	TextView aboutTxt;//关于
	RelativeLayout hc_layout;
	TextView hc_text;
	TextView vision;
	String lastVersion;
	int visionClickNumber = 0;
	/**
	 * URL of the newer package, built by GetVersion from BASEURL and the server's url field;
	 * downLoadApk reads it, so it stays empty until a check has succeeded.
	 */
	String appPath = ""; 
	/**
	 * Assigned at the end of onCreate; GetVersion and the download thread post their results to
	 * it.
	 */
	Handler handler;
	/**
	 * Each switch starts as on; initPage replaces these values with the saved ones whenever a
	 * saved isPush exists.
	 */
	boolean pushOpen = true;
	boolean wifiOpen = true;
	boolean moreOpen = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		if(savedInstanceState!=null){
			//重建activity，读取用户——使用用户信息恢复重建的activity
			PublicValue.USER = Tools.getUserInfo(this);
		}
		pushBtn =(Button)findViewById(R.id.pushBtn);
		wifiBtn =(Button)findViewById(R.id.wifiBtn);
		moreBtn =(Button)findViewById(R.id.moreBtn);
		backBtn = (LinearLayout)findViewById(R.id.back);
		hc_text = (TextView) findViewById(R.id.hc_text);
		// The label sums the internal cache and, when external storage is mounted, the external
		// cache.
		hc_text.setText(getCacheText());
		hc_layout = (RelativeLayout) findViewById(R.id.hc_layout);
		addEvent();
		handler = new MyHandler();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running initPage in onStart re-reads the saved switches every time the screen becomes
		// visible again.
		initPage();
	}
	//添加监听事件
	private void addEvent(){
		pushBtn.setOnClickListener(new Click());
		backBtn.setOnClickListener(new Click());
		wifiBtn.setOnClickListener(new Click());
		moreBtn.setOnClickListener(new Click());
		hc_layout.setOnClickListener(new Click());
	}
	//初始化界面
	private void initPage(){
		// Values are stored as the strings "true" or "false", which is why each one is cast to
		// String and parsed.
		Map<String, ?> values = SharedPreferencesTools.getValue(this, "configInfo");
		// On first run (no switch saved yet) the defaults are written, and the fields keep their initial true values.
		if(!values.containsKey("isPush")){
			Map<String,String> config = new HashMap<String, String>();
			config.put("isPush", "true");
			config.put("isWifiOpen", "true");
			config.put("isLoading", "true");
			SharedPreferencesTools.setValue(this, config, "configInfo");
		}else{
			pushOpen =  Boolean.parseBoolean((String)values.get("isPush"));
			// If isWifiOpen is absent, the cast gives null and parseBoolean turns it into false.
			wifiOpen =  Boolean.parseBoolean((String)values.get("isWifiOpen"));;
			// isLoading is checked on its own; when it is absent, moreOpen keeps its default of
			// true.
			if(values.containsKey("isLoading")){
				moreOpen =  Boolean.parseBoolean((String)values.get("isLoading"));
			}
		}
		// Only the closed image is set here; a switch that is on keeps the background given by the
		// layout.
		if(!pushOpen){
			pushBtn.setBackgroundResource(R.drawable.anniu_close);
		}
		if(!wifiOpen){
			wifiBtn.setBackgroundResource(R.drawable.anniu_close);
		}
		if(!moreOpen){
			moreBtn.setBackgroundResource(R.drawable.anniu_close);
		}
	}
	/**
	 * Dispatches on view identity, and each branch persists only the key it changed.
	 */
	class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v==pushBtn){
				if(pushOpen){
					pushBtn.setBackgroundResource(R.drawable.anniu_close);
					// stopPush and resumePush switch JPush delivery, and the saved isPush lets
					// initPage restore the matching button image.
					JPushInterface.stopPush(ConfigActivity.this);
					pushOpen = false;
				}else{
					pushBtn.setBackgroundResource(R.drawable.anniu_open);
					JPushInterface.resumePush(ConfigActivity.this);
					pushOpen = true;
				}
				Map<String,String> config = new HashMap<String, String>();
				config.put("isPush", String.valueOf(pushOpen));
				SharedPreferencesTools.setValue(ConfigActivity.this, config, "configInfo");
			}
			else if(v==backBtn) finish();
			
			else if (v == hc_layout) {
				// The external cache is cleared only when storage is mounted, the same condition
				// getCacheText uses when it measures.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					deleteFilesByDirectory(getExternalCacheDir());
				}
				deleteFilesByDirectory(getCacheDir());
				// Measures again after deleting, so the label shows whatever could not be removed.
				hc_text.setText(getCacheText());
			}
			else if (v == moreBtn) {
				if (moreOpen) {
					moreBtn.setBackgroundResource(R.drawable.anniu_close);
				} else {
					moreBtn.setBackgroundResource(R.drawable.anniu_open);
				}
				moreOpen = !moreOpen ? true : false;
				Map<String, String> config = new HashMap<String, String>();
				config.put("isLoading", String.valueOf(moreOpen));
				SharedPreferencesTools.setValue(ConfigActivity.this, config,
						"configInfo");
				//发送广播进行通知
				Intent intent = new Intent();
				// The new value travels in the boolean extra moreOpen, so any receiver registered
				// for autoload_action gets it without reading preferences.
				intent.setAction("autoload_action");
				intent.putExtra("moreOpen", moreOpen);
				Log.i("info", "=====================");
				sendBroadcast(intent);
			} else if (v == wifiBtn) {
				if (wifiOpen) {
					wifiBtn.setBackgroundResource(R.drawable.anniu_close);
				} else {
					wifiBtn.setBackgroundResource(R.drawable.anniu_open);
				}
				wifiOpen = !wifiOpen ? true : false;
				Map<String, String> config = new HashMap<String, String>();
				config.put("isWifiOpen", String.valueOf(wifiOpen));
				SharedPreferencesTools.setValue(ConfigActivity.this, config,
						"configInfo");
			}
		}
	}
	/**
	 * 密码验证 
	**/
	private void validata(){
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.debug_password).setView(input)
		  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  if("hljrbzslj".equals(input.getText().toString())){
					  ToTestModel();
				  }else{
					  Toast.makeText(getApplicationContext(), R.string.pwd_error, Toast.LENGTH_SHORT).show();
				  }
			  }
			})
		  .setNegativeButton(R.string.cancell, new DialogInterface.OnClickListener() {
		  		@Override
		  		public void onClick(DialogInterface dialog, int which) {}
		  })
		  .setCancelable(false)
		  .create().show();
	}
	
	/**
	 * 密码验证通过之后入测试模式
	**/
	private void ToTestModel(){
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入测试地址").setView(input)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The typed text is stored in PublicValue.ADDRESS before
								// ToTestModle is called, with no check on its form.
								PublicValue.ADDRESS = input.getText()
										.toString();
								Tools.debugLog(PublicValue.ADDRESS);
								PublicValue.ToTestModle();
								Toast.makeText(getApplicationContext(), "已切入到测试模式",
										Toast.LENGTH_LONG).show();
							}
						})
				.setNegativeButton(R.string.cancell,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}
	
	/**
	 * 检查版本号更新信息 
	**/
	protected class GetVersion extends Thread{
		String version="";
		@Override
		public void run() {
			String url = PublicValue.TESTURL+"getVersion.do?" + PublicValue.APPKEY + "&uniquecode=" + "123123";
			String result = Tools.executeHttpGet(url);
			Message msg = new Message();
			msg.what = 1;
			Bundle data = new Bundle();
			// The bundle is attached before it is filled; later puts still reach the handler
			// because the message holds this same object.
			msg.setData(data);
			if(result==null){
				data.putInt("ret", -1);
			}
			else{
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if(ret==1){
						version = json.getString("version");
						// A trailing x is removed and flagged as arg1 = 1; for example "2.3x"
						// becomes "2.3" with arg1 1.
						if(version.endsWith("x")){msg.arg1 = 1;version = version.replace("x", "");}
						PublicValue.lastVersion = version;
						appPath = PublicValue.BASEURL+json.getString("url");
						PublicValue.lastVersion = version;
						// Compared part by part as numbers, so "1.10" is above "1.9".
						if(Tools.compareVersion(version, this.getVersionName())>0){
							data.putInt("ret", 1);
						}
						else{
							data.putInt("ret", 0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendMessage(msg);
		}
		/**
		 * Returns the installed versionName, or null when the package lookup fails.
		 */
		public String getVersionName(){
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo;
			String version = null;
			try {
				packInfo = packageManager.getPackageInfo(getPackageName(),0);
				version = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				return version;
			}
			return version;
		}
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 0:
					// Here ret is read as a boolean: true stops push, while false, including a
					// missing value, initialises it.
					if(data.getBoolean("ret")){
						JPushInterface.stopPush(getApplicationContext());
					}
					else{
						JPushInterface.init(getApplicationContext());
					}
				break;
			case 1:
				switch (data.getInt("ret")) {
					case 0:Toast.makeText(getApplicationContext(), "您当前使用的为最新版本", Toast.LENGTH_SHORT).show();
						break;
					case 1:showUpdataDialog();break;
					case -1:Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();break;
				}
				break;
			// Shows the failure toast only for ret 0, then falls through to default, which only
			// breaks.
			case 2:if(data.getInt("ret")==0)Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns null when external storage is not mounted. Otherwise it writes the whole response to
	 * updata.apk in the external storage root, replacing any earlier file, and advances the
	 * progress bar by the running byte total.
	 */
	public File getFileFromServer(String path,ProgressDialog pd)throws Exception{
		//若包含sd卡
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Limits only the connection to 5 seconds; no read timeout is set here.
			conn.setConnectTimeout(5000);
			//获取文件大小
			int length =conn.getContentLength();
			// If the server sends no length, getContentLength gives -1, and that value goes to
			// setMax.
			pd.setMax(length);
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),"updata.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len =bis.read(buffer))!=-1) {
				fos.write(buffer, 0, len);
				total+=len;
				//获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		}
		else{
			return null;
		}
	}
	
	
	/*
	 * 显示更新提示对话框
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("更新提示");
		
		builer.setMessage("检查到新版本("+PublicValue.lastVersion+")是否更新");
		
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("yyyy", "下载apk,更新");
				downLoadApk();
			}
		});
		
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {}
		});
		dialog.show();
	}
	
	/**
	 * Shows a horizontal progress dialog, then downloads, checks and installs on a new thread. Any
	 * exception dismisses the dialog and posts what 2 with ret 0 so the main thread shows the
	 * failure toast. This includes a null file when storage is unmounted, which fails
	 * matchesInstalledPackage.
	 */
	public void downLoadApk(){
		final ProgressDialog pd;//进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread(){
			@Override
			public void run() {
				try {
					
					File file = getFileFromServer(appPath, pd);
					sleep(3000);
					// Installation goes ahead only if the archive has this app's package name and
					// exactly the same set of signers.
					if (!matchesInstalledPackage(file)) {
						throw new IllegalStateException("update package does not match installed application");
					}
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.what = 2;
					data.putInt("ret", 0);
					msg.setData(data);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}}.start();
	}

	/**
	 * Fails on a null file, an unparsable archive, an archive without signatures, or a different
	 * package name, all before any signatures are compared. Signatures are compared as sets, so
	 * their order does not matter and duplicates count once.
	 */
	private boolean matchesInstalledPackage(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * A VIEW intent with the package-archive MIME type hands the file to the system installer
	 * through a file URI.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * 返回该目录下所有文件的大小
	 */
	public long getCacheSize(File file) {
		long size = 0;
		File[] fileList = file.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getCacheSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;

	}

	/**
	 * Divides by 1024 until the value drops below 1 at the next unit, then rounds half-up to two
	 * places. For example, 1536 bytes gives 1.5 KB, which prints as "1.50KB". Anything under 1024
	 * bytes prints as "0K".
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		String resultSize = null;
		if (kiloByte < 1) {
			resultSize = "0K";
			return resultSize;
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			resultSize = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
			return resultSize;
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			resultSize = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
			return resultSize;
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			resultSize = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
			return resultSize;
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		resultSize = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString() + "TB";
		return resultSize;
	}
	/**
	 * Adds the external cache, only when mounted, to the internal cache and formats the byte
	 * total.
	 */
	public String getCacheText() {
		long cacheSize = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheSize += getCacheSize(getExternalCacheDir());
		}
		cacheSize += getCacheSize(getCacheDir());

		return getFormatSize(cacheSize);
	}
	// 删除目录下的文件

	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}
