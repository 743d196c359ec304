/*
 * Whole-string regular-expression checks for phone numbers and passwords. Null fails either check
 * instead of throwing.
 */
package com.garlevel.tools;

/**
 * 输入校验
 */
public class ValidateTools {

	/** 11 位手机号 */
	public static boolean phoneValidate(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 密码由 6-20 位数字和字母组成 */
	public static boolean passwordValidate(String password) {
		return password != null && password.matches("[0-9A-Za-z]{6,20}");
	}
}
