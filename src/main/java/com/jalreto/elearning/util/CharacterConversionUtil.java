/*
 * Converts full-width characters in a string to their half-width forms and returns a new string.
 */
package com.jalreto.elearning.util;

/**
 * 全角半角转换
 */
public class CharacterConversionUtil {

	/**
	 * 全角转半角：全角空格(12288)变为半角空格，其余全角字符(65281-65374)减去65248
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				// Full-width 'Ａ' is 65313; subtracting 65248 gives 65, which is 'A'.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
