/*
 * Callback contract through which an ad image button reports a click.
 */
package com.garlevel.ydhb.proxy;

/**
 * 广告图片按钮点击回调
 */
public interface ADImageButtonProxy {
	void onImageButtonClick();
}
