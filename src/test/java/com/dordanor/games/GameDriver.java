/*
 * Drives FruitActivity the way a device would, so tests exercise the real input and render paths.
 * The constructor sets the activity up, keeps the first child of its content view as the target
 * for touches, and calls the two surface callbacks by hand with a recording GL, since no GL thread
 * runs. Each frame() sleeps 16 ms of SystemClock and then draws once, which moves the game clock
 * by 16 ms per frame. The helpers read the engine's state: fruits() and waitForFruit() read its
 * fruit pool, and newSounds() reads the playbacks Robolectric records, keeping a per-resource
 * count in played between calls.
 */
package com.dordanor.games;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dordanor.game.Screen;
import com.dordanor.game.SoundPoolPlayer;
import com.dordanor.games.entity.Fruit;
import com.zinzingames.fruitscut3d.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import glstub.RecordingGL;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs FruitActivity under Robolectric as the device would: a GL stand-in surface of 800 x 480
 * pixels, 16 ms frames, and fingers as MotionEvents on its view.
 */
public final class GameDriver {

	public static final int WIDTH = 800, HEIGHT = 480;
	public final ActivityController<FruitActivity> controller;
	public final FruitActivity activity;
	public final GL10 gl = RecordingGL.create();
	public int frame;
	private final View view;
	/**
	 * Resource id to the number of playbacks already reported by newSounds().
	 */
	private final java.util.Map<Integer, Integer> played = new java.util.HashMap<Integer, Integer>();

	public GameDriver() {
		controller = Robolectric.buildActivity(FruitActivity.class).setup();
		activity = controller.get();
		// The game's view is the only child added to the content frame, and every touch is
		// dispatched to it.
		view = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// No EGL config exists here, so the activity must not rely on the second argument.
		activity.onSurfaceCreated(gl, null);
		activity.onSurfaceChanged(gl, WIDTH, HEIGHT);
	}

	/** Starts the game and runs frames until the first menu shows. */
	public static GameDriver started() {
		GameDriver d = new GameDriver();
		while (!(d.screen() instanceof com.dordanor.games.levels.LeverLevel) && d.frame < 10) d.frame();
		return d;
	}

	public Game game() {
		return activity.getEngine();
	}

	public Screen screen() {
		return activity.getScreen();
	}

	public void frame() {
		SystemClock.sleep(16);
		activity.onDrawFrame(gl);
		frame++;
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	/** Runs frames until the screen is of type, at most max frames; false if it never came. */
	public boolean runUntil(Class<?> type, int max) {
		for (int i = 0; i < max && !type.isInstance(screen()); i++) frame();
		return type.isInstance(screen());
	}

	public void touch(int action, float px, float py) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, px, py, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger from (x0, y0) to (x1, y1) in view pixels, moved in steps, a frame after each. */
	public void swipe(float x0, float y0, float x1, float y1, int steps) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** A quick horizontal cut through the fruit where it is now. */
	public void slice(Fruit f) {
		// Game coordinates have their origin at the centre with y up, while view pixels start at
		// the top left. For example, a fruit at (-100, 50) is touched at (300, 190), and the
		// 120-pixel stroke runs from x 240 to 360.
		float px = f.getX() + WIDTH / 2f, py = HEIGHT / 2f - f.getY();
		touch(MotionEvent.ACTION_DOWN, px - 60, py);
		touch(MotionEvent.ACTION_MOVE, px, py);
		touch(MotionEvent.ACTION_MOVE, px + 60, py);
		frame();
		touch(MotionEvent.ACTION_UP, px + 60, py);
	}

	/** The fruit in flight. */
	public List<Fruit> fruits() {
		Fruit[] buffer = new Fruit[64];
		// fillFruits reports how many entries it wrote, and pooled fruit that are no longer active
		// are skipped.
		int n = game().fruits.fillFruits(buffer);
		List<Fruit> list = new ArrayList<Fruit>();
		for (int i = 0; i < n; i++) {
			if (buffer[i].active) list.add(buffer[i]);
		}
		return list;
	}

	/** Runs frames until some fruit on screen passes the filter, at most max frames. */
	public Fruit waitForFruit(java.util.function.Predicate<Fruit> filter, int max) {
		for (int i = 0; i < max; i++) {
			for (Fruit f : fruits()) {
				// The bounds keep the match well inside the 800 x 480 view, so the ±60 stroke of
				// slice() stays on it. The pool is checked before the first frame runs, and null
				// is returned after max frames.
				if (filter.test(f) && f.onScreen && !f.sliced && Math.abs(f.getY()) < 150 && Math.abs(f.getX()) < 330) return f;
			}
			frame();
		}
		return null;
	}

	/** Clips played since the last call, by their raw resource names. */
	public List<String> newSounds() throws ReflectiveOperationException {
		List<String> names = new ArrayList<String>();
		// The pool is read from a private field of the current player, and Robolectric's shadow of
		// it lists the playbacks of each resource id.
		Field poolField = SoundPoolPlayer.class.getDeclaredField("pool");
		poolField.setAccessible(true);
		SoundPool pool = (SoundPool) poolField.get(SoundPoolPlayer.current());
		for (Field f : R.raw.class.getFields()) {
			int id = f.getInt(null), count = shadowOf(pool).getResourcePlaybacks(id).size();
			// The clip name is added once for each new playback, so a clip played twice appears
			// twice. The first call reports everything played since startup.
			for (int seen = played.getOrDefault(id, 0); seen < count; seen++) names.add(f.getName());
			played.put(id, count);
		}
		return names;
	}

	/** A private field of a screen, for showing what it does not expose (lives, the countdown). */
	public static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only a class's own fields, so the search walks the superclasses.
		// The most derived declaration wins when a name is repeated.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}
}
