/*
 * A sprite that lowers its alpha on each update and, once alpha reaches zero, marks itself
 * finished and hidden. draw applies radius as its rotation.
 */
package com.dordanor.game.sprite;

import com.dordanor.game.data.TextureAtlas;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.Game;

/**
 * A mark that fades out at fadeSpeed and then finishes; radius is its turn in degrees.
 */
public class FadingSprite extends Sprite {

	public float elapsed;
	public float fadeSpeed;
	public float radius;

	public FadingSprite(TextureAtlas atlas, int regionId) {
		super(atlas, regionId);
	}

	public void reset(TextureAtlas atlas, int regionId) {
		setImage(atlas.getRegion(regionId));
	}

	/** Starts the fade over from frame (frame units already faded). */
	public void setFrame(int frame) {
		elapsed = frame;
		// alpha is set to full here but is recomputed from elapsed on the next update.
		alpha = 1;
	}

	public void update(Game game) {
		elapsed += game.getDelta();
		// Example: fadeSpeed 1 fades out over 20 delta units, and fadeSpeed 2 over 10.
		alpha = 1 - elapsed * fadeSpeed / 20f;
		if (alpha <= 0) {
			alpha = 0;
			finished = true;
			visible = false;
		}
	}

	@Override
	public void draw(RenderContext rc) {
		rotation = radius;
		super.draw(rc);
	}
}
