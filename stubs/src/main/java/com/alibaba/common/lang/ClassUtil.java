package com.alibaba.common.lang;

import java.util.List;

import org.apache.commons.lang.ClassUtils;

/**
 * Stand-in for the maker's class utilities, which can't be had: hands on to commons-lang.
 */
public class ClassUtil {
	
	public static String getShortClassName(Class clazz) {
		return ClassUtils.getShortClassName(clazz);
	}
	
	public static String getShortClassNameForObject(Object object) {
		return ClassUtils.getShortClassName(object, "");
	}
	
	/**
	 * The superclasses, nearest first.
	 */
	public static List getSuperclasses(Class clazz) {
		return ClassUtils.getAllSuperclasses(clazz);
	}
	
	public static List getInterfaces(Class clazz) {
		return ClassUtils.getAllInterfaces(clazz);
	}
	
}
