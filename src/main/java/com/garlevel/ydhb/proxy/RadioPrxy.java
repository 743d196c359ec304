package com.garlevel.ydhb.proxy;

/**
 * 音频播放回调
 */
public interface RadioPrxy {
	/** 播放结束 */
	void mediaComplete();
}
