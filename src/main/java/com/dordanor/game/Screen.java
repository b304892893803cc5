/*
 * The base every game screen extends: it keeps the shared game and a numeric id, and its hooks are
 * empty defaults, so a screen overrides only the ones it needs. Each screen must supply update and
 * draw. pause and resetState set and clear the game's paused flag, which all screens share.
 */
package com.dordanor.game;

import com.dordanor.game.render.RenderContext;
import com.dordanor.games.Game;

/**
 * One screen of the game. The start shows one at a time: reset and onShow when it comes, onHide
 * and release when it goes; each frame it is updated and drawn, and touches reach onTouch.
 */
public abstract class Screen {

	protected final Game game;
	public final int id;

	public Screen(Game game, int id) {
		this.game = game;
		this.id = id;
	}

	public abstract void update(Game game);

	public abstract void draw(RenderContext rc);

	public void onShow() {
	}

	public void onHide() {
	}

	public void reset() {
	}

	public void release() {
	}

	/**
	 * Defaults to true, so a screen that does not override this counts as ready at once.
	 */
	public boolean isReady() {
		return true;
	}

	/** action is MotionEvent's: 0 down, 1 up, 2 move, 3 cancel. */
	public void onTouch(float x, float y, int action) {
	}

	public void onPointerMove(int pointerId, float x, float y) {
	}

	/** n fruits were cut in one swipe, the last at (x, y). */
	public void onCombo(int n, float x, float y) {
	}

	public void pause() {
		game.paused = true;
	}

	/** Leaves the pause a screen may have been left in. */
	protected void resetState() {
		game.paused = false;
	}
}
