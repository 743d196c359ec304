package com.garlevel.domain;

import java.io.Serializable;

/**
 * Serializable data holder for a vote topic: text, image, url, times, flags, ordering and
 * identifiers, with plain getters and setters and no logic. Times and total_count are kept as
 * strings, so callers parse them themselves.
 */
public class VoteTopic implements Serializable{
	/**
	 * A fixed serialVersionUID keeps earlier serialized topics readable as long as field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String description;
	private String endtime;
	/**
	 * The image and url are stored exactly as given; no validation or path joining happens here.
	 */
	private String image;
	/**
	 * Every Integer field here is boxed, so an unset value is null and unboxing it to int throws
	 * NullPointerException.
	 */
	private Integer is_disabled;
	private Integer is_restrict_member;
	private Integer is_restrict_phone;
	private Integer mediaid;
	private Integer priority;
	private Integer repeattime;
	private String strattime;
	private String title;
	private String total_count;
	private String url;
	private Integer view_type;
	private Integer votetopic_id;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public Integer getIs_disabled() {
		return is_disabled;
	}
	public void setIs_disabled(Integer is_disabled) {
		this.is_disabled = is_disabled;
	}
	public Integer getIs_restrict_member() {
		return is_restrict_member;
	}
	public void setIs_restrict_member(Integer is_restrict_member) {
		this.is_restrict_member = is_restrict_member;
	}
	public Integer getIs_restrict_phone() {
		return is_restrict_phone;
	}
	public void setIs_restrict_phone(Integer is_restrict_phone) {
		this.is_restrict_phone = is_restrict_phone;
	}
	public Integer getMediaid() {
		return mediaid;
	}
	public void setMediaid(Integer mediaid) {
		this.mediaid = mediaid;
	}
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	public Integer getRepeattime() {
		return repeattime;
	}
	public void setRepeattime(Integer repeattime) {
		this.repeattime = repeattime;
	}
	public String getStrattime() {
		return strattime;
	}
	public void setStrattime(String strattime) {
		this.strattime = strattime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTotal_count() {
		return total_count;
	}
	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Integer getView_type() {
		return view_type;
	}
	public void setView_type(Integer view_type) {
		this.view_type = view_type;
	}
	public Integer getVotetopic_id() {
		return votetopic_id;
	}
	public void setVotetopic_id(Integer votetopic_id) {
		this.votetopic_id = votetopic_id;
	}
	/**
	 * Static accessor that returns the constant 1 and touches no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
