/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.builtintypes;

import java.util.Locale;

public class LocalizedText {
	public static final Locale NO_LOCALE = null;

	private final String text;
	private final Locale locale;

	public LocalizedText(String text, Locale locale) {
		this.text = text;
		this.locale = locale;
	}

	public String getText() {
		return text;
	}

	public Locale getLocale() {
		return locale;
	}
}
