/*
 * A pair of name and values strings, read through getters.
 */
package com.garlevel.domain;

public class Dict {
	private String name;
	private String values;
	public String getName() {
		return name;
	}
	public String getValues() {
		return values;
	}
}
