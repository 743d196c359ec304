/*
 * Serializable page descriptor with an order number, a name and an image URL, so DZBPicFragment
 * can receive it through its arguments.
 */
package com.garlevel.szb;

import java.io.Serializable;

/**
 * 电子报一版：版次、版名和版面图片
 */
public class PaperPage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int verOrder;
	private String verName;
	private String picUrl;
	public int getVerOrder() {
		return verOrder;
	}
	public String getVerName() {
		return verName;
	}
	public String getPicUrl() {
		return picUrl;
	}
}
