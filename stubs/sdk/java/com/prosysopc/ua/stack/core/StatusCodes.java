/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

import com.prosysopc.ua.stack.builtintypes.UnsignedInteger;

/**
 * Status codes, numbered as OPC UA numbers them.
 */
public final class StatusCodes {
	public static final UnsignedInteger Bad_AttributeIdInvalid = code(org.eclipse.milo.opcua.stack.core.StatusCodes.Bad_AttributeIdInvalid);
	public static final UnsignedInteger Bad_NodeIdInvalid = code(org.eclipse.milo.opcua.stack.core.StatusCodes.Bad_NodeIdInvalid);
	public static final UnsignedInteger Bad_NodeIdUnknown = code(org.eclipse.milo.opcua.stack.core.StatusCodes.Bad_NodeIdUnknown);
	public static final UnsignedInteger Bad_NoCommunication = code(org.eclipse.milo.opcua.stack.core.StatusCodes.Bad_NoCommunication);
	public static final UnsignedInteger Bad_WaitingForInitialData = code(org.eclipse.milo.opcua.stack.core.StatusCodes.Bad_WaitingForInitialData);
	public static final UnsignedInteger Bad_NotWritable = code(org.eclipse.milo.opcua.stack.core.StatusCodes.Bad_NotWritable);
	public static final UnsignedInteger Bad_TypeMismatch = code(org.eclipse.milo.opcua.stack.core.StatusCodes.Bad_TypeMismatch);

	private StatusCodes() {
	}

	private static UnsignedInteger code(long value) {
		return new UnsignedInteger(value);
	}
}
