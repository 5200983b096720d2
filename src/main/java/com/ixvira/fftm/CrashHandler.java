/*
 * Logs every uncaught exception as a compact stack trace and then passes it on to the default
 * handler that existed when the singleton was first created, so the platform's normal crash
 * handling still runs.
 */
package com.ixvira.fftm;

import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.StackTraceUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * The default handler is read only on the first call, so getInstance must run before this
	 * object is itself made the default handler, or it would forward to itself.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
			instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logging comes before forwarding because the default handler may end the process.
		LogUtils.postErrorLog(StackTraceUtil.getCompactStackTrace(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
