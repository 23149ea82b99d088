/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

/**
 * An unsigned 32-bit integer, as attribute ids and status codes are.
 */
public final class UnsignedInteger {
	public static final UnsignedInteger ZERO = new UnsignedInteger(0);

	private final long value;

	public UnsignedInteger(long value) {
		// No range check here; the SDK throws IllegalArgumentException.
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedInteger && ((UnsignedInteger) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}
}
