/*
 * Supplies the current wall-clock time in milliseconds.
 */
package server;

public final class Clock {
	public static final long now() {
		return System.currentTimeMillis();
	}
}
