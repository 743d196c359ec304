// Plain stand-in for ShareSDK's Platform (third-party sign-in in LoginActivity). Sign-in is not
// rebuilt: it never holds an account, and asking for the user reports onCancel on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {

	/** The signed-in account of a platform; here always empty. */
	public static class Db {

		public String getUserId() {
			return null;
		}

		public String getUserName() {
			return null;
		}

		public String getUserIcon() {
			return null;
		}
	}

	private final Db db = new Db();
	private PlatformActionListener listener;

	public String getName() {
		return getClass().getSimpleName();
	}

	public boolean isValid() {
		return false;
	}

	public Db getDb() {
		return db;
	}

	public void removeAccount() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	/**
	 * Always onCancel here, where ShareSDK fetches the user first.
	 */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onCancel(Platform.this, 0);
				}
			});
		}
	}
}
