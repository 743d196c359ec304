/*
 * Serializable vote subtopic that belongs to a vote topic through votetopic_id. It holds a title,
 * description, image, an integer type and its list of VoteItem options. VoteItem is Serializable
 * too, so the whole tree can be put into a Bundle as one value.
 */
package com.garlevel.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 投票子题，作为 Fragment 参数传递，所以可序列化（含 VoteItem 列表）
 */
public class Votesubtopic implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer votesubtopic_id;
	private Integer votetopic_id;
	private String title;
	private String description;
	private String image;
	private int subtopic_type;
	private List<VoteItem> voteItems;
	public Integer getVotesubtopic_id() {
		return votesubtopic_id;
	}
	public Integer getVotetopic_id() {
		return votetopic_id;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getImage() {
		return image;
	}
	public int getSubtopic_type() {
		return subtopic_type;
	}
	public List<VoteItem> getVoteItems() {
		return voteItems;
	}
}
