/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.types.opcua;

import com.prosysopc.ua.MiloTypes;
import com.prosysopc.ua.nodes.UaNode;
import com.prosysopc.ua.stack.builtintypes.NodeId;

import org.eclipse.milo.opcua.sdk.core.Reference;

/**
 * A folder node that Milo keeps.
 */
public class FolderType implements UaNode {
	private final org.eclipse.milo.opcua.sdk.server.nodes.UaNode node;

	public FolderType(org.eclipse.milo.opcua.sdk.server.nodes.UaNode node) {
		this.node = node;
	}

	@Override
	public NodeId getNodeId() {
		return MiloTypes.fromMilo(node.getNodeId());
	}

	/**
	 * Adds the reference to Milo's node (and Milo adds its inverse to the target), so browsing
	 * the folder lists it.
	 */
	public void addReference(NodeId targetId, NodeId referenceTypeId, boolean isInverse) {
		node.addReference(new Reference(node.getNodeId(), MiloTypes.toMilo(referenceTypeId),
				MiloTypes.toMilo(targetId).expanded(), !isInverse));
	}
}
