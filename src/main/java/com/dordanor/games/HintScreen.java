/*
 * Runs an arcade screen that overlays up to three hints: a tutorial hint on reset, a bonus hint
 * once hitCount reaches 6, and a miss hint after misses. tryShow limits each hint to one showing
 * per 5000 time units, and two static flags let the tutorial and bonus hints appear only once. A
 * good slice restarts the hit state, while a miss first sets started and warns and ends the game
 * on the next miss. In phase 0, once hitCount is at least 6, elapsed counts toward switching to
 * phase 4 and a warning sound plays on each blink cycle.
 */
package com.dordanor.games;

import com.dordanor.game.Viewport;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.data.SpriteInfo;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.objects.HintSprite;
import com.dordanor.games.entity.Fruit;

public final class HintScreen extends ArcadeScreen {
	/**
	 * These are static, so the flags hold across resets and instances while the class stays
	 * loaded.
	 */
	public static boolean tutorialShown = false;
	public static boolean bonusShown = false;
	private HintSprite[] hints;
	private boolean introPending;
	private HintSprite currentHint;
	/**
	 * Last time each hint was shown, used by tryShow.
	 */
	private long[] lastShownTimes;
	/**
	 * Misses since the last good slice.
	 */
	private int idleFrames;
	/**
	 * True until the first miss after a reset.
	 */
	private boolean firstFrame;
	/**
	 * Lets the bonus hint be offered once per run of hits; update clears it, and a good slice sets
	 * it again.
	 */
	private boolean slicePending;

	public HintScreen(Game manager) {
		super(manager);
		this.introPending = true;
		this.idleFrames = 0;
		this.firstFrame = true;
		this.slicePending = true;
		SpriteInfo whipRing = this.game.atlas.getRegion(114);
		float cx = Viewport.width / 2 - whipRing.width - 5.0f;
		float cy = Viewport.height / 2 - whipRing.height / 2.0f - 5.0f;
		this.hints = new HintSprite[3];
		this.hints[0] = new HintSprite(this.game.atlas, 125);
		this.hints[0].setOrigin(-95.0f, -63.0f);
		this.hints[0].setPosition(cx, cy);
		cx = (0.5f * Viewport.width) - 5.0f;
		cy = Viewport.height / 2 - whipRing.height - 5.0f;
		this.hints[1] = new HintSprite(this.game.atlas, 126);
		this.hints[1].setAnchor(-1.0f, -1.0f);
		this.hints[1].setPosition(cx, cy);
		this.hints[2] = new HintSprite(this.game.atlas, 127);
		this.hints[2].setAnchor(-1.0f, -0.9f);
		this.hints[2].setPosition(cx, cy);
		this.lastShownTimes = new long[3];
		int i = 0;
		while (i < 3) {
			// -5000 lets tryShow pass at time 0, since 0 - 5000 is not below -5000.
			this.lastShownTimes[i] = -5000L;
			++i;
		}
		this.introPending = true;
		this.currentHint = this.hints[0];
	}

	/**
	 * Restarts a hint as opaque, visible and not hidden, with state 0 and fresh fade and lifetime
	 * values.
	 */
	public static void resetHint(HintSprite indicator) {
		indicator.alpha = 1.0f;
		indicator.hidden = false;
		indicator.state = 0;
		indicator.visible = true;
		indicator.fadeSpeed = -0.08f;
		indicator.lifetime = 35.0f;
	}

	// Each hint may be shown at most once every 5 seconds.
	private boolean tryShow(int index) {
		long now = elapsedTimer.now();
		// If a hint was last shown at 1000, at 5500 the check 500 < 1000 refuses it, and at 6000
		// it passes.
		if (now - 5000L < this.lastShownTimes[index]) {
			return false;
		}
		this.lastShownTimes[index] = now;
		return true;
	}

	@Override
	public final void draw(RenderContext renderer) {
		super.draw(renderer);
		HintSprite hint = this.currentHint;
		if (hint != null && !hint.hidden) {
			hint.draw(renderer);
		}
	}

	@Override
	public final void onHit(Fruit fruit, WhipSegment segment) {
		if (this.isGoodSlice(fruit)) {
			this.hitCount = 0;
			this.elapsed = 0.0f;
			// lastBlink -1 makes the next blink check play the warning sound straight away, since
			// elapsed 0 gives idx 0.
			this.lastBlink = -1;
			this.slicePending = true;
			this.hints[1].hidden = true;
			this.hints[1].state = 2;
			if (this.introPending) {
				this.introPending = false;
			}
			this.award(fruit.value);
			this.idleFrames = 0;
		} else {
			// A miss after a reset always offers hint 2 the first time, and again from the third
			// miss in a row.
			++this.idleFrames;
			if (this.started) {
				this.endGame();
			} else {
				this.started = true;
				this.warnMiss();
			}
			if (this.idleFrames >= 3 || this.firstFrame) {
				if (this.tryShow(2)) {
					HintScreen.resetHint(this.hints[2]);
					this.currentHint = this.hints[2];
				}
			}
			this.firstFrame = false;
		}
		this.scoreCounter.setScore(this.score);
		this.fruitLayer.spawn(fruit, segment);
		this.effectRenderer.spawnTrail(fruit, segment);
		fruit.velocityY = -2.2f;
	}

	@Override
	public final void update(Game tick) {
		int idx = -1;
		this.checkTimeThresholds();
		if (this.score > this.bestScore) {
			this.scoreCounter.setIconValue(this.score);
		}
		switch (this.phase) {
			case 0: {
				this.scoreCounter.setScore(this.score);
				this.inputController.update(tick);
				this.fruitLayer.update(tick);
				this.launcher.update(tick);
				this.bonusManager.updateFruits(tick);
				this.effectRenderer.updateEffects(tick);
				this.scoreCounter.updateHud(tick);
				this.updateEffects(tick);
				this.updateState();
				// From 6 hits on, the bonus hint is offered once, and after more than 45 time
				// units the phase becomes 4 and input pauses.
				if (this.hitCount >= 6) {
					if (this.slicePending) {
						this.slicePending = false;
						if (this.tryShow(1) && !bonusShown) {
							HintScreen.bonusShown = true;
							HintScreen.resetHint(this.hints[1]);
							this.currentHint = this.hints[1];
						}
					}
					this.elapsed += tick.getDelta();
					if (this.elapsed > 45.0f) {
						this.phase = 4;
						this.inputController.paused = true;
					}
					// plays the warning sound each time the 10-unit blink cycle restarts
					idx = (int) (this.elapsed / 10.0f) & 1;
					if (this.lastBlink != idx && idx == 0) {
						this.game.sounds.play(15);
					}
					this.lastBlink = idx;
				}
				break;
			}
			case 4: {
				this.scoreCounter.setScore(this.score);
				this.inputController.update(tick);
				this.fruitLayer.update(tick);
				this.bonusManager.updateFruits(tick);
				this.effectRenderer.updateEffects(tick);
				this.scoreCounter.updateHud(tick);
				this.advanceEnding(tick, 153);
			}
		}
		idx = 0;
		while (idx < this.hints.length) {
			this.hints[idx].update(tick);
			++idx;
		}
		// Until the first good slice, hint 0 is restarted every frame so it stays opaque.
		if (this.introPending) {
			HintScreen.resetHint(this.hints[0]);
		}
	}

	@Override
	public final void reset() {
		super.reset();
		int idx = 0;
		while (idx < 3) {
			this.lastShownTimes[idx] = -5000L;
			++idx;
		}
		this.introPending = true;
		this.idleFrames = 0;
		this.firstFrame = true;
		this.slicePending = true;
		// Only the first reset shows the tutorial hint; later resets show no hint until a miss or
		// the bonus condition sets one.
		if (!HintScreen.tutorialShown) {
			if (this.tryShow(0) && !tutorialShown) {
				HintScreen.tutorialShown = true;
				HintScreen.resetHint(this.hints[0]);
				this.currentHint = this.hints[0];
			}
		} else {
			this.currentHint = null;
		}
	}
}
