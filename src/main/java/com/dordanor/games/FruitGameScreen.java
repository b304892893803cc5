/*
 * Runs the lives-based mode as a state machine held in phase. Phase 0 is normal play with timed
 * launches and lives, 1 plays a burst after a bomb is hit, 2 fades a full-screen overlay to opaque
 * and clears the board, 3 fades it back, 4 runs the closing animation through advanceEnding, and 5
 * only draws. A missed unsliced fruit costs a life and, during play, shows a pooled marker.
 * Markers move between the active list and the pool under a lock on activeFruits taken by draw,
 * update, fruitLeft and release.
 */
package com.dordanor.games;

import com.dordanor.game.Viewport;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprites.Burst;
import com.dordanor.game.sprites.CounterSprite;
import com.dordanor.game.sprites.FadeOverlay;
import com.dordanor.game.sprites.MissMarker;
import com.dordanor.game.util.ObjectList;
import com.dordanor.games.effects.FruitListener;
import com.dordanor.games.effects.WhipListener;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.entity.Fruit;

import java.util.Iterator;

public final class FruitGameScreen extends BaseLevelScreen implements FruitListener, WhipListener {
	
	/**
	 * Indicator of the remaining lives.
	 */
	private CounterSprite livesCounter = null;
	
	/**
	 * Markers currently shown for missed fruits.
	 */
	private ObjectList activeFruits = null;
	
	/**
	 * Pool of recycled markers.
	 */
	private ObjectList fruitPool = null;
	
	/**
	 * Number of player lives remaining.
	 */
	private int lives = 3;

	private Burst trail = null;
	
	/**
	 * Burst settings copied onto trail in the constructor; particleCount also sizes
	 * particlePoints.
	 */
	private int particleCount=10;
	private float maxSpeed=6;
	private float trailWidth=200;
	private float trailGrowRate=0.06f;
	private float trailFadeRate=0.004f;
	private float trailLife=60;
	private float[] particlePoints=null;
	private FadeOverlay fadeBar=null;
	/**
	 * trailDuration is the burst time in phase 1; fadeSpeed is the alpha change per delta unit in
	 * phases 2 and 3.
	 */
	private float trailDuration=12.0f;
	private float fadeSpeed=0.1f;
	/**
	 * spawnTimer accumulates delta until the next launch; spawnEnabled stays true during the early
	 * period of satellite launches.
	 */
	protected float spawnTimer=0.0f;
	protected boolean spawnEnabled=true;
	
	public FruitGameScreen(Game game) {
		super(game, 81);
		livesCounter = new CounterSprite(game.atlas.getRegion(130));
		livesCounter.setAnchor(-1.0f, -1.0f);
		livesCounter.setPosition(Viewport.width/2-5, Viewport.height/2-10);

		particlePoints = Burst.createPoints(particleCount);
		trail = new Burst(particlePoints);
		trail.life = trailLife;
		trail.fadeRate=trailFadeRate;
		trail.growRate=trailGrowRate;
		trail.width=trailWidth;
		fadeBar = new FadeOverlay(Viewport.width, Viewport.height);
		
		activeFruits = new ObjectList(10);
		fruitPool = new ObjectList(10);     
		
		lives = 3;
	}

	/**
	 * Moves every active marker to the pool, clearing active and life so a reused marker starts
	 * inactive.
	 */
	private void returnFruitsToPool() {
		synchronized (activeFruits) {
			Iterator fi=activeFruits.iterator();
			while (fi.hasNext()){
				MissMarker particle = (MissMarker) fi.next();
				particle.active = false;
				fruitPool.add(particle);
				fi.remove();
				particle.life = 0;
			}
		}
	}

	@Override
	public final void draw(RenderContext gl) {
		super.draw(gl);
		livesCounter.draw(gl);

		synchronized (activeFruits) {
			int cnt=activeFruits.size();
			for (int i=0; i<cnt; i++){
				MissMarker fruit=(MissMarker) activeFruits.get(i);
				fruit.draw(gl);
				// An expired marker turns inactive here while it is drawn, and the next phase-0
				// update then moves it to the pool.
				if (fruit.active && fruit.expired) {
					fruit.active = false;
				}
			}
		}
		
		// Phase overlays go on top of the base layers and markers; phase 0 adds nothing.
		switch (phase) {
		case 1:
			trail.draw(gl);
			break;
		case 2:
			trail.draw(gl);
			fadeBar.draw(gl);
			break;
		case 3:
			fadeBar.draw(gl);
			break;
		case 4:
		case 5:
			player.draw(gl);
			fadeBar.draw(gl);
			break;
			default:
		}
	}
	
	@Override
	public final  void onHit(Fruit fruit, WhipSegment segment) {
		if (fruit.isBomb()){
			trail.setOrigin(fruit.getX(), fruit.getY());
			// Pausing and disabling the whip stops further hits while the burst plays.
			inputController.paused = true;
			inputController.disabled = true;

			float angle=0;
			int points=0;
			// Each point takes a random vel in 0..360 and the running angle. The angle then grows
			// by a random amount below maxSpeed, or in 30% of cases below 30% of it. addPoint
			// returns the count later passed to setPoints.
			for (int i=0; i<particleCount; i++){
				float vel=random.nextFloat()*360;
				float amp=random.nextFloat()*maxSpeed;
				if (random.nextFloat()<0.3f){
					amp=random.nextFloat()*maxSpeed*0.3f;
				}
				points = Burst.addPoint(particlePoints, points, angle, vel);
				angle+=amp;
			}
			trail.setPoints(particlePoints, points);

			bonusManager.clearCombos();

			phase=1;
			// Event 42 is sent as phase switches to 1, so update starts advancing trail.time.
			game.handleEvent(42);
            game.sounds.play(17);
		}else {
			super.onHit(fruit, segment);
		}
	}

	@Override
	public final void pause() {
		super.pause();
		bonusManager.clearCombos();
	}
	@Override
	public final void fruitLeft (Fruit fruit){
		if (fruit.isBomb()){
			//bombs can be dismissed.
			FruitActivity.bombDismissed();
			// A dismissed bomb has its value zeroed; only unsliced non-bomb fruits cost a life.
			fruit.value=0;
		}else if (!fruit.sliced){
			// lose one life, add a new ghost
			lives--;
			// Markers and the miss sound appear only during play. Misses during the ending still
			// count, but lives are clamped at zero below.
			if (phase==0){
				bonusManager.clearCombos();
                game.sounds.play(15);
				float newX=fruit.getX();
				synchronized (activeFruits) {
					MissMarker fruitEffect = null;
					// Reuses a pooled marker when there is one. A new marker gets its scale and y
					// once, and pooled ones keep them.
					if (fruitPool.size()>0){
						fruitEffect = (MissMarker) fruitPool.removeLast();
					}
					if (fruitEffect==null){
						fruitEffect = new MissMarker(game.atlas);
						fruitEffect.scale=0.5f;
						fruitEffect.y=-Viewport.height/2+16;
					}
					fruitEffect.x = newX;
					fruitEffect.expired = false;
					fruitEffect.active=true;
					fruitEffect.life=10;
					activeFruits.add(fruitEffect);
				}
			}
			// Lives clamp at 0, so repeated misses during phase 4 keep the counter at 0. The sound
			// plays only when the loss happens during play.
			if (lives<=0){
				fadeBar.alpha=0;
				lives=0;
				livesCounter.setValue(0);
				if (phase==0){
                    game.sounds.play(16);
                }
				phase=4;
			}else {
				livesCounter.setValue(lives);
			}
		}
	}

	@Override
	public final void update(Game game) {
		checkTimeThresholds();

		// While the current score beats the best, the icon shows the current score instead.
		if (score>bestScore){
			scoreCounter.setIconValue(score);
		}
		switch (phase) {
		case 0:
		// normal state
			scoreCounter.setScore(score);
			inputController.update(game);
			fruitLayer.update(game);
			launcher.update(game);
			bonusManager.updateFruits(game);
			effectRenderer.updateEffects(game);
			scoreCounter.updateHud(game);

			spawnTimer+= game.getDelta();
			// Subtracting 40 keeps the remainder (43 becomes 3), so launches stay on a 40-unit
			// cadence despite uneven deltas.
			if (spawnTimer>40){
				spawnTimer-=40;
				// pc is 4 to 6 fruits, and type picks one of four launch styles with equal chance.
				int pc=random.nextInt(3)+4;
				int type=random.nextInt(4);
				switch (type) {
				case (0):
					launcher.launchFruits(pc);
					break;
				case (1):
					launcher.launchGroup(random.nextInt(4)+1);
					break;
				case (2):
					launcher.launchWave(random.nextInt(2)+1);
					break;
				case (3):
					long elapsed = elapsedTimer.elapsed();
					if (spawnEnabled) {
						// the early phase ends after 60 sec
						if (elapsed > 1000L * 60) {
							spawnEnabled = false;
						} else if (elapsed > 1000L * 30) {
							launcher.launchSatellites(1);
						} else if (bonusManager.getVisibleCount() < 4) {
							launcher.launchSatellites(1);
						}
					}
					if (!spawnEnabled){

						// The chance rises with time up to 0.7; for example, 90 s gives 0.6.
						// Otherwise satCount is elapsed whole minutes capped at 2. It is at least
						// 1 here because elapsed exceeds 60 s, so nextInt gets a positive bound.
						if (random.nextFloat() < Math.min(0.7f, elapsed / (1000.0f * 150))) {
							launcher.launchSatellites(2);
							if (bonusManager.getVisibleCount()<4){
								launcher.launchSatellites(1);
							}
						}else {
							int satCount = Math.min(2, (int) (elapsed/(1000*60)));
							launcher.launchSatellites(random.nextInt(satCount) + 1);
						}
					}
					
					break;
				}
			}
			
			synchronized (activeFruits) {
				Iterator fi=activeFruits.iterator();
				while (fi.hasNext()){
					MissMarker fruitEffect=(MissMarker) fi.next();
					// Inactive markers go to the pool. Life still decreases each frame, and expiry
					// is flagged once it reaches 0.
					if (!fruitEffect.active){
						fruitPool.add(fruitEffect);
						fi.remove();
					}
					fruitEffect.life-= game.getDelta();
					if (fruitEffect.life<=0){
						fruitEffect.expired=true;
					}
				}
			}

			if (lives<=0){
				player.reset();
				phase=4;
				

	    		inputController.paused = true;
			}

			break;
		case 1: //trail waarts
			trail.time+= game.getDelta();
			// At the default 12 units the burst ends and the overlay starts fading in from alpha
			// 0.
			if (trail.time>=trailDuration){
				phase=2;
				fadeBar.alpha=0.0f;
			}
			break;
		case 2: //vanishing!
			trail.time+= game.getDelta();
			
			float curFade = fadeBar.alpha+fadeSpeed*game.getDelta();
			// At full opacity the board is emptied behind the overlay, event 40 is sent and phase
			// 3 begins.
			if (curFade>=1.0f){
				fadeBar.setAlpha(1.0f);
				
				bonusManager.removeAll();
				fruitLayer.recycleAll();
				effectRenderer.recycleAll();
				inputController.clear();
				returnFruitsToPool();
				game.handleEvent(40);

				phase=3; // fading back
			}else {
				fadeBar.setAlpha(curFade);
			}
			break;
			
		case 3: // fading back in!
			curFade=fadeBar.alpha-fadeSpeed*game.getDelta();
			fadeBar.setAlpha(curFade);

			// With fadeSpeed 0.1 the overlay drops from 1.0 below 0.3 after about 7 delta units.
			// The ending animation then restarts from its first frame.
			if (curFade<0.3){
				player.reset();
				phase=4;
				

	    		inputController.paused = true;
			}
			break;
		case 4: //really dead
			// Phase 4 keeps updating the board but not the launcher, so no new fruit launches
			// while the overlay keeps fading at 0.1 per unit.
			scoreCounter.setScore(score);
			inputController.update(game);
			fruitLayer.update(game);
			bonusManager.updateFruits(game);
			effectRenderer.updateEffects(game);
			scoreCounter.updateHud(game);
		
			curFade=fadeBar.alpha-0.1f*game.getDelta();
			fadeBar.setAlpha(curFade);
			
			// advanceEnding sets phase 5, which the default case leaves idle, so event 35 is sent
			// once.
			advanceEnding(game, 35);
			break;
		default:
			break;
		}
	}

	@Override
	public final  void reset() {
		super.reset();

		// Lives and the early satellite period restart along with the base reset.
		lives = 3;
		livesCounter.setValue(lives);
		spawnEnabled=true;
	}

	@Override
	public final void release() {
		// Combos are cleared before super.release removes all fruits.
		bonusManager.clearCombos();
		super.release();

		fruitLayer.recycleAll();
		effectRenderer.recycleAll();

		returnFruitsToPool();
	}
}
