package com.alibaba.common.configuration.jelly;

import org.apache.commons.jelly.JellyContext;

/**
 * 对配置进行校验
 */
public interface CheckOption {
	
	/**
	 * @Function 对属性配置进行校验,如果不通过,抛出异常
	 * 
	 * @param jellyContext
	 * @throws CheckOptionException
	 */
	public void checkOptions(JellyContext jellyContext) throws CheckOptionException;
	
}
