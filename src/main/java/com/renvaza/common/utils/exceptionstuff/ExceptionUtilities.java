package com.renvaza.common.utils.exceptionstuff;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Provides utility methods for exceptions.
 */
public final class ExceptionUtilities {

    private ExceptionUtilities() {
	// prevents instantiation
    }

    /**
     * @param throwable
     *            the exception to describe
     * @return the stack trace of the exception with the traces of all its causes.
     */
    public static String getStackTraceBranchString(Throwable throwable) {
	StringWriter writer = new StringWriter();
	// printStackTrace writes the "Caused by" chain and any suppressed exceptions too. A null
	// throwable throws NullPointerException here.
	throwable.printStackTrace(new PrintWriter(writer));
	return writer.toString();
    }
}
