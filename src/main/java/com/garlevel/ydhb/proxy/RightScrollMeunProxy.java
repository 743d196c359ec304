/*
 * Contract for asking whether a right-side menu is showing and for toggling it.
 */
package com.garlevel.ydhb.proxy;

/**
 * 右侧菜单控制
 */
public interface RightScrollMeunProxy {
	boolean MeunIsShowing();

	void ShowOrHiddenMeun();
}
