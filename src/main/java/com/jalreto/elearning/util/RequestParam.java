/*
 * Builds a URL query string: it starts as "?" and each put appends key=value&.
 */
package com.jalreto.elearning.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParam {

	private StringBuilder string;
	public RequestParam() {
		super();
		string = new StringBuilder();
		string.append("?");
	}
	
	public void put(String key, String value){
		try {
			value = URLEncoder.encode(value,"UTF-8");
			string.append(key+"="+value+"&");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	public void put(String key, int value){
		string.append(key+"="+value+"&");
	}
	
	@Override
	public String toString() {
		// Drops the last character, so put("id","a b") yields "?id=a+b", and no pairs yields "".
		return string.substring(0, string.length()-1);
	}
}
