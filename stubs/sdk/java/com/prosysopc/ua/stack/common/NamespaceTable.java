/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.common;

import com.prosysopc.ua.stack.builtintypes.ExpandedNodeId;
import com.prosysopc.ua.stack.builtintypes.NodeId;

/**
 * Converts between node ids and expanded node ids of the local server, which both carry the
 * namespace index.
 */
public class NamespaceTable {
	public ExpandedNodeId toExpandedNodeId(NodeId nodeId) {
		return new ExpandedNodeId(null, nodeId.getNamespaceIndex(), nodeId.getValue());
	}

	public NodeId toNodeId(ExpandedNodeId nodeId) throws ServiceResultException {
		// Never throws, unlike the SDK for an unknown namespace.
		return new NodeId(nodeId.getNamespaceIndex(), nodeId.getValue());
	}
}
