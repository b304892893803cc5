/*
 * Layer that only carries a public scale factor, starting at 1, for other code to read and set.
 */
package com.dordanor.games.effects;

import com.dordanor.game.scene.Layer;
import com.dordanor.games.Game;

/**
 * Holds the zoom scale.
 */
public final class Zoom extends Layer {

	public float scale = 1;

	public Zoom(Game screen) {
		super(screen);

	}

}
