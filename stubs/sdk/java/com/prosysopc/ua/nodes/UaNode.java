/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.nodes;

import com.prosysopc.ua.stack.builtintypes.NodeId;

public interface UaNode {
	NodeId getNodeId();
}
