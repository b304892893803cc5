/*
 * Creates and holds the shared game parts, turns each frame's milliseconds into a delta in frame
 * units, and passes screen events on to one listener.
 */
package com.dordanor.games;

import com.dordanor.game.SoundPlayer;
import com.dordanor.game.data.TextureAtlas;
import com.dordanor.game.time.Stopwatch;
import com.dordanor.games.effects.Backdrop;
import com.dordanor.games.effects.EffectManager;
import com.dordanor.games.effects.FruitManager;
import com.dordanor.games.effects.Hud;
import com.dordanor.games.effects.ParticleSpawner;
import com.dordanor.games.effects.SpriteSlider;
import com.dordanor.games.effects.Whip;
import com.dordanor.games.spawn.FruitLauncher;

/**
 * The game context every screen and part shares: the atlas, the sounds, the parts, the clock and
 * frame delta, the pause flag, and the way events reach the start.
 */
public final class Game {

	/** Receives the events the screens send (see the README's table). */
	public interface EventListener {
		void onEvent(int id, int slot, int selectedIndex);
	}

	/** Frame units in a second: a delta of 1 is one frame at 60 frames a second. */
	public static final float UNITS_PER_SECOND = 60;

	public final TextureAtlas atlas;
	public final SoundPlayer sounds;
	public final Backdrop backdrop;
	public final ParticleSpawner particles;
	public final FruitManager fruits;
	public final EffectManager effects;
	public final Whip whip;
	public final Hud hud;
	public final FruitLauncher launcher;
	public final SpriteSlider slider;
	/**
	 * Public, and read by FruitActivity, which skips step() while it is set.
	 */
	public boolean paused;
	private final Stopwatch stopwatch = new Stopwatch();
	private float delta;
	private EventListener events;

	/**
	 * Each part is handed this Game while it is still being built, so a part's constructor sees
	 * only atlas, sounds and the parts made before it.
	 */
	public Game(TextureAtlas atlas, SoundPlayer sounds) {
		this.atlas = atlas;
		this.sounds = sounds;
		backdrop = new Backdrop(this);
		particles = new ParticleSpawner(this);
		fruits = new FruitManager(this);
		effects = new EffectManager(this);
		whip = new Whip(this);
		hud = new Hud(this);
		launcher = new FruitLauncher(this);
		slider = new SpriteSlider(this);
	}

	/** Moves the clock on by one frame of ms milliseconds. */
	public void step(long ms) {
		// 16 ms gives a delta of 0.96 and 33 ms gives 1.98; the stopwatch keeps the raw
		// milliseconds.
		delta = ms * UNITS_PER_SECOND / 1000f;
		stopwatch.advance(ms);
	}

	public float getDelta() {
		return delta;
	}

	public Stopwatch getStopwatch() {
		return stopwatch;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setEventListener(EventListener listener) {
		events = listener;
	}

	public void handleEvent(int id) {
		// Fills in slot 0 and selectedIndex -1.
		handleEvent(id, 0, -1);
	}

	public void handleEvent(int id, int slot, int selectedIndex) {
		// With no listener set, the event is dropped.
		if (events != null) events.onEvent(id, slot, selectedIndex);
	}
}
