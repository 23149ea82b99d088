/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

import com.prosysopc.ua.stack.builtintypes.UnsignedInteger;

import org.eclipse.milo.opcua.stack.core.AttributeId;

/**
 * Attribute ids, numbered as OPC UA numbers them.
 */
public final class Attributes {
	public static final UnsignedInteger NodeId = id(AttributeId.NodeId);
	public static final UnsignedInteger NodeClass = id(AttributeId.NodeClass);
	public static final UnsignedInteger BrowseName = id(AttributeId.BrowseName);
	public static final UnsignedInteger DisplayName = id(AttributeId.DisplayName);
	public static final UnsignedInteger Description = id(AttributeId.Description);
	public static final UnsignedInteger WriteMask = id(AttributeId.WriteMask);
	public static final UnsignedInteger EventNotifier = id(AttributeId.EventNotifier);
	public static final UnsignedInteger Value = id(AttributeId.Value);
	public static final UnsignedInteger DataType = id(AttributeId.DataType);
	public static final UnsignedInteger ValueRank = id(AttributeId.ValueRank);
	public static final UnsignedInteger ArrayDimensions = id(AttributeId.ArrayDimensions);
	public static final UnsignedInteger AccessLevel = id(AttributeId.AccessLevel);
	public static final UnsignedInteger UserAccessLevel = id(AttributeId.UserAccessLevel);
	public static final UnsignedInteger Historizing = id(AttributeId.Historizing);

	private Attributes() {
	}

	private static UnsignedInteger id(AttributeId attributeId) {
		return new UnsignedInteger(attributeId.id());
	}
}
