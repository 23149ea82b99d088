/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

/**
 * Diagnostics of one operation; this stand-in hands on none.
 */
public class DiagnosticInfo {
}
