/*
 * Cuts four frames from atlas strip 92 and loops through them by elapsed time, swapping the image
 * of the inner sprite held in graphic.
 */
package com.dordanor.game.sprite;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.data.TextureAtlas;
import com.dordanor.games.Game;

/**
 * A menu ring that plays a strip of frames (the lever) while it is updated.
 */
public class AnimatedSprite extends Sprite {

	public static final int STRIP = 92;
	public static final int FRAMES = 4;
	private final SpriteInfo[] frames = new SpriteInfo[FRAMES];
	private float frame;

	public AnimatedSprite(TextureAtlas atlas) {
		super(atlas.getRegion(STRIP).frame(0, FRAMES));
		for (int i = 0; i < FRAMES; i++) {
			frames[i] = atlas.getRegion(STRIP).frame(i, FRAMES);
		}
		graphic = new Sprite(frames[0]);
	}

	public void update(Game game) {
		// Each frame lasts 8 delta units, and the modulo wraps the counter into 0..4, so a full
		// loop takes 32.
		frame = (frame + game.getDelta() / 8f) % FRAMES;
		((Sprite) graphic).setImage(frames[(int) frame]);
	}
}
