/*
 * Read-only detail record. id is an Integer and stays null when absent, unlike flag, which
 * defaults to 0. The image list may also be null.
 */
package com.garlevel.tsbl;

import com.garlevel.domain.Image;

import java.util.List;

/**
 * 报料详细
 */
public class BaoLiaoDetailBean {
	private Integer id;
	private int flag;
	private String title;
	private String digest;
	private List<Image> nexposurefileList;

	public Integer getId() {
		return id;
	}

	public int getFlag() {
		return flag;
	}

	public String getTitle() {
		return title;
	}

	public String getDigest() {
		return digest;
	}

	public List<Image> getNexposurefileList() {
		return nexposurefileList;
	}
}
