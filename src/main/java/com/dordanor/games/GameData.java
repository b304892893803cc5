/*
 * Holds the jelly's square mesh: six vertices in two triangles, with HALF about 164.7 units and v
 * running from 1 at the bottom to 0 at the top.
 */
package com.dordanor.games;

/**
 * Fixed game data.
 */
public final class GameData {

	/** Half the plane's side: FruitManager draws it at 0.17, as wide as the jelly is cut (radius 28). */
	private static final float HALF = 28 / 0.17f;

	/** The jelly's plane: two triangles, x, y, u, v a vertex. */
	public static final float[] plane = {
		-HALF, -HALF, 0, 1, HALF, -HALF, 1, 1, -HALF, HALF, 0, 0,
		HALF, -HALF, 1, 1, HALF, HALF, 1, 0, -HALF, HALF, 0, 0,
	};

	private GameData() {
	}
}
