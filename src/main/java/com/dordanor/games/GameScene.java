/*
 * Runs a timed round: each phase 0 update drives input, fruits, launcher, bonuses, effects and
 * HUD, shows the whole seconds left on the timer and launches a random batch every 40 units of
 * elapsed time. When the seconds reach zero it pauses input and switches to phase 4, which keeps
 * everything but the launcher running and calls advanceEnding. Reset restores the count of 100 and
 * restarts the timer.
 */
package com.dordanor.games;

import com.dordanor.game.Viewport;
import com.dordanor.game.sprite.composite.NumberLabel;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.entity.Fruit;

/**
 * A scene for when the player is playing.
 */
public final class GameScene extends BaseLevelScreen {

	private NumberLabel counter = null;
	
	private int timeLeft = 0;
	
	protected float elapsed = 0;
	
	
	public GameScene(final Game game) {
		
		super(game, 82);
		
		counter = new NumberLabel(game.atlas.getRegion(138));
		counter.init();
		counter.setPosition(Viewport.width / 2 - 5, Viewport.height / 2 - 10);
		counter.setAnchor(-1, -1);
		timeLeft = 100;
		counter.setValue(timeLeft);
	}
	
	
	/**
	 * Overrides #draw to draw the time counter.
	 */
	@Override
	public final void draw(RenderContext renderer) {
		super.draw(renderer);
		counter.draw(renderer);
		
		if (phase == 4 || phase == 5) player.draw(renderer);
	}

	@Override
	public final void fruitLeft(Fruit fruit) {
		// does nothing
	}
	
	@Override
	public final void update(final Game game) {
	
		checkTimeThresholds();
		if (score > bestScore)
			scoreCounter.setIconValue(score);
		
		switch (phase) {
		
		case 0:
			
			scoreCounter.setScore(score);
			
			inputController.update(game);
			
			fruitLayer.update(game);
			launcher.update(game);
			bonusManager.updateFruits(game);
			effectRenderer.updateEffects(game);
			scoreCounter.updateHud(game);
			
			// Remaining time is treated as milliseconds and rounded up to whole seconds, so 1500
			// shows 2, and only a value of 0 or less gives 0.
			long l = elapsedTimer.remaining();
			int rem = 0;
			
			if (l > 0) {
				float f = l / 1000.0f;
				rem = (int) Math.ceil(f);
			}
			counter.setValue(rem);
			
			elapsed += game.getDelta();
			
			// every 40 units of time the launcher gets a random allowance
			if (elapsed > 40.0f) {
				// Subtracting rather than zeroing keeps the overshoot, so an elapsed of 43.5
				// leaves 3.5 toward the next launch.
				elapsed -= 40.0f;
				
				// This gives 4 to 6 fruits, and the switch below picks one of three launch kinds
				// with equal chance.
				int allowanceCount = random.nextInt(3) + 4;
				
				switch (random.nextInt(3)) {
					case 0:launcher.launchFruits(allowanceCount);break;
					case 1:launcher.launchGroup(random.nextInt(4) + 1);break;
					case 2:launcher.launchWave(random.nextInt(2) + 1);break;
					default:break;
				}
			}

			if (rem <= 0) {
				player.reset();
				
				phase = 4;
				inputController.paused = true;
				game.sounds.play(16);
			}
			
			break;
			
		case 4:
			
			scoreCounter.setScore(score);
			
			inputController.update(game);
			
			fruitLayer.update(game);
			bonusManager.updateFruits(game);
			
			effectRenderer.updateEffects(game);
			
			scoreCounter.updateHud(game);
			
			// Phase 4 keeps fruits, bonuses and effects running but no longer updates the launcher.
			advanceEnding(game, 131);
			
			break;
			
		default:
			break;
		}
	}
	
	
	@Override
	public final void reset() {
		super.reset();
		timeLeft = 100;
		player.reset();
		counter.setValue(timeLeft);
		// Restarting the timer from timeLeft lets the phase 0 countdown run again after a reset.
		elapsedTimer.setCountdown(timeLeft);
		
		launcher.launchGroup(1);
	}
	
	
	@Override
	public final void release() {
		super.release();
		fruitLayer.recycleAll();
		effectRenderer.recycleAll();
	}
	
}
