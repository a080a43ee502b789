package com.alibaba.common.configuration.jelly;

import org.apache.commons.jelly.TagLibrary;

/**
 * 声明此属性将由定制的标签库进行替换
 */
public interface Customizable {	
	/**
	 * @Function 返回替换此属性的标签库
	 */
	public TagLibrary getCustomizedTagLibrary();
	
}
