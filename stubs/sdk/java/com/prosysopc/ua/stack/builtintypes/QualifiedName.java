/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

public class QualifiedName {
	private final int namespaceIndex;
	private final String name;

	public QualifiedName(int namespaceIndex, String name) {
		this.namespaceIndex = namespaceIndex;
		this.name = name;
	}

	public int getNamespaceIndex() {
		return namespaceIndex;
	}

	public String getName() {
		return name;
	}
}
