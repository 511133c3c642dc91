/*
 * Decodes a Base64 string into UTF-8 text through a singleton created on first use.
 */
package com.jalreto.elearning.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 视频地址解码：服务器把相对路径按UTF-8编码后做Base64(标准字母表)
 */
public class Security {

	private static Security instance;

	private Security() {
	}

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized Security getInstance() {
		if (instance == null) {
			instance = new Security();
		}
		return instance;
	}

	public String decode(String str) {
		// Base64.decode throws IllegalArgumentException when the input is not valid Base64.
		return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
