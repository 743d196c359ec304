/*
 * Holds process-wide mutable values in public static fields that any screen can read or assign.
 * These cover the chosen city and paper, vote topics and the currently selected vote items, screen
 * size, video comments and statistics, category lists, and the font asset name. The values start
 * from the defaults written here and last as long as the process.
 */
package com.garlevel.systemdata;

import com.garlevel.domain.Comment;
import com.garlevel.domain.VoteItem;
import com.garlevel.domain.VoteTopic;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.szb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统应用数据
 *
 */
public class SystemDataForApp {
	public static String CITY; // 设置切换城市
	public static Paper PAPER;
	public static String PAPER_CATALOG_DATE;
	public static String voteType0="text";//投票纯文字
	public static String voteType1="text_pic";//投票文本图片选择
	public static String voteType2="text_vs";//投票文本PK
	public static String voteType3="text_scale";//投票文本占比
	/**
	 * Starts as the plain-text vote type; the other three voteType constants are its alternative
	 * values.
	 */
	public static String voteType =voteType0;
	public static List<VoteTopic> votes = null;//投票
	public static List<Votesubtopic> voteItems = null;//投票min
	public static String vote_action = "vote_action";//投票

	public static HashMap<Integer, VoteItem>  vote_map = new HashMap<Integer, VoteItem>();//投票选中item集合

	/**
	 * Zero until some caller assigns the measured screen size.
	 */
	public static int screen_width = 0; // 屏幕宽度
	public static int screen_hight = 0; // 屏幕高度
	public static List<Comment> videoCommentList = new ArrayList<Comment>(); // 视频评论
	public static Map<Integer, Map<String, Object>> videoMap = new HashMap<Integer, Map<String, Object>>(); // 视频数据统计

	public static List<String> list_ban = new ArrayList<String>();
	public static List<String> catalogList = new ArrayList<String>(); // 视频分类

	public static String FONT_STYLE = "STZhongsong_GB2312.ttf";
	public static boolean WIFIOPEND = false;
	
}
