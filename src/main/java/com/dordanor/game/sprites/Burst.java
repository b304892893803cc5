/*
 * Draws each ray as a thin filled bar rotated about the origin. time and life are driven from
 * outside, and nothing is drawn until setPoints gives a count.
 */
package com.dordanor.game.sprites;

import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;

/**
 * Rays of light from a point (a bomb going off). Each ray is a pair in points: a head start and a
 * direction in degrees. The rays grow with time at growRate and fade over life.
 */
public class Burst extends Renderable {

	public float life;
	public float fadeRate;
	public float growRate;
	public float width;
	public float time;
	private float[] points;
	private int count;

	public Burst(float[] points) {
		this.points = points;
	}

	public static float[] createPoints(int count) {
		return new float[count * 2];
	}

	/** Writes ray count into points and returns the new count. */
	public static int addPoint(float[] points, int count, float start, float direction) {
		// Ray i occupies points[2i] and points[2i + 1], so createPoints(n) holds n rays.
		points[count * 2] = start;
		points[count * 2 + 1] = direction;
		return count + 1;
	}

	public void setPoints(float[] points, int count) {
		this.points = points;
		this.count = count;
		time = 0;
	}

	@Override
	public void draw(RenderContext rc) {
		// Fade: time 15 with life 30 gives alpha 0.5.
		float a = Math.max(0, 1 - time / life);
		for (int i = 0; i < count; i++) {
			// Growth: growRate 0.1, time 5 and a head start of 3 give 0.8 of width; a ray never
			// grows past width.
			float length = width * Math.min(1, growRate * (time + points[i * 2]));
			rc.gl.glPushMatrix();
			rc.gl.glTranslatef(originX, originY, 0);
			rc.gl.glRotatef(points[i * 2 + 1], 0, 0, 1);
			rc.fill(0, -2, length, 4, 1, 1, 0.8f, a);
			rc.gl.glPopMatrix();
		}
	}
}
