/*
 * Counts milliseconds only as advance() feeds them in; reset() marks a start, and remaining() goes
 * negative once the countdown has run out.
 */
package com.dordanor.game.time;

/**
 * The game clock in milliseconds, moved on by each frame, with the time since the last reset and
 * a countdown measured from it.
 */
public final class Stopwatch {

	private long now;
	private long start;
	private long countdown;

	public long now() {
		return now;
	}

	public void advance(long ms) {
		now += ms;
	}

	public void reset() {
		start = now;
	}

	public long elapsed() {
		return now - start;
	}

	public void setCountdown(int seconds) {
		// Widened to long before multiplying.
		countdown = seconds * 1000L;
	}

	public long remaining() {
		return countdown - elapsed();
	}
}
