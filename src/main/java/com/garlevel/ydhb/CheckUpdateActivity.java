/*
 * Shows the installed version and checks a server for a newer one. A tap on the check button
 * starts a GetVersion thread, which fetches JSON, stores the latest version and the APK URL, and
 * posts a what=1 message with a ret code. The handler, on the UI thread, turns that code into a
 * toast or an update dialog. Confirming the dialog downloads the APK on another thread, shows
 * progress, checks that the package name and signatures match the installed app, then hands the
 * file to the system installer. Any download failure posts what=2 with ret 0, which the handler
 * shows as a toast. appPath is shared between the threads and is set only by a successful check.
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.caldemex.tiennews.hebei.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")

public class CheckUpdateActivity extends Activity{
	ImageView back;
	TextView verText;
	TextView check_down;
	Typeface typeface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		typeface = Typeface.createFromAsset(this.getAssets(), SystemDataForApp.FONT_STYLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_update);
		back = (ImageView) this.findViewById(R.id.back);
		verText = (TextView) this.findViewById(R.id.vision);
		check_down= (TextView) this.findViewById(R.id.check_down);
		verText.setTypeface(typeface);
		check_down.setTypeface(typeface);
		// Tools.getVision is not shown here; the label only prefixes its result with "v".
		verText.setText("当前版本号：v"+Tools.getVision(this));
		// This only chooses the button label; a tap always runs a fresh GetVersion check first in
		// either case.
		if (PublicValue.haveNewsVision) {
			check_down.setText("下载新版本");
		}else {
			check_down.setText("检测新版本");
		}
		initListerner();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Messages come from two senders: what=1 is the version check result and what=2 is
				// a failed download.
				Bundle b = msg.getData();
				switch (msg.what) {
				case 1:
					// Bundle.getInt returns 0 when no "ret" was put, so a what=1 message without
					// ret takes the case 0 branch; -1 means the HTTP request returned null, and 1
					// means the server version is newer.
					switch (b.getInt("ret")) {
					case -1:
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						showUpdataDialog();
						break;
					case 0:
						Toast.makeText(getApplicationContext(), "您当前使用的为最新版本", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					break;
				case 2:
					// The download thread only sends ret 0, on failure; a successful download
					// sends no message and starts the installer directly.
					if (b.getInt("ret")==0) {
						Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			
			}
			
		};
	}
	
	public void initListerner() {
		this.back.setOnClickListener(new Click());
		this.check_down.setOnClickListener(new Click());
	}
	class Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v==back) {
				CheckUpdateActivity.this.finish();
			}
			if (v==check_down) {
				
				new GetVersion().start();
			}
		}
		
	}
	String appPath;
    /**
     * Returns null when external storage is not mounted; otherwise streams the URL into updata.apk
     * at the root of external storage, replacing any earlier file. Progress max is the
     * Content-Length header, and progress is the running byte total: for example, a 2500-byte file
     * read as 1024, 1024 and 452 bytes sets progress to 1024, 2048 and 2500.
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception{
    	//如果相等的话表示当前的sdcard挂载在手机上并且是可用的
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		URL url = new URL(path);
    		HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
    		conn.setConnectTimeout(5000);
    		//获取到文件的大小 
    		pd.setMax(conn.getContentLength());
    		InputStream is = conn.getInputStream();
    		File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
    		FileOutputStream fos = new FileOutputStream(file);
    		BufferedInputStream bis = new BufferedInputStream(is);
    		byte[] buffer = new byte[1024];
    		int len ;
    		int total=0;
    		while((len =bis.read(buffer))!=-1){
    			fos.write(buffer, 0, len);
    			total+= len;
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

	Handler handler  = null;
	/**
	 * Only reached from the what=1, ret 1 case, after GetVersion has set PublicValue.lastVersion
	 * and appPath; the message shows that version.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this) ;
		builer.setTitle("更新提示") ;
		builer.setMessage("检查到新版本("+PublicValue.lastVersion+")是否更新") ;
		//当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i("yyyy", "下载apk,更新");
				downLoadApk();

			}
		});
		//当点取消按钮时不做任何举动  
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}

	/*
	 * 从服务器中下载APK
	 */
	public void downLoadApk() {
		final ProgressDialog pd;    //进度条对话框 
		pd = new  ProgressDialog(this);  
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread(){
			@Override
			public void run() {
				try {
					// appPath comes from the preceding GetVersion run; this runs on a background
					// thread because it does network and file I/O.
					File file = getFileFromServer(appPath, pd);
					sleep(3000);
					// A null file (storage not mounted) and a signature mismatch both go through
					// the catch block below, so the user sees the same download failed toast.
					if (file == null || !matchesInstalledSignature(file)) {
						throw new Exception("apk does not match installed package");
					}
					installApk(file);
					pd.dismiss(); //结束掉进度条对话框 
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					Bundle b = new Bundle();
					msg.what = 2;
					b.putInt("ret",0);
					msg.setData(b);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}}.start();
	}
	/**
	 * Reads the archive's package info with signatures. It returns true only when the archive has
	 * this app's package name and its signature array equals the installed one element by element,
	 * in the same order and with the same count. It also returns false when either array is null
	 * or the installed app reports no signatures.
	 */
	private boolean matchesInstalledSignature(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] expected = own.signatures;
			Signature[] actual = archive.signatures;
			return expected != null && actual != null && expected.length > 0
					&& Arrays.equals(expected, actual);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	//安装apk
	protected void installApk(File file) {
		Intent intent = new Intent();
		//执行动作
		intent.setAction(Intent.ACTION_VIEW);
		//执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
	}

	protected class GetVersion extends Thread {
		String version = "";
		@Override
		public void run() {
			// The uniquecode parameter is fixed at "123" for every request.
			String Url = PublicValue.TESTURL + "getVersion.do?" + PublicValue.APPKEY + "&uniquecode=" + "123";
			String result = Tools.executeHttpGet(Url);
			Message msg = new Message();
			msg.what = 1;
			Bundle data = new Bundle();
			msg.setData(data);
			if (result == null) {
				data.putInt("ret", -1);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// When the server's ret is not 1, nothing is stored and no ret is put before
					// the message is sent.
					if (json.getInt("ret") == 1) {
						version =json.getJSONObject("version").getString("version");
						// A trailing "x" marks the version: arg1 is set to 1, and every "x" is
						// removed, so "2.3x" becomes "2.3" before it is stored and compared.
						if (version.endsWith("x")) {
							msg.arg1 = 1;
							version = version.replace("x", "");
						}
						PublicValue.lastVersion =version;
						appPath = PublicValue.TESTURL+json.getJSONObject("version").getString("url");
						PublicValue.lastVersion = version;
						// Compared part by part as numbers, so "1.10" is above "1.9". A null
						// installed version name makes the comparison throw, which is caught and
						// leaves no ret, so the handler shows nothing.
						if (Tools.compareVersion(version, getVersionName())>0) {
							data.putInt("ret", 1);
						}else {
							data.putInt("ret", 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			handler.sendMessage(msg);
		}
		/**
		 * Returns the installed versionName, or null if the package manager cannot find this app.
		 */
		public String getVersionName() {  
		    // 获取packagemanager的实例  
		    PackageManager packageManager = getPackageManager();  
		    // getPackageName()是当前应用的包名  
		    PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(getPackageName(),0);
				return packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			return null;  
		}
	}
}
