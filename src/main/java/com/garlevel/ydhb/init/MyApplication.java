/*
 * Process-wide setup that runs once when the app starts. It stores itself in a static field for
 * getInstance, configures the image loader with three threads and a 4 MB LRU memory cache,
 * initialises JPush and starts BackService.
 */
package com.garlevel.ydhb.init;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.garlevel.ydhb.service.BackService;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 图片加载
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.build();
		// Must run before any screen calls ImageLoader.getInstance().displayImage, which fails on
		// an uninitialised loader.
		ImageLoader.getInstance().init(config);
		// 推送
		JPushInterface.init(this);
		// 后台服务（版本检查、清理临时图片）
		startService(new Intent(this, BackService.class));
	}
}
