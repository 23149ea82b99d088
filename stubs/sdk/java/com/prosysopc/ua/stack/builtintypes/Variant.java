/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

/**
 * A value of any built-in type; numbers convert to each other, a value of another type throws
 * ClassCastException.
 */
public class Variant {
	public static final Variant NULL = new Variant(null);

	private final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean booleanValue() {
		return (Boolean) value;
	}

	public double doubleValue() {
		return ((Number) value).doubleValue();
	}

	public int intValue() {
		return ((Number) value).intValue();
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
