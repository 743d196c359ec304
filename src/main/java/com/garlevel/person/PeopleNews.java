/*
 * News item about a person. Unlike the other beans it has setters for id, title, digest and stype,
 * which SqlHleper uses to rebuild items from the collect table. createdatetime, pubedNewsFile and
 * body stay null on those rebuilt items, because only those four values are stored.
 */
package com.garlevel.person;

import com.garlevel.domain.Image;
import java.util.List;

/**
 * 人事新闻；stype 为收藏类型（6），由收藏库填入
 */
public class PeopleNews {
	private int id;
	private String title;
	private String digest;
	private int stype;
	private String createdatetime;
	private List<Image> pubedNewsFile;
	private String body;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDigest() {
		return digest;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public int getStype() {
		return stype;
	}
	public void setStype(int stype) {
		this.stype = stype;
	}
	public String getCreatedatetime() {
		return createdatetime;
	}
	public List<Image> getPubedNewsFile() {
		return pubedNewsFile;
	}
	public String getBody() {
		return body;
	}
}
