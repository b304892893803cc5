/*
 * A base class that keeps a reference to the game its subclasses work on.
 */
package com.dordanor.game.scene;

import com.dordanor.games.Game;

/**
 * A part of the game that every screen shares (backdrop, fruits, whip, hud...): it keeps the
 * game it belongs to.
 */
public class Layer {

	protected final Game game;

	public Layer(Game game) {
		this.game = game;
	}
}
