/*
 * Handles push broadcasts from JPush and acts on only two of them. When a notification arrives,
 * its JSON extra gives an integer id and type, which are stored with the alert title as a
 * collected push record. When a notification is opened, the running tasks are scanned for the
 * app's package. If the app is running, the type picks which screen to open; if not, the main
 * activity is launched. Any other push action is ignored.
 */
package com.garlevel.ydhb.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garlevel.domain.NewsPub;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SqlHleper;
import com.garlevel.ydhb.detail.ImgNewsDetailActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.detail.VideoNewsDetailActivity;
import com.garlevel.ydhb.radio.RadioDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// 处理接收到消息
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			try {
				bundle = intent.getExtras();
				// The extra must be JSON with integer "id" and "type" keys. If it is missing or
				// malformed, an exception is thrown and caught below, so no record is stored.
				String result = bundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject json = new JSONObject(result);

				int id = json.getInt("id");
				int type = json.getInt("type");
				String title = bundle.getString(JPushInterface.EXTRA_ALERT);

				SqlHleper sql = new SqlHleper();
				NewsPub news = new NewsPub();
				news.setId(id);
				news.setStype(type);
				news.setTitle(title);

				// The record is written through a context for the app's package. If that package
				// cannot be found, createPackageContext throws and nothing is stored.
				Context c = context.createPackageContext("com.caldemex.tiennews.hebei",
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				sql.addPushCollect(news, c);
				Log.e("", "");
			} catch (Exception e) {

			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			try {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
				// At most 100 running tasks are examined. The app counts as running if either the
				// top or the base activity of any task belongs to the package.
				List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);  
				boolean isAppRuning = false;
				String MY_PKG_NAME = "com.caldemex.tiennews.hebei";  
				for (ActivityManager.RunningTaskInfo info : list) {  
				    if(info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {  
				        isAppRuning = true;  
				        break;  
				    }  
				}  
				
				Intent _intent = new Intent();
				
				try {
					bundle = intent.getExtras();
					String jsonStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
					JSONObject json = new JSONObject(jsonStr);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// receiver's context, which has no activity task of its own.
					_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					int id = json.getInt("id");
					int type = json.getInt("type");
					_intent.putExtra("newsID", id);
					_intent.putExtra("type", type);
					// Type -1 opens the APK download URL in a viewer, and 0, 1, 2 and 5 each open
					// a different detail activity. Any other type starts nothing.
					if(isAppRuning){
						switch (type) {
						case -1://更新客户端
							
							String appPath = PublicValue.SERVERBASEURL + "apk/z_ydhb.apk";
							
							_intent.setAction(Intent.ACTION_VIEW);
				            _intent.setData(Uri.parse(appPath));
				            context.startActivity(_intent);
							
							break;
						case 0:
							_intent.setClass(context, NewsDetailActivity.class);
							context.startActivity(_intent);
							break;
						case 1:
							_intent.setClass(context, ImgNewsDetailActivity.class);
							context.startActivity(_intent);
							break;
						case 2:
							_intent.setClass(context, VideoNewsDetailActivity.class);
							context.startActivity(_intent);
							break;
						case 5:
							_intent.setClass(context, RadioDetailActivity.class);
							context.startActivity(_intent);
							break;

						default:
							break;
						}
					}else{
						// When the app is not running, the main activity is started by explicit
						// component, still carrying the newsID and type extras.
						_intent.setComponent(new ComponentName("com.caldemex.tiennews.hebei", "com.garlevel.ydhb.MainActivity"));
						_intent.setAction(Intent.ACTION_VIEW);
						context.startActivity(_intent);
					} 

				} catch (JSONException e) {
					e.printStackTrace();
					// If the extra is not valid JSON or lacks a key, the main activity is opened
					// instead of a detail screen.
					_intent.setComponent(new ComponentName("com.caldemex.tiennews.hebei", "com.garlevel.ydhb.MainActivity"));
					_intent.setAction(Intent.ACTION_VIEW);
					context.startActivity(_intent);
				}
			} catch (Exception e) { 
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
		} else {
		}
	}

}
