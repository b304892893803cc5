/*
 * Shared base for a level screen. It takes the backdrop, particles, fruit manager, effects, whip,
 * launcher and HUD from the game and draws them in a fixed layer order. It also reacts to whip
 * hits and touches. A hit adds points, spawns effects, sets the fruit's vertical velocity and
 * feeds the combo recorder, whose flush calls onCombo for bonus points. Subclasses call
 * checkTimeThresholds during updates to raise launch speed with elapsed time, and advanceEnding to
 * play the closing animation; reset restores score, speed, timer and listeners.
 */
package com.dordanor.games;

import com.dordanor.game.Screen;
import com.dordanor.game.Viewport;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.FrameAnimation;
import com.dordanor.game.time.Stopwatch;
import com.dordanor.games.effects.Backdrop;
import com.dordanor.games.effects.EffectManager;
import com.dordanor.games.effects.FruitListener;
import com.dordanor.games.effects.FruitManager;
import com.dordanor.games.effects.Hud;
import com.dordanor.games.effects.TrailRecorder;
import com.dordanor.games.effects.ParticleSpawner;
import com.dordanor.games.effects.Whip;
import com.dordanor.games.effects.WhipListener;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.entity.Fruit;
import com.dordanor.games.spawn.FruitLauncher;

import java.util.Random;

public abstract class BaseLevelScreen extends Screen implements FruitListener, WhipListener {

	/**
	 * timeThresholds and levelSpeeds are parallel arrays: once elapsed time passes
	 * timeThresholds[i], the launch speed becomes levelSpeeds[i]. Both must keep the same length,
	 * and thresholds must ascend for the backward search in checkTimeThresholds.
	 */
	protected static long[] timeThresholds = new long[] { 37500,
			75000, 150000, 225000, 300000, 375000, 450000 };
	protected static float[] levelSpeeds = new float[] { -0.9f, -1.0f,
			-1.1f, -1.2f, -1.3f, -1.4f, -1.5f };
	protected Backdrop background=null;
	protected ParticleSpawner fruitLayer=null;
	protected FruitManager bonusManager=null;
	protected EffectManager effectRenderer=null;
	protected Whip inputController=null;
	protected FruitLauncher launcher =null;
	protected Hud scoreCounter=null;
	protected int score=0;
	protected int bestScore=0;
	protected int phase=0;
	protected Random random=new Random();
	protected Stopwatch elapsedTimer=null;
	protected FrameAnimation player=null;
	/**
	 * holdTime counts delta time after the animation has ended; advanceEnding compares it with
	 * highThreshold and lowThreshold.
	 */
	protected float highThreshold=70.0f;
	protected float lowThreshold=50.0f;
	protected float holdTime=0.0f;
	/**
	 * Elapsed time that must be passed before checkTimeThresholds searches again. 0 forces a
	 * search each frame until the first threshold is passed, and Long.MAX_VALUE stops searching.
	 */
	protected long nextThreshold=0l;
	/**
	 * Progress of the touch sequence. 10 means a down in the corner zone, and above 10 sends event
	 * 8. Touches are then ignored until onShow or reset sets it back to 0.
	 */
	private int comboCounter;
	/**
	 * Bounds of the corner zone used by the touch sequence in onTouch.
	 */
	private float zoneLeft= -Viewport.width/2.0f+50;
	private float zoneBottom = -Viewport.height/2.0f+50;
	/**
	 * Batches the fruit cut close together and reports two or more as one combo.
	 */
	private final TrailRecorder combos = new TrailRecorder() {
		@Override
		protected void onFlushed(int size, float x, float y) {
			onCombo(size, x, y);
		}
	};

	public BaseLevelScreen(Game game, int screenId) {
		super(game, screenId);

		background=game.backdrop;
		fruitLayer=game.particles;
		bonusManager=game.fruits;
		effectRenderer=game.effects;
		inputController=game.whip;
		scoreCounter=game.hud;
		launcher = game.launcher;
		score=0;
		holdTime = 0.0f;

		player = new FrameAnimation(game.atlas.getRegion(163), Viewport.frameTime,1.0f);

		elapsedTimer = game.getStopwatch();
	}

	protected void setLaunchSpeed(float speed){
		// Both launch bounds derive from half the viewport height; for example, height 480 gives
		// cx 240 and bounds 90 and 220.
		float cx=Viewport.height/2;
		launcher.configure(speed, cx-150, cx-20, 300, Viewport.width *0.25f);
		launcher.setSpeed(speed);
	}

	@Override
	public void onTouch(float x, float y, int type) {
		// Once the sequence has completed, further touches are ignored, so event 8 fires only once
		// per show or reset.
		if (comboCounter > 10)
			return;

		switch (type) {
		case 0:
			if (x < zoneLeft && y < zoneBottom) {
				// From 0 this gives 10. A second such touch while at 10 gives 20, which also
				// completes the sequence.
				comboCounter += 10;
			}
			break;
		case 1:
		case 3:
			// Example: with the counter at 10, a type 1 or 3 touch inside the zone makes 11, which
			// triggers the event below.
			if (comboCounter > 9 && x < zoneLeft && y < zoneBottom) {
				comboCounter++;
			}
			break;
		case 2:
			// Leaving the zone on type 2 abandons the sequence, and the counter must reach 10
			// again through type 0.
			if (comboCounter > 9 && (x > zoneLeft || y > zoneBottom)) {
				comboCounter = 0;
			}
			break;
		}

		if (comboCounter > 10)
			game.handleEvent(8);
	}

	@Override
	public void onCombo(int n, float x, float y) {
		// Only counts of three and above earn points: 3 gives 5 points and 4 or more give 10, each
		// with a larger spark. A count of 2 does nothing here.
		if (n>3){
			effectRenderer.addSpark(x, y, 153, 30);
			addScore(10);
		}else if (n>2){
			effectRenderer.addSpark(x, y, 120, 24);
			addScore(5);
		}
	}
	
	@Override
	public void draw(RenderContext gl) {
		background.drawBackdrop(gl);
		fruitLayer.draw(gl);
		bonusManager.drawFruits(gl);

		effectRenderer.drawEffects(gl);

		inputController.draw(gl);
		
		scoreCounter.drawHud(gl);
	}

	@Override
	public void onHit(Fruit fruit, WhipSegment segment) {
		// addScore already refreshes the HUD; setScore pushes the new total to it as well.
		int points= fruit.info.points;
		addScore(points);
		scoreCounter.setScore(score);
		
		fruitLayer.spawn(fruit, segment);
		effectRenderer.spawnTrail(fruit, segment);

		// Velocity is set after the effects are spawned from the fruit, and the fruit is handed to
		// the combo recorder last.
		fruit.velocityY=-2.2f;
		combos.onHit(fruit, segment);
	}

	@Override
	public void onUpdate(Game game) {
		// Lets the recorder flush pending hits over time. A subclass overriding onUpdate must call
		// this or combos stop being reported.
		combos.onUpdate(game);
	}

	@Override
	public void fruitLeft(Fruit fruit) {
	}
	/**
	 * Advances the sprite until the next position would pass player.length. From then on holdTime
	 * grows, and endEvent fires at highThreshold, or at lowThreshold once no fruit is
	 * visible.
	 */
	protected final void advanceEnding(Game game, int endEvent){
		// Position advances by delta times speed, and the frame index is pos-1 truncated; for
		// example, pos 3.7 shows frames[2].
		float pos=player.position+ game.getDelta()*player.speed;
		if (pos>player.length){
			// The check runs before holdTime grows, so the event fires on the first frame that
			// starts with holdTime at or above a threshold, and phase becomes 5.
			if (holdTime>=highThreshold){
				phase=5;
				game.handleEvent(endEvent);
			}else if (holdTime>=lowThreshold && bonusManager.getVisibleCount()==0) {
				phase=5;
				game.handleEvent(endEvent);
			}
			holdTime+= game.getDelta();
		}else {
			player.position=pos;
			player.current=player.frames[(int) (pos-1)];
		}
	}
	@Override
	public final boolean shouldSkip(Fruit fruit) {
		return false;
	}

	@Override
	public final void onShow() {
		super.onShow();
		// Re-registers this screen as listener on each show, since the whip and fruit manager are
		// shared through game.
		inputController.setListener(this);
		bonusManager.setListener(this);
		comboCounter = 0;
	}

	public final void setBestScore(int score) {
		bestScore = score;
	}

	@Override
	public void reset() {

		comboCounter = 0;

		inputController.paused = false;
		inputController.disabled = false;
		bonusManager.setListener(this);
		inputController.setListener(this);

		resetState();

		player.reset();

		float cx=Viewport.height/2;
		// configure, setSpeed and centerX are set before launcher.reset, and setLaunchSpeed below
		// applies the same -0.8 speed again.
		launcher.configure(-0.8f, cx-150, cx-20, 300, Viewport.width *0.25f);
		launcher.setSpeed(-0.8f);
		launcher.centerX=cx;
		launcher.reset();

		score=0;
		scoreCounter.setScore(score);
		scoreCounter.setIconValue(bestScore);

		holdTime = 0.0f;

		phase = 0;
		// Restarting the stopwatch and zeroing nextThreshold make checkTimeThresholds start again
		// from the first threshold.
		elapsedTimer.reset();

		setLaunchSpeed(-0.8f);
		nextThreshold = 0;
	}

	@Override
	public void release() {
		holdTime = 0.0f;
		bonusManager.removeAll();
	}

	public final int getBestScore() {
		return bestScore;
	}

	public final int getScore() {
		return score;
	}

	protected final void addScore(int points) {
		score+=points;
		scoreCounter.refresh();
	}

	protected final void checkTimeThresholds(){
		long elapsed=elapsedTimer.elapsed();
		// Trace: elapsed 80000 passes nextThreshold 0, and the loop from the last index stops at
		// i=1 (80000 > 75000). Speed becomes -1.0 and nextThreshold 150000. At or below 37500 the
		// loop ends at -1 and nothing changes.
		if (elapsed>nextThreshold){
			int speid = timeThresholds.length - 1;
			int i;
			for(i=speid; i>=0; i--){
				if (elapsed>timeThresholds[i]){
					break;
				}
			}
			if (i>=0){
				setLaunchSpeed(levelSpeeds[i]);
				// Past the last threshold there is nothing further to wait for.
				if (i==speid) {
					nextThreshold = Long.MAX_VALUE;
				} else {
					nextThreshold = timeThresholds[i+1];
				}
			}
		}
	}
}
