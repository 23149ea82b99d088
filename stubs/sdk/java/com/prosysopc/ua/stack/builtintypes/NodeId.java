/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

import java.util.Objects;

/**
 * A node id of a namespace index and an identifier: a String, or an UnsignedInteger for a numeric id.
 */
public class NodeId {
	private final int namespaceIndex;
	private final Object value;

	public NodeId(int namespaceIndex, Object value) {
		this.namespaceIndex = namespaceIndex;
		this.value = value;
	}

	public int getNamespaceIndex() {
		return namespaceIndex;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NodeId && ((NodeId) o).namespaceIndex == namespaceIndex
				&& Objects.equals(((NodeId) o).value, value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(namespaceIndex, value);
	}

	@Override
	public String toString() {
		// Non-String ids print as i=, unlike the SDK's g= and b=.
		return "ns=" + namespaceIndex + ";" + (value instanceof String ? "s=" : "i=") + value;
	}
}
