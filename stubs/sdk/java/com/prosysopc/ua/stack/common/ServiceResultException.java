/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.common;

public class ServiceResultException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceResultException(String message) {
		super(message);
	}
}
