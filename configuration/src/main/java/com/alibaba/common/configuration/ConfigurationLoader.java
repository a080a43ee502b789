/*
 * Lets Jelly scripts read properties of the nearest Configuration on the digester's object stack
 * as variables, and registers the configuration tag library before a script runs.
 */
package com.alibaba.common.configuration;

import com.alibaba.common.configuration.jelly.JellyDigester;
import com.alibaba.common.configuration.tag.ConfigurationTagLibrary;

import java.util.NoSuchElementException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.jelly.JellyContext;

/**
 * 为JellyDigester提供的Configuration变量支持
 */
public class ConfigurationLoader extends JellyDigester {
	
	/**
	 * @Function 注册Configuration标签库
	 * 
	 * @param jellyContext
	 */
	protected void prepareJellyContext(JellyContext jellyContext) {
		// The empty namespace URI makes unprefixed elements resolve to this library; the context
		// ignores it if a library is already registered for that URI.
		jellyContext.registerTagLibrary("", ConfigurationTagLibrary.class.getName());
	}
	
	/**
	 * @Function 为JellyDigester提供Configuraton变量的支持
	 * 
	 * @param name
	 */
	protected Object getJellyContextVariable(String name) {
		// The stack is searched from the top down, so the most recently pushed Configuration is
		// used.
		Configuration configuration = (Configuration)findObject(Configuration.class);
		if (configuration != null) { // 如果找到了Configuration变量,进行属性查找
			try {
				// A missing property is treated like an unset variable, so lookup goes on to the
				// parent context.
				return configuration.getProperty(name);
			} catch (NoSuchElementException e) {
			}
		}
		
		return null;
	}
}
