/*
 * Shows the banner for a fixed time. prepare hides it with the timer already at SHOWN.
 * SpriteLayer.add unhides it and sets time to 0. update then adds delta until time reaches 90 and
 * hides it again.
 */
package com.dordanor.games.sprites;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.games.Game;

/**
 * The banner over the board: shown for SHOWN frame units each time it is handed to the sprite
 * layer, then hidden.
 */
public final class Banner extends Sprite {

	public static final float SHOWN = 90;
	public boolean hidden;
	float time;

	public Banner(SpriteInfo image) {
		super(image);
	}

	/** Hides it until it is shown. */
	public void prepare() {
		hidden = true;
		time = SHOWN;
	}

	public void update(Game game) {
		if (hidden) return;
		time += game.getDelta();
		if (time >= SHOWN) hidden = true;
	}
}
