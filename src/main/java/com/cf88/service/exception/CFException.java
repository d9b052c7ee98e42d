/*
 * Unchecked exception carrying only a message, thrown by the DAO and sharding code.
 */
package com.cf88.service.exception;

public class CFException  extends RuntimeException{

	private static final long serialVersionUID = 1L;

	/**
	 *  
	 * 构造方法.
	 * @param message
	 */
	public CFException(String message) {
		super(message);

	}
 
	
 
}
