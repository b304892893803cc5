package com.dordanor.games;

/**
 * Fixed game data.
 */
public final class GameData {

	/** The jelly's plane: two triangles, x, y, u, v a vertex, 100 units square. */
	public static final float[] plane = {
		-50, -50, 0, 1, 50, -50, 1, 1, -50, 50, 0, 0,
		50, -50, 1, 1, 50, 50, 1, 0, -50, 50, 0, 0,
	};

	private GameData() {
	}
}
