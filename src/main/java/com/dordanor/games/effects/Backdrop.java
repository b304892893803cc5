/*
 * Builds one full-height background sprite at construction and draws it on request; nothing
 * changes per frame.
 */
package com.dordanor.games.effects;

import com.dordanor.game.Viewport;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.scene.Layer;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.game.data.SpriteInfo;
import com.dordanor.games.Game;

/**
 * Draws the background image, stretched to at least the screen width.
 */
public final class Backdrop extends Layer {

	private Sprite background = null;

	public Backdrop(Game screen) {
		super(screen);

		SpriteInfo image = game.atlas.getRegion(123);
		// Keeps the aspect ratio at full screen height: a 100-wide, 200-tall image on an 800-high
		// screen gives 800 / 200 * 100 = 400. If that is narrower than the screen, it is stretched
		// to screen width.
		float width = Viewport.height / image.height * image.width;
		if (width < Viewport.width) width = Viewport.width;
		background = new Sprite(image, width, Viewport.height);

	}

	public final void drawBackdrop(RenderContext frame) {
		background.draw(frame);

	}

}
