/*
 * Static screen metrics that all drawing shares: the fixed 800 x 480 game space and the surface it
 * is shown on. setSurface takes each new surface size and derives scale from it.
 */
package com.dordanor.game;

/**
 * Screen metrics. The game draws in a fixed space of width x height units centred on (0, 0), y
 * up; the surface maps it to its pixels with scale.
 */
public final class Viewport {

	public static final int baseWidth = 800;
	public static final int baseHeight = 480;
	public static float width = baseWidth;
	public static float height = baseHeight;
	public static int surfaceWidth = baseWidth;
	public static int surfaceHeight = baseHeight;
	public static float scale = 1;
	public static float density = 1;
	/** Frame units a strip shows each of its frames. */
	public static float frameTime = 1;

	private Viewport() {
	}

	public static boolean isScaled() {
		return surfaceWidth != baseWidth || surfaceHeight != baseHeight;
	}

	public static void setSurface(int w, int h, float displayDensity) {
		surfaceWidth = w;
		surfaceHeight = h;
		// The smaller ratio keeps the whole game space on screen: a 1280 x 720 surface gives
		// min(1.6, 1.5) = 1.5.
		scale = Math.min(w / width, h / height);
		density = displayDensity;
	}
}
