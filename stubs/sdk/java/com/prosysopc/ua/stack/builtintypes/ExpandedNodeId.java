/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

/**
 * A node id that may name another server; this stand-in only knows the local server.
 */
public class ExpandedNodeId {
	private final int namespaceIndex;
	private final Object value;

	/**
	 * @param serverIndex null or zero for the local server
	 */
	public ExpandedNodeId(UnsignedInteger serverIndex, int namespaceIndex, Object value) {
		// serverIndex is dropped; the SDK keeps it.
		this.namespaceIndex = namespaceIndex;
		this.value = value;
	}

	public int getNamespaceIndex() {
		return namespaceIndex;
	}

	public Object getValue() {
		return value;
	}
}
