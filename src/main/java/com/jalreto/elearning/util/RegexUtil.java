/*
 * Checks user input against fixed patterns; each method returns whether the whole string matches.
 */
package com.jalreto.elearning.util;

import java.util.regex.Pattern;

/**
 * 输入校验，返回true表示合法
 */
public class RegexUtil {

	/** 用户名：4-20位字母、数字或下划线 */
	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_]{4,20}$");
	/** 密码：8-20位，不含空格和中文 */
	private static final Pattern USER_PASSWORD = Pattern.compile("^[\\x21-\\x7E]{8,20}$");
	/**
	 * An email needs a local part, a domain of one or more dot-separated labels, and a final part
	 * of at least two letters.
	 */
	private static final Pattern USER_EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** 手机号码：1开头的11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话：可带区号，如 028-12345678、12345678 */
	private static final Pattern TELEPHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$");

	public static boolean userNameVerification(String name) {
		// matches() requires the entire string to fit the pattern, and a null argument throws.
		return USER_NAME.matcher(name).matches();
	}

	public static boolean userPasswordVerification(String pwd) {
		return USER_PASSWORD.matcher(pwd).matches();
	}

	public static boolean userEmailVerification(String email) {
		return USER_EMAIL.matcher(email).matches();
	}

	/** 联系电话：手机号码或固定电话 */
	public static boolean userPhoneVerification(String phone) {
		// Either a mobile number such as 13800000001 or a landline such as 028-12345678 passes.
		return MOBILE.matcher(phone).matches() || TELEPHONE.matcher(phone).matches();
	}

	public static boolean checkMobileNumber(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}
}
