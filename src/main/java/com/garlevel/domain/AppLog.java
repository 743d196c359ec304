/*
 * Plain data holder for one app log record: record and news ids, a hardware id string, operation
 * text, member id and a log timestamp kept as a string. The numeric fields are boxed Integers, so
 * each stays null until set.
 */
package com.garlevel.domain;

public class AppLog {
	private Integer id; 
	private Integer newsid; 
	public Integer getNewsid() {
		return newsid;
	}
	public void setNewsid(Integer newsid) {
		this.newsid = newsid;
	}
	private String apphardid;

	public String getApphardid() {
		return apphardid;
	}
	public void setApphardid(String apphardid) {
		this.apphardid = apphardid;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getOpercontent() {
		return opercontent;
	}
	public void setOpercontent(String opercontent) {
		this.opercontent = opercontent;
	}
	public Integer getMemberid() {
		return memberid;
	}
	public void setMemberid(Integer memberid) {
		this.memberid = memberid;
	}
	public String getLogdatetime() {
		return logdatetime;
	}
	public void setLogdatetime(String logdatetime) {
		this.logdatetime = logdatetime;
	}
	/**
	 * Declared after the accessors; their placement has no effect on the class.
	 */
	private String opercontent; 
	private Integer memberid; 
	private String logdatetime; 
	
	
	

}
