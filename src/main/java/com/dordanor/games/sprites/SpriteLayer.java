/*
 * Keeps nothing: add unhides the banner and zeroes its package-visible timer.
 */
package com.dordanor.games.sprites;

/**
 * The sprites MenuScene shows over its board: adding a banner shows it again from the start.
 */
public final class SpriteLayer {

	public void add(Banner banner) {
		banner.hidden = false;
		banner.time = 0;
	}
}
