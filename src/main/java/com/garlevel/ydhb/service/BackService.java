/*
 * Runs two one-shot background threads as soon as the service is created; it offers no binding.
 * One fetches the latest version string from the server and records it. If that version is above
 * the installed versionName, it sets a flag and posts a notification that opens the config screen.
 * The other deletes the plain files in the temporary image directory.
 */
package com.garlevel.ydhb.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.ConfigActivity;
import com.caldemex.tiennews.hebei.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BackService extends Service {

	/**
	 * Written by the GetVersion thread with the server's version string after any trailing x has
	 * been stripped.
	 */
	String version;
	String appPath;

	NotificationManager mNotificationManager;
	Notification mNotification;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		new GetVersion().start();

		new CleanTempFile().start();
	}

	class CleanTempFile extends Thread {
		@Override
		public void run() {
			try {
				delete(PublicValue.tempImage);
			} catch (Exception e) {
				Tools.debugLog(e.getMessage());
			}
		}

		/**
		 * Deletes only files directly inside the directory; subdirectories and their contents are
		 * left alone.
		 */
		private void delete(String path) {
			File tmepFile = new File(path);
			if (tmepFile.exists()) {
				File[] files = tmepFile.listFiles();
				for (File file : files) {
					if (file.isFile())
						file.delete();
				}
			}
		}
	}

	// 获取版本号
	public String getVersionName() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			// 得到应用版本号
			return packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		// Returns null when the app's own package info cannot be found.
		return null;

	}

	class GetVersion extends Thread {
		@Override
		public void run() {
			String url = PublicValue.BASEURL + "getVersion.do";
			String result = Tools.executeHttpGet(url);
			// A null response skips the version check entirely, so no flag is set and no notice is
			// shown.
			if (result != null) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json.getInt("ret") == 1) {
						version = json.getString("version");
						// If the string ends in x, every x is removed, not only the last one; for
						// example "2.1x" becomes "2.1".
						if (version.endsWith("x"))
							version = version.replace("x", "");
						PublicValue.lastVersion = version;
						// Compared part by part as numbers, so "1.10" is above "1.9".
						if (Tools.compareVersion(version, getVersionName()) > 0) {
							// These PublicValue fields are static and shared, so other screens can
							// read them after this thread sets them.
							PublicValue.haveNewsVision = true;
							sendNotice();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void sendNotice() {
		Intent notificationIntent = new Intent(this, ConfigActivity.class);
		// Request code 0 with no flags; tapping the notification opens ConfigActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.icon).setTicker("检测到新版本")
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle("升级提示")
				.setContentText("检测到有新版本可以升级");

		mNotification = builder.build();

		// Assigned after build, so the notification's defaults are only the default sound.
		mNotification.defaults = Notification.DEFAULT_SOUND;

		// The fixed id 10 means a later notice replaces an earlier one instead of stacking.
		mNotificationManager.notify(10, mNotification);
	}

}
