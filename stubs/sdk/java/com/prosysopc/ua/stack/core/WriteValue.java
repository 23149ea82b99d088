/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

import com.prosysopc.ua.stack.builtintypes.NodeId;
import com.prosysopc.ua.stack.builtintypes.UnsignedInteger;

/**
 * One attribute of one node to write; the value itself goes to IoManager.writeValue.
 */
public class WriteValue {
	private final NodeId nodeId;
	private final UnsignedInteger attributeId;

	/**
	 * Unlike the OPC UA WriteValue, this stub carries no index range or value.
	 */
	public WriteValue(NodeId nodeId, UnsignedInteger attributeId) {
		this.nodeId = nodeId;
		this.attributeId = attributeId;
	}

	public NodeId getNodeId() {
		return nodeId;
	}

	public UnsignedInteger getAttributeId() {
		return attributeId;
	}
}
