/*
 * Closes a stream when it is non-null. An IOException from closing is printed and not thrown to
 * the caller.
 */
package com.ixvira.fftm.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
