/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

/**
 * An unsigned 8-bit integer, as access levels and event notifiers are.
 */
public final class UnsignedByte {
	private final int value;

	public UnsignedByte(int value) {
		// Unchecked here; the SDK rejects values outside 0 to 255.
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
