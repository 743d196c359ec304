/*
 * Read-only activity record, one per element of the list reply, filled by Gson in HDServer. Field
 * names must match the JSON keys exactly, including endttime, can_join, vote_id and headpic.
 */
package com.garlevel.huodong;

/**
 * 活动（getactivitylist.do 的 data 项）
 */
public class HDBean {
	private int id;
	private String title;
	private String starttime;
	private String endttime;
	private String content;
	private int can_join;
	private int vote_id;
	private String headpic;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndttime() {
		return endttime;
	}

	public String getContent() {
		return content;
	}

	public int getCan_join() {
		return can_join;
	}

	public int getVote_id() {
		return vote_id;
	}

	public String getHeadpic() {
		return headpic;
	}
}
