/*
 * Plain holder: Fruit.update sets dirty, and Fruit.updateBounds fills the rectangle and clears
 * both flags.
 */
package com.dordanor.games.entities;

/**
 * A fruit's screen rectangle; empty until first worked out, dirty once the fruit has moved.
 */
public final class Bounds {

	public float minX, minY, maxX, maxY;
	public boolean empty = true;
	public boolean dirty = true;
}
