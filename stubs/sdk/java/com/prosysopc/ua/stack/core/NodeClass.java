/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

/**
 * The node classes this program serves; the names match Milo's.
 */
public enum NodeClass {
	/**
	 * Unlike the OPC UA NodeClass, which also has Method, View and the type classes, this stub has
	 * no other values.
	 */
	Object, Variable
}
