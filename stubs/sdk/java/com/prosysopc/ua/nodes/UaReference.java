/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.nodes;

import com.prosysopc.ua.stack.builtintypes.ExpandedNodeId;
import com.prosysopc.ua.stack.builtintypes.NodeId;

/**
 * A reference between two nodes, as a node manager lists it when a node is browsed.
 */
public abstract class UaReference {
	public abstract void delete();

	/**
	 * @return true when the given node is the target of this reference, false when it is the source
	 */
	public abstract boolean getIsInverse(NodeId nodeId);

	public abstract boolean getIsInverse(UaNode node);

	public abstract UaReferenceType getReferenceType();

	public abstract NodeId getReferenceTypeId();

	public abstract ExpandedNodeId getSourceId();

	public abstract UaNode getSourceNode();

	public abstract ExpandedNodeId getTargetId();

	public abstract UaNode getTargetNode();
}
