/*
 * A particle's scale is the fruit's diameter over 56: a fruit 112 across gives 2, and one 28
 * across gives 0.5.
 */
package com.dordanor.games.util;

/**
 * Unit conversions.
 */
public final class Units {

	/** Diameter of the fruit the particle images are drawn for. */
	public static final float BASE_DIAMETER = 56;

	private Units() {
	}

	/** Scale of a particle for a fruit of this diameter. */
	public static float toScale(float diameter) {
		return diameter / BASE_DIAMETER;
	}
}
