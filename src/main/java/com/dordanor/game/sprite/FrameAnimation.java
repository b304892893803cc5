/*
 * Cuts a strip into square frames and draws whichever frame current holds. The owner advances
 * position and picks current.
 */
package com.dordanor.game.sprite;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;

/**
 * A strip of square frames played by its owner: position runs from 1 to length at speed per frame
 * unit, and current is the frame shown.
 */
public class FrameAnimation extends Renderable {

	public final SpriteInfo[] frames;
	public final float length;
	public float speed;
	public float position;
	public SpriteInfo current;

	public FrameAnimation(SpriteInfo strip, float frameTime, float speed) {
		// The frame count is width over height, rounded and at least 1: a 256 x 64 strip gives 4
		// frames of 64 x 64.
		int count = Math.max(1, Math.round(strip.width / strip.height));
		frames = new SpriteInfo[count];
		for (int i = 0; i < count; i++) {
			frames[i] = strip.frame(i, count);
		}
		length = count;
		this.speed = speed / frameTime;
		reset();
	}

	public void reset() {
		position = 1;
		current = frames[0];
	}

	@Override
	public void draw(RenderContext rc) {
		drawImage(rc, current, current.width, current.height);
	}
}
