/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

/**
 * Named in the node and I/O manager signatures only: this stand-in hands on no service context.
 */
public class ServiceContext {
}
