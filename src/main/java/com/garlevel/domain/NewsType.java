/*
 * Integer codes for the kinds of news entry, numbered 0 to 7, plus APP_UPDATE at -1, which lies
 * outside that range.
 */
package com.garlevel.domain;

public class NewsType {
	public final static int NEWSTYPE_WORD = 0;
	public final static int NEWSTYPE_PIC = 1;
	public final static int NEWSTYPE_VIDEO = 2;
	public final static int NEWSTYPE_AD = 3;
	public final static int NEWSTYPE_FOCUSE = 4;
	public final static int NEWSTYPE_RADIO = 5;
	public final static int NEWSTYPE_PEOPLE = 6;
	public final static int NEWSTYPE_SPECIAL = 7;

	public final static int APP_UPDATE = -1;
}
