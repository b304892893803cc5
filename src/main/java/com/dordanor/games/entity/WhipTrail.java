/*
 * Draws one frame of a cut's splash, picking the image through counts, the size from two scales
 * entries and the turn from radius; frame and the speeds are advanced from outside, and frameCount
 * gives callers the frame limit.
 */
package com.dordanor.games.entity;

import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.Sprite;

/**
 * The splash a cut leaves: frame f shows image counts[f] scaled by scales[2f] x scales[2f + 1],
 * turned by radius degrees.
 */
public final class WhipTrail extends Renderable {

	public int frame;
	public float framePosition;
	public float frameSpeed;
	public float radius;
	private final Sprite[] images;
	private final int[] counts;
	private final float[] scales;

	public WhipTrail(Sprite[] images, int[] counts, float[] scales) {
		this.images = images;
		this.counts = counts;
		this.scales = scales;
	}

	public int frameCount() {
		return counts.length;
	}

	@Override
	public void draw(RenderContext rc) {
		if (!visible) return;
		Sprite image = images[counts[frame]];
		image.setPosition(x, y);
		image.rotation = radius;
		image.scaleX = scales[frame * 2];
		image.scaleY = scales[frame * 2 + 1];
		// Fades in a straight line with the frame: with 4 frames, frame 0 is opaque and frame 3 is
		// at 0.25. frame must stay below counts.length, and scales needs two entries per frame.
		image.alpha = 1 - (float) frame / counts.length;
		image.draw(rc);
	}
}
