package com.alibaba.common.configuration.jelly;

import com.alibaba.common.lang.exception.ChainedException;

/**
 * Thrown from CheckOption.checkOptions when a configuration fails validation. All constructors
 * delegate to ChainedException.
 */
public class CheckOptionException extends ChainedException {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 3545802082750641458L;
	
	/**
	 * Constructor for CheckOptionException.
	 */
	public CheckOptionException() {
		super();
	}
	
	/**
	 * Constructor for CheckOptionException.
	 * 
	 * @param message
	 */
	public CheckOptionException(String message) {
		super(message);
	}
	
	/**
	 * Constructor for CheckOptionException.
	 * 
	 * @param message
	 * @param wrap
	 */
	public CheckOptionException(String message, Throwable wrap) {
		super(message, wrap);
	}
	
	/**
	 * Constructor for CheckOptionException.
	 * 
	 * @param wrap
	 */
	public CheckOptionException(Throwable wrap) {
		super(wrap);
	}
	
}
