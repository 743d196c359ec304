/*
 * Process-wide mutable state. The URL fields are derived from ADDRESS by ToTestModle, which the
 * static initializer runs once. After changing ADDRESS, ToTestModle must be called again, or the
 * old URLs stay in use. Other fields hold the logged-in user, screen width, font sizes, category
 * lists and various values that other classes write.
 */
package com.garlevel.tools;

import android.graphics.drawable.Drawable;

import com.garlevel.domain.Category;
import com.garlevel.domain.GoodsCategory;
import com.garlevel.domain.Image;
import com.garlevel.domain.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据：服务器地址、登录用户、屏幕宽度、分类等
 */
public class PublicValue {

	/** 服务器地址（设置）；ConfigActivity 改写后调用 ToTestModle() */
	public static String ADDRESS = "http://127.0.0.1:18089/";
	/** 接口地址的参数片段，用法 "?"+APPKEY 或 "&"+APPKEY */
	public static String APPKEY = "appkey=zhb";

	/**
	 * Set to ADDRESS plus ydhb/. ADDRESS must end in a slash for all these joins to form valid
	 * URLs.
	 */
	public static String TESTURL;
	public static String BASEURL;
	public static String SERVERBASEURL;
	/** 图片地址，不带结尾的 "/"（后接以 "/" 开头的路径） */
	public static String IMAGESERVERPATH;
	public static String IMAGESERVERPATH_BIG;
	public static String MYUPLOADIMAGEPATH;

	static {
		// Runs at class load, so the URLs exist before any request reads them.
		ToTestModle();
	}

	/** 按 ADDRESS 重建各个地址 */
	public static void ToTestModle() {
		TESTURL = ADDRESS + "ydhb/";
		BASEURL = ADDRESS + "ydhbapp/";
		SERVERBASEURL = ADDRESS;
		// Both image paths are the same ADDRESS plus img, with no trailing slash.
		IMAGESERVERPATH = ADDRESS + "img";
		IMAGESERVERPATH_BIG = ADDRESS + "img";
		MYUPLOADIMAGEPATH = ADDRESS + "upload";
	}

	/** 当前登录用户，null 为未登录 */
	public static Member USER;
	/** 屏幕宽度(px)，由 Tools.getScreenWidth 填写 */
	public static int WIDTH;

	/** 字号(sp) */
	public static float SUPERBIG = 22f;
	public static float BIG = 20f;
	public static float MIDDEL = 18f;
	public static float SMALL = 16f;

	/**
	 * These lists start empty and are shared by every screen that reads PublicValue.
	 */
	public static List<Category> CATEGORYS = new ArrayList<Category>();
	public static List<Category> IMGCATEGORYS = new ArrayList<Category>();
	public static List<Category> VIDEOCATEGORYS = new ArrayList<Category>();
	public static List<GoodsCategory> GOODSCATEGORYS = new ArrayList<GoodsCategory>();

	/** 拍照、选图的临时目录（以 "/" 结尾） */
	public static String tempImage = System.getProperty("java.io.tmpdir") + "/ydhb/";

	public static String lastVersion;
	public static boolean haveNewsVision = false;
	public static Image faceImage;
	public static Image ADIMAGE;
	public static Drawable IMAGE;

	/** ViewPager 的 id 计数，起点远离 aapt 的 0x7fXXXXXX */
	public static int VIWEPAGERID = 0x1000;
	/** 设备标识，随音视频列表请求发送 */
	public static String HARDID = "";
}
