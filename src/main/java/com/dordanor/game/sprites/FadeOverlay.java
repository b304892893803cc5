/*
 * Fills a width by height rect centred on the origin with white at alpha. It starts clear and
 * draws nothing at 0, and setAlpha clamps, so 1.5 becomes 1.
 */
package com.dordanor.game.sprites;

import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;

/**
 * A white sheet over the whole screen, as opaque as alpha.
 */
public class FadeOverlay extends Renderable {

	private final float width, height;

	public FadeOverlay(float width, float height) {
		this.width = width;
		this.height = height;
		alpha = 0;
	}

	public void setAlpha(float alpha) {
		this.alpha = Math.max(0, Math.min(1, alpha));
	}

	@Override
	public void draw(RenderContext rc) {
		if (alpha > 0) rc.fill(-width / 2, -height / 2, width, height, 1, 1, 1, alpha);
	}
}
