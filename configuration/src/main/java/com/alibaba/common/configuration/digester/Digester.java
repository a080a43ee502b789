package com.alibaba.common.configuration.digester;

import java.io.File;
import java.net.URL;
import java.util.Map;

/**
 * 配置解析器接口定义
 */
public interface Digester {
	/**
	 * @Function 获取当前堆栈的大小
	 */
	public int getStackSize();
	
	/**
	 * @Function 压入配置变量
	 * 
	 * @param object
	 */
	public void pushObject(final Object object);
	
	/**
	 * @Function 弹出配置变量
	 */
	public Object popObject();
	
	/**
	 * @Function 返回堆栈顶第一个元素
	 */
	public Object getObject();
	
	/**
	 * @Function 返回堆栈顶第一个元素
	 * 
	 * @param expectedType 期望的配置变量类型
	 */
	public Object getObject(final Class expectedType);
	
	/**
	 * @Function 返回指定偏移量的元素
	 * 
	 * @param offset 偏移量
	 */
	public Object getObject(final int offset);
	
	/**
	 * @Function 返回指定偏移量的元素
	 * 
	 * @param offset 偏移量
	 * @param expectedType 期望的配置变量类型
	 */
	public Object getObject(final int offset, final Class expectedType);
	
	/**
	 * @Function 根据类型找到指定的配置变量
	 * 
	 * @param type
	 */
	public Object findObject(final Class type);
	
	/**
	 * @Function 通过文件启动解析器
	 * 
	 * @param file
	 */
	public Object parse(File file) throws DigesterException;
	
	/**
	 * @Function 通过文件启动解析器
	 * 
	 * @param file
	 * @param context 初始化变量
	 */
	public Object parse(File file, Map context) throws DigesterException;
	
	/**
	 * @Function 通过URL启动解析器
	 * 
	 * @param url
	 */
	public Object parse(URL url) throws DigesterException;
	
	/**
	 * @Function 通过URL启动解析器
	 * 
	 * @param url
	 * @param context 初始化变量
	 */
	public Object parse(URL url, Map context) throws DigesterException;
	
}
