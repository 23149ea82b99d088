/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua;

import com.prosysopc.ua.stack.builtintypes.UnsignedInteger;

/**
 * A failure of one operation, answered to the client with its status code.
 */
public class StatusException extends Exception {
	private static final long serialVersionUID = 1L;

	private final UnsignedInteger statusCode;

	public StatusException(UnsignedInteger statusCode) {
		super("Status 0x" + Long.toHexString(statusCode.getValue()));
		this.statusCode = statusCode;
	}

	public UnsignedInteger getStatusCode() {
		return statusCode;
	}
}
