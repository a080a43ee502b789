package com.alibaba.common.logging;

import com.alibaba.common.logging.spi.log4j.Log4jLogger;

/**
 * Gives the logger for a class, backed by the log4j logger of the class's name.
 */
public class LoggerFactory {
	
	public static Logger getLogger(Class clazz) {
		return new Log4jLogger(org.apache.log4j.Logger.getLogger(clazz));
	}
	
}
