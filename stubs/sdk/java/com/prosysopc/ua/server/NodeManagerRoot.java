/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

import com.prosysopc.ua.types.opcua.FolderType;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.stack.core.Identifiers;

/**
 * The standard nodes of the server, kept by Milo.
 */
public class NodeManagerRoot {
	private final OpcUaServer server;

	NodeManagerRoot(OpcUaServer server) {
		this.server = server;
	}

	public FolderType getObjectsFolder() {
		return new FolderType(server.getAddressSpaceManager().getManagedNode(Identifiers.ObjectsFolder).get());
	}
}
