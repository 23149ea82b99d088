/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

import com.prosysopc.ua.stack.builtintypes.ExpandedNodeId;
import com.prosysopc.ua.stack.builtintypes.NodeId;

/**
 * One reference of a browsed node; Milo reads the target's names, node class and type definition.
 */
public class ReferenceDescription {
	private final NodeId referenceTypeId;
	private final boolean isForward;
	private final ExpandedNodeId nodeId;

	public ReferenceDescription(NodeId referenceTypeId, boolean isForward, ExpandedNodeId nodeId) {
		this.referenceTypeId = referenceTypeId;
		this.isForward = isForward;
		this.nodeId = nodeId;
	}

	public NodeId getReferenceTypeId() {
		return referenceTypeId;
	}

	public boolean getIsForward() {
		return isForward;
	}

	public ExpandedNodeId getNodeId() {
		return nodeId;
	}
}
