package com.tormerix.database.exception;

/**
 * Raised by DataBaseManager when a statement on the transaction database fails.
 */
public class BwDatabaseException extends Exception {

	public BwDatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
