package com.dordanor.games;

import com.dordanor.game.graphics.text.NumberLabel;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.effects.Backdrop;
import com.dordanor.games.sprites.Fruit;

/**
 * A scene for when the player is playing.
 */
public final class GameScene extends BaseLevelScreen {

	private NumberLabel counter = null;
	
	private int timeLeft = 0;
	
	protected float elapsed = 0;
	
	
	public GameScene(final GameContext $) {
		
		super($, 82);
		
		counter = new NumberLabel(resources.sprites.get(138));
		counter.init();
		counter.setPosition(GameConfig.screenWidth / 2 - 5, GameConfig.screenHeight / 2 - 10);
		counter.setAlignment(-1, -1);
		timeLeft = 100;
		counter.setValue(timeLeft);
	}
	
	
	/**
	 * Overrides #draw to draw the time counter.
	 */
	@Override
	public final void draw(RenderContext $) {
		super.draw($);
		counter.draw($);
		
		// The player is drawn only in phases 4 and 5.
		if (phase == 4 || phase == 5) player.draw($);
	}

	@Override
	public final void onFruitMissed(Fruit $) {
		// does nothing
	}
	
	@Override
	public final void update(final GameContext $) {
	
		checkTimeThresholds();
		if (score > bestScore)
			scoreCounter.setBest(score);
		
		switch (phase) {
		
		case 0:
			
			scoreCounter.setScore(score);
			
			inputController.update($);
			
			Backdrop backdrop = background;
			fruitLayer.update($);
			hud.update($);
			bonusManager.update($);
			effectRenderer.update($);
			scoreCounter.update($);
			
			long l = elapsedTimer.remaining();
			int rem = 0;
			
			// Remaining time is divided by 1000 and rounded up, so 1500 shows 2; zero or negative
			// shows 0.
			if (l > 0) {
				float f = l / 1000.0f;
				rem = (int) Math.ceil(f);
			}
			counter.setValue(rem);
			
			elapsed += $.getDelta();
			
			// every 40 units of time the hud gets a random allowance
			if (elapsed > 40.0f) {
				// Subtracting keeps the overshoot, so intervals do not drift with frame length.
				elapsed -= 40.0f;
				
				// Gives 4 to 6 fruits, 1 to 4 special fruits or 1 to 2 bonus fruits; the default
				// case is never reached.
				int allowanceCount = random.nextInt(3) + 4;
				
				switch (random.nextInt(3)) {
					case 0:hud.addFruits(allowanceCount);break;
					case 1:hud.addSpecialFruits(random.nextInt(4) + 1);break;
					case 2:hud.addBonusFruits(random.nextInt(2) + 1);break;
					default:break;
				}
			}

			// Phase 4 is entered once, so the stop, input lock and sound happen once per
			// countdown.
			if (rem <= 0) {
				player.stop();
				
				phase = 4;
				inputController.locked = true;
				resources.sounds.play(16);
			}
			
			break;
			
		case 4:
			
			scoreCounter.setScore(score);
			
			inputController.update($);
			
			Backdrop endBackdrop = background;
			fruitLayer.update($);
			bonusManager.update($);
			
			effectRenderer.update($);
			
			scoreCounter.update($);
			
			// Phase 4 keeps fruits, bonuses and effects running but no longer updates the hud.
			moveBall($, 131);
			
			break;
			
		default:
			break;
		}
	}
	
	
	@Override
	public final void reset() {
		super.reset();
		timeLeft = 100;
		player.stop();
		counter.setValue(timeLeft);
		// The countdown restarts with the value the counter shows.
		elapsedTimer.setCountdown(timeLeft);
		
		hud.addSpecialFruits(1);
	}
	
	
	@Override
	public final void release() {
		super.release();
		fruitLayer.clear();
		effectRenderer.clear();
	}
	
}
