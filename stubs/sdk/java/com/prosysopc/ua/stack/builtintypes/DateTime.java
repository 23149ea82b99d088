/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

/**
 * A point in time, in 100 ns ticks since 1601-01-01 UTC as OPC UA counts it.
 */
public class DateTime implements Comparable<DateTime> {
	/** Milliseconds from 1601-01-01 to 1970-01-01. */
	private static final long EPOCH_OFFSET_MILLIS = 11644473600000L;
	private static final long TICKS_PER_MILLI = 10000L;

	private final long ticks;

	public DateTime(long ticks) {
		this.ticks = ticks;
	}

	public static DateTime currentTime() {
		return fromMillis(System.currentTimeMillis());
	}

	/**
	 * @param millis milliseconds since 1970-01-01 UTC
	 */
	public static DateTime fromMillis(long millis) {
		return new DateTime((millis + EPOCH_OFFSET_MILLIS) * TICKS_PER_MILLI);
	}

	/**
	 * @return milliseconds since 1970-01-01 UTC
	 */
	public long getMilliSeconds() {
		return ticks / TICKS_PER_MILLI - EPOCH_OFFSET_MILLIS;
	}

	public long getTicks() {
		return ticks;
	}

	@Override
	public int compareTo(DateTime other) {
		return Long.compare(ticks, other.ticks);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DateTime && ((DateTime) o).ticks == ticks;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(ticks);
	}
}
