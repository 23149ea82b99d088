/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

import com.prosysopc.ua.stack.builtintypes.UnsignedByte;

/**
 * A set of access level bits.
 */
public final class AccessLevelType {
	public static final AccessLevelType CurrentRead = new AccessLevelType(1);
	public static final AccessLevelType CurrentWrite = new AccessLevelType(2);

	private final int bits;

	private AccessLevelType(int bits) {
		this.bits = bits;
	}

	public static AccessLevelType of(AccessLevelType... options) {
		int bits = 0;
		for (AccessLevelType option : options) {
			bits |= option.bits;
		}
		return new AccessLevelType(bits);
	}

	public UnsignedByte getAsBuiltInType() {
		return new UnsignedByte(bits);
	}
}
