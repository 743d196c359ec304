package com.garlevel.ydhb.proxy;

/**
 * 音频列表回调 (RadioAdapter keeps one; no method is called on it)
 */
public interface RadioProxy {
}
