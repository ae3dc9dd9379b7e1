/*
 * Checked exception that carries only an optional message.
 */
package com.welvono.consultant.exceptions;

public class ClentWorkerException extends Exception {
	public ClentWorkerException() {
		super();
	}

	public ClentWorkerException(String message) {
		super(message);
	}
}
