/*
 * Draws the top group (icon, icon counter, score and sliding bar) as one block shifted to the
 * top-left corner. It also draws a pause icon while the game is not paused. updateHud subtracts
 * each frame's delta from the bar timer and samples the paused state, which the draw methods then
 * read.
 */
package com.dordanor.games.effects;

import com.dordanor.game.render.RenderContext;
import com.dordanor.game.scene.Layer;
import com.dordanor.game.sprite.SlideBar;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.game.sprite.composite.NumberLabel;
import com.dordanor.game.Viewport;
import com.dordanor.games.Game;

public final class Hud extends Layer {

	private NumberLabel      scoreLabel      = null;
	private SlideBar         topBar           = null;
	private Sprite           icon               = null;
	private NumberLabel      iconLabel         = null;

	// Slide-out top hud
	private float            topY               = -15f;
	private float            iconY              = -40f;

	// Pause icon
	private boolean          paused                  = false;
	private Sprite           pauseIcon          = null;

	// Origin
	private float            originX            = (-Viewport.width / 2) - 2;
	private float            originY            = (Viewport.height / 2) - 6;


	public Hud(Game screen) {
		super(screen);

		// Slide out stuff (topbar)
		topBar = new SlideBar(game.atlas);
		topBar.setPosition(5 + (topBar.getWidth() / 2), topY);
		topBar.scale = 0.9f;
		// Hidden until refresh calls show.
		topBar.hide();

		scoreLabel = new NumberLabel(game.atlas.getRegion(138),
				-1.5f, 10);
		scoreLabel.setPosition(topBar.getWidth(), topY);
		scoreLabel.setOrigin(0, -.5f);

		// Icon in the left of the top bar
		icon = new Sprite(game.atlas, 162);
		icon.setPosition(3, iconY);
		icon.setOrigin(0, -.5f);

		iconLabel = new NumberLabel(game.atlas.getRegion(139),
				-1f, 10);
		iconLabel.setPosition(icon.getWidth(), iconY);
		iconLabel.setOrigin(0, -.5f);

		// Pause icon when it is not paused
		pauseIcon = new Sprite(game.atlas.getRegion(141));
		pauseIcon.setOrigin(0, 0);
		// Drawn outside the translated group, so this position is in plain screen coordinates.
		pauseIcon.setPosition(-Viewport.width / 2f, -Viewport.height / 2f);

	}

	public final void refresh() {
		topBar.show();

	}

	public final void setIconValue(int value) {
		iconLabel.setValue(value);

	}

	public final void drawHud(RenderContext frame) {
		// Let the whole group be moved
		frame.gl.glPushMatrix();
		frame.gl.glTranslatef(originX, originY, 0);

		icon.draw(frame);

		iconLabel.draw(frame);

		scoreLabel.draw(frame);

		topBar.draw(frame);

		frame.gl.glPopMatrix();

		if (!paused) {
			pauseIcon.draw(frame);
		}

	}

	public final void updateHud(Game screen) {
		// Count down the top bar time
		topBar.timeLeft -= screen.getDelta();

		paused = screen.isPaused();

	}

	public final void setScore(int value) {
		scoreLabel.setValue(value);

	}

	public final void drawPauseIcon(RenderContext frame) {
		if (!paused) {
			pauseIcon.draw(frame);
		}

	}

	/**
	 * Refreshes only the paused flag, without counting down the bar timer.
	 */
	public final void updatePaused(Game screen) {
		paused = screen.isPaused();

	}

}
