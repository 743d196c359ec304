/*
 * Person record with name, sex as an int, degree, dates kept as strings, school, title and
 * picture, all read-only. The static lists are process-wide state shared between screens.
 * peopleList starts empty, while peopleJobs and peopleNews stay null until something assigns them.
 */
package com.garlevel.person;

import java.util.ArrayList;
import java.util.List;

/**
 * 人物；静态列表为各页面共用的数据
 */
public class PeopleBean {
	public static List<PeopleBean> peopleList = new ArrayList<PeopleBean>();
	public static List<PeopleJob> peopleJobs;
	public static List<PeopleNews> peopleNews;

	private int id;
	private String name;
	private int sex;
	private String degree;
	private String jointhePartyDay;
	private String joinInWorkDay;
	private String graduateSchool;
	private String ptitle;
	private String pic;
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getSex() {
		return sex;
	}
	public String getDegree() {
		return degree;
	}
	public String getJointhePartyDay() {
		return jointhePartyDay;
	}
	public String getJoinInWorkDay() {
		return joinInWorkDay;
	}
	public String getGraduateSchool() {
		return graduateSchool;
	}
	public String getPtitle() {
		return ptitle;
	}
	public String getPic() {
		return pic;
	}
}
