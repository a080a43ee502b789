package com.alibaba.common.lang.exception;

/**
 * Stand-in for the maker's checked exception with a cause, which can't be had.
 */
public class ChainedException extends Exception {
	
	private static final long serialVersionUID = 3257288049778470706L;
	
	public ChainedException() {
		super();
	}
	
	public ChainedException(String message) {
		super(message);
	}
	
	public ChainedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ChainedException(Throwable cause) {
		super(cause);
	}
	
}
