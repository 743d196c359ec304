/*
 * Serializable vote option with its own id, the id of its subtopic, a title, digest, image path
 * and priority, all read-only. The public isSelected flag is its only writable field and defaults
 * to false.
 */
package com.garlevel.domain;

import java.io.Serializable;

/**
 * 投票项；isSelected 为界面选中状态
 */
public class VoteItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer voteitem_id;
	private Integer votesubtopic_id;
	private String title;
	private String digest;
	private String image;
	private Integer priority;
	public boolean isSelected;
	public Integer getVoteitem_id() {
		return voteitem_id;
	}
	public Integer getVotesubtopic_id() {
		return votesubtopic_id;
	}
	public String getTitle() {
		return title;
	}
	public String getDigest() {
		return digest;
	}
	public String getImage() {
		return image;
	}
	public Integer getPriority() {
		return priority;
	}
}
