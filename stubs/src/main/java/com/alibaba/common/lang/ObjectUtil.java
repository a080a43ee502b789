package com.alibaba.common.lang;

import org.apache.commons.lang.ObjectUtils;

/**
 * Stand-in for the maker's object utilities, which can't be had: hands on to commons-lang.
 */
public class ObjectUtil {
	
	public static Object defaultIfNull(Object object, Object defaultValue) {
		return ObjectUtils.defaultIfNull(object, defaultValue);
	}
	
	public static String identityToString(Object object) {
		return ObjectUtils.identityToString(object);
	}
	
}
