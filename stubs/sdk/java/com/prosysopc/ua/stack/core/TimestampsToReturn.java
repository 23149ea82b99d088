/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

/**
 * Named in the node and I/O manager signatures only: Milo applies the browse filters and the
 * timestamps to return itself, so this stand-in hands on none.
 */
public enum TimestampsToReturn {
}
