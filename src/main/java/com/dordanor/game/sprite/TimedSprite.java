/*
 * Draws an image whose alpha follows lifespan, which other code counts down.
 */
package com.dordanor.game.sprite;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.render.RenderContext;

/**
 * A spark shown while its lifespan lasts, fading over its last ten units.
 */
public class TimedSprite extends Sprite {

	public float lifespan;

	public TimedSprite(SpriteInfo image) {
		super(image);
	}

	@Override
	public void draw(RenderContext rc) {
		// Clamped to 0..1: a lifespan of 5 gives alpha 0.5, and 10 or more gives 1.
		alpha = Math.max(0, Math.min(1, lifespan / 10f));
		super.draw(rc);
	}
}
