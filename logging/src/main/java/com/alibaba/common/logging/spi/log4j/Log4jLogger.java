package com.alibaba.common.logging.spi.log4j;

import com.alibaba.common.logging.Logger;

/**
 * Logger that passes each call on to a log4j logger.
 */
public class Log4jLogger implements Logger {
	
	private final org.apache.log4j.Logger logger;
	
	public Log4jLogger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}
	
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
	
	public void debug(Object message) {
		logger.debug(message);
	}
	
}
