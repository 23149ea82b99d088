/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

import com.prosysopc.ua.MiloTypes;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.nodes.UaNode;
import com.prosysopc.ua.nodes.UaReferenceType;
import com.prosysopc.ua.stack.builtintypes.NodeId;
import com.prosysopc.ua.stack.core.StatusCodes;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.nodes.UaReferenceTypeNode;

/**
 * The nodes that Milo keeps, the standard namespace among them.
 */
public class NodeManagerTable {
	private final OpcUaServer server;

	NodeManagerTable(OpcUaServer server) {
		this.server = server;
	}

	public NodeManagerRoot getNodeManagerRoot() {
		return new NodeManagerRoot(server);
	}

	/**
	 * @throws StatusException Bad_NodeIdUnknown when Milo keeps no such node
	 */
	public UaNode getNode(NodeId nodeId) throws StatusException {
		org.eclipse.milo.opcua.sdk.server.nodes.UaNode node = server.getAddressSpaceManager()
				.getManagedNode(MiloTypes.toMilo(nodeId))
				.orElseThrow(() -> new StatusException(StatusCodes.Bad_NodeIdUnknown));
		// The node holds only its id, unlike the SDK's full node.
		if (node instanceof UaReferenceTypeNode) {
			return (UaReferenceType) () -> nodeId;
		}
		return () -> nodeId;
	}
}
