/*
 * Renders a throwable's full printed stack trace, causes included, into one string with tab
 * characters removed.
 */
package com.ixvira.fftm.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

	public static String getCompactStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString().replace("\t", "");
	}
}
