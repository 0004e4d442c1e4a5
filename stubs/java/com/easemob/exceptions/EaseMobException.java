package com.easemob.exceptions;

/**
 * Stand-in for the Easemob chat SDK: the checked exception of its server calls.
 */
public class EaseMobException extends Exception {

	public EaseMobException() {
		super();
	}

	public EaseMobException(String message) {
		super(message);
	}
}
