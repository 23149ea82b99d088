/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

public class StatusCode {
	public static final StatusCode GOOD = new StatusCode(UnsignedInteger.ZERO);

	/** The severity bit that marks a bad status. */
	private static final long BAD = 0x80000000L;

	private final UnsignedInteger value;

	public StatusCode(UnsignedInteger value) {
		this.value = value;
	}

	public UnsignedInteger getValue() {
		return value;
	}

	public boolean isBad() {
		return (value.getValue() & BAD) != 0;
	}
}
