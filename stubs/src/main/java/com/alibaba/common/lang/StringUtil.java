package com.alibaba.common.lang;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the maker's string utilities, which can't be had: hands on to commons-lang.
 */
public class StringUtil {
	
	public static String substringBefore(String str, String separator) {
		return StringUtils.substringBefore(str, separator);
	}
	
	/**
	 * Gives "" for null.
	 */
	public static String defaultIfNull(String str) {
		return StringUtils.defaultString(str);
	}
	
	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}
	
}
