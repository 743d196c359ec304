/*
 * An image record; adapters append picsrc to the image server prefix, and ImgNewsDetailAdapter
 * shows digest as the caption.
 */
package com.garlevel.domain;

public class Image {
	private String picsrc;
	private String picurl;
	private String digest;
	public String getPicsrc() {
		return picsrc;
	}
	public String getPicurl() {
		return picurl;
	}
	public String getDigest() {
		return digest;
	}
}
