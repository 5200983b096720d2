package com.ixvira.fftm.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

	/**
	 * 异常及其堆栈转为字符串, 每行前的制表符去掉
	 */
	public static String getCompactStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString().replace("\t", "");
	}
}
