/*
 * Builds the eleven fruit types once into a shared instance; get() throws for any type outside 0
 * to 10.
 */
package com.dordanor.games.data;

/**
 * The fruit types, by type number. Type 5 is the bomb.
 */
public final class FruitCatalog {

	public static final int BOMB = 5;
	public static final FruitCatalog instance = new FruitCatalog();

	private final FruitType[] types = {
		type(0, 1, 0, true, 22),
		type(1, 1, 1, true, 26),
		type(2, 1, 2, true, 22),
		type(3, 1, 3, true, 26),
		type(4, 1, 4, false, 28),
		type(5, 0, 12, true, 26),
		type(6, 2, 5, true, 32),
		type(7, 1, 6, false, 24),
		type(8, 1, 3, true, 22),
		type(9, 1, 1, true, 26),
		type(10, 3, 2, true, 28),
	};

	private static FruitType type(int t, int points, int sound, boolean sliceable, float radius) {
		// The image id is t + 1 and the three particle textures follow 21 + 3t, so type 4 gets
		// image 5 and textures 33, 34 and 35.
		int drops = 21 + 3 * t;
		return new FruitType(t + 1, points, sound, sliceable, radius, new int[] { drops, drops + 1, drops + 2 });
	}

	public FruitType get(int type) {
		return types[type];
	}
}
