/*
 * Holds paging start and length per thread, each starting at 0. A value stays on its thread until
 * set again, so a reused thread keeps the last values.
 */
package com.cf88.util;

/**
 * the current request's paging, held per thread; 0 until set
 */
public class GlobalParamUtil {
	private static final ThreadLocal<Integer> START = ThreadLocal.withInitial(() -> 0);
	private static final ThreadLocal<Integer> LENGTH = ThreadLocal.withInitial(() -> 0);

	public static int getStart() {
		return START.get();
	}

	public static void setStart(int start) {
		START.set(start);
	}

	public static int getLength() {
		return LENGTH.get();
	}

	public static void setLength(int length) {
		LENGTH.set(length);
	}
}
