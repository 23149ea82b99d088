/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

/**
 * Named in the node manager signatures only: Milo keeps the continuation points of a browse.
 */
public class BrowseContinuationPoint {
}
