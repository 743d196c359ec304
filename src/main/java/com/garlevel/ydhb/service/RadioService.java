package com.garlevel.ydhb.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.garlevel.tools.Tools;
import com.garlevel.ydhb.proxy.RadioPrxy;

/**
 * Plays a single stream URL; calling play again with the same URL toggles pause and resume.
 */
public class RadioService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	private final IBinder binder = new RadioBinder();
	MediaPlayer player;
	String url = "";
	private RadioPrxy prxy;

	public void setPrxy(RadioPrxy prxy) {
		this.prxy = prxy;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding or starting, whichever comes first, creates the player, so the player must exist
		// before play or the getters are called.
		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
		}
		return binder;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The proxy must be set before playback ends, or this throws.
		prxy.mediaComplete();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void play(String url) {
		try {
			if (url.equals(this.url)) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
			} else {
				if (player.isPlaying())
					player.stop();
				// 切换数据源前需回到空闲状态
				player.reset();
				player.setDataSource(url);
				// Prepared off the UI thread; onPrepared starts it.
				player.prepareAsync();
			}
			// The URL is recorded even when preparing it fails, so the next call with that URL
			// toggles instead of reloading.
			this.url = url;
		} catch (Exception e) {
			Tools.debugLog(e.toString());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
		}
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player.isPlaying()) {
			player.stop();
		}
		// Release frees the native player; it must not be used after destroy.
		player.release();
		url = "";
		Tools.debugLog("Servce Destory");
	}

	public int getMediaPlayerDuration() {
		return player.getDuration();
	}

	public int getMediaPlayerCurrentPostion() {
		return player.getCurrentPosition();
	}
	
	public boolean isPlaying(){
		return player != null ? player.isPlaying() : false;
	}

	public class RadioBinder extends Binder {
		public RadioService getService() {
			return RadioService.this;
		}
	}
}
