package com.alibaba.common.configuration.digester;

import com.alibaba.common.lang.exception.ChainedException;

/**
 * Thrown when a digester fails to parse a configuration; wraps the cause.
 */
public class DigesterException extends ChainedException {
	
	private static final long serialVersionUID = 3257562919046311992L;
	
	/**
	 * Constructor for DigesterException.
	 * 
	 * @param wrap
	 */
	public DigesterException(Throwable wrap) {
		super(wrap);
	}
	
}
