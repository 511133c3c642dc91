/*
 * Static string helpers for downloads: take the last path segment, percent-encode non-ASCII text
 * and spaces, and strip a file suffix.
 */
package com.jalreto.elearning.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 下载用的文件名、地址工具
 */
public class DownloadUtils {

	/**
	 * 地址的最后一段，如 http://host//a/b/课程1.mp4 得到 课程1.mp4
	 */
	public static String getFileName(String url) {
		// With no '/', lastIndexOf gives -1 and the whole string comes back; a trailing '/' gives
		// an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 把地址里的非ASCII字符和空格按UTF-8转成%XX，得到new URL()可以直接使用的地址
	 */
	public static String getUTF8Name(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Handled by hand because URLEncoder would write a space as '+'.
			if (c == ' ') {
				sb.append("%20");
			} else if (c > 127) {
				// A surrogate pair is encoded as one unit so the whole code point becomes one
				// UTF-8 sequence; for example 'é' becomes %C3%A9. Any ASCII character other than
				// space, including '%' and '?', passes through unchanged.
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				try {
					sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(url, i, end);
				}
				// Skip past the second half of a pair; the loop's i++ then moves to the next char.
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 去掉文件后缀，如 tripFileSuffix("a.mp4.temp", "temp") 得到 a.mp4；没有该后缀时原样返回
	 */
	public static String tripFileSuffix(String path, String suffix) {
		String end = "." + suffix;
		if (path.endsWith(end)) {
			return path.substring(0, path.length() - end.length());
		}
		return path;
	}
}
