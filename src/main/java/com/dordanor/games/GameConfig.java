/*
 * Holds shared static settings; segmentLifetime is a mutable static, so a change applies to every
 * later read.
 */
package com.dordanor.games;

/**
 * Game settings.
 */
public final class GameConfig {

	/** The fruit types a board column may ask for (every type but the bomb). */
	public static final int[] fruitTypes = { 0, 1, 2, 3, 4, 6, 7, 8, 9, 10 };

	/** How long a swipe segment can still cut, in ms. */
	public static long segmentLifetime = 150;

	private GameConfig() {
	}
}
