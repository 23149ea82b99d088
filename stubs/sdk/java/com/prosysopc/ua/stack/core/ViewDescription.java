/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

/**
 * Named in the node manager signatures only: browsing is not restricted to views here.
 */
public class ViewDescription {
}
