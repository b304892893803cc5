package com.dordanor.games.effects;

import com.dordanor.game.Viewport;
import com.dordanor.game.scene.Frame;
import com.dordanor.game.scene.Layer;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.game.texture.Texture;
import com.dordanor.games.GameScreen;

/**
 * Draws the background image, stretched to at least the screen width.
 */
public final class Backdrop extends Layer {

	/**
	 * Assigned once in the constructor and never replaced.
	 */
	private Sprite background = null;

	public Backdrop(GameScreen screen) {
		super(screen);

		Texture image = Assets.sheet.get(123);
		// Scales the image to the full viewport height and keeps its aspect ratio. For example, a
		// 400x240 image on a 480-high viewport becomes 800 wide.
		float width = Viewport.height / image.height * image.width;
		// The width is never narrower than the screen, but a wide image may extend past it.
		if (width < Viewport.width) width = Viewport.width;
		background = new Sprite(image, width, Viewport.height);

	}

	public final void drawBackdrop(Frame frame) {
		background.draw(frame);

	}

}
