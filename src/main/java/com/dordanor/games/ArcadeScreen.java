/*
 * Adds arcade rules to a level screen. updateEffects throws on a fixed beat, fruitLeft counts
 * missed fruit, and updateState folds that count into hitCount, while endGame and warnMiss act on
 * bad cuts.
 */
package com.dordanor.games;

import com.dordanor.games.entity.Fruit;

/**
 * The arcade mode HintScreen runs on: fruit and bombs are thrown every 40 frame units; cutting a
 * fruit scores, cutting a bomb warns once and ends the game the next time; hitCount counts the
 * fruit that fell uncut since the last good cut.
 */
public abstract class ArcadeScreen extends BaseLevelScreen {

	protected int hitCount;
	protected float elapsed;
	protected int lastBlink = -1;
	protected boolean started;
	private int fallen;
	private float launchTimer;

	public ArcadeScreen(Game game) {
		super(game, 83);
	}

	protected final boolean isGoodSlice(Fruit fruit) {
		return !fruit.isBomb();
	}

	protected final void award(int points) {
		addScore(points);
	}

	/** A second bad cut: the game ends and the strip runs. */
	protected final void endGame() {
		phase = 4;
		inputController.paused = true;
		player.reset();
		game.sounds.play(16);
	}

	/** A first bad cut. */
	protected final void warnMiss() {
		game.sounds.play(17);
	}

	/** Throws every 40 frame units: fruit, a group, a wave or a bomb. */
	protected final void updateEffects(Game game) {
		launchTimer += game.getDelta();
		if (launchTimer > 40) {
			// Subtracting keeps the overshoot: a timer of 41.5 leaves 1.5 toward the next throw.
			// Only one throw happens per call.
			launchTimer -= 40;
			// One of four throws at random: 2 to 4 fruit, a group of 1 to 3, a wave of 1 or 2, or
			// launchSatellites(1).
			switch (random.nextInt(4)) {
			case 0:
				launcher.launchFruits(random.nextInt(3) + 2);
				break;
			case 1:
				launcher.launchGroup(random.nextInt(3) + 1);
				break;
			case 2:
				launcher.launchWave(random.nextInt(2) + 1);
				break;
			default:
				launcher.launchSatellites(1);
				break;
			}
		}
	}

	/** Adds the fruit that fell since the last update to hitCount. */
	protected final void updateState() {
		hitCount += fallen;
		fallen = 0;
	}

	@Override
	public void fruitLeft(Fruit fruit) {
		// Only whole fruit count; cut fruit and bombs leaving the screen do not.
		if (!fruit.sliced && !fruit.isBomb()) fallen++;
	}

	@Override
	public void reset() {
		super.reset();
		hitCount = 0;
		fallen = 0;
		elapsed = 0;
		lastBlink = -1;
		started = false;
		launchTimer = 0;
	}
}
