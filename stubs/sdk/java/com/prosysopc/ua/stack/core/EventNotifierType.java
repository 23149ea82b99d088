/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

import com.prosysopc.ua.stack.builtintypes.UnsignedByte;

/**
 * A set of event notifier bits; this program only uses the empty set.
 */
public final class EventNotifierType {
	private EventNotifierType() {
	}

	public static EventNotifierType of() {
		return new EventNotifierType();
	}

	public UnsignedByte getAsBuiltInType() {
		return new UnsignedByte(0);
	}
}
