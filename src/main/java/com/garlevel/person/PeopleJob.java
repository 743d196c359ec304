/*
 * One career step of a person, with an id, a description text and a date string, all read-only.
 */
package com.garlevel.person;

/**
 * 人物履历的一步；storyDate 为 "yyyy-MM-dd"
 */
public class PeopleJob {
	private int id;
	private String phistory;
	private String storyDate;
	public int getId() {
		return id;
	}
	public String getPhistory() {
		return phistory;
	}
	public String getStoryDate() {
		return storyDate;
	}
}
