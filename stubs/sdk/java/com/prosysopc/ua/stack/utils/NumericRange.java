/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.utils;

/**
 * Named in the I/O manager signatures only: index ranges are not handed on.
 */
public class NumericRange {
}
