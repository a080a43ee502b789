package com.alibaba.common.logging;

/**
 * Logger the library writes to; LoggerFactory hands out the log4j-backed implementation.
 */
public interface Logger {
	
	public boolean isDebugEnabled();
	
	public void debug(Object message);
	
}
