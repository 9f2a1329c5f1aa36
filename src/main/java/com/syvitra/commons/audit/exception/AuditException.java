/*
 * Unchecked audit failure whose getMessage returns its own stored text, not the superclass
 * message.
 */
package com.syvitra.commons.audit.exception;

public class AuditException extends RuntimeException {

	private static final long serialVersionUID = 4559171201392546824L;

	String message;

	public AuditException(String message) {
		this.message = message;

	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
