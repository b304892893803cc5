/*
 * Turns launch requests into queued throws whose start velocities are worked out at queue time, so
 * that each fruit peaks at a chosen point. update counts each throw's wait down by the game's
 * delta and spawns the fruit when the wait reaches zero. The random launches queue throws
 * directly. Patterned ones need a set order: obtain, then a spawn method to place the blueprints
 * and set stagger, then launch to copy them into the queue. Every queue access holds the queue's
 * lock.
 */
package com.dordanor.games.spawn;

import com.dordanor.game.Viewport;
import com.dordanor.game.util.ObjectList;
import com.dordanor.games.Game;
import com.dordanor.games.GameConfig;
import com.dordanor.games.data.FruitCatalog;
import com.dordanor.games.entity.Fruit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Throws fruit up from below the screen so that each peaks where it is aimed. Throws wait in a
 * queue and leave one after another; speed is the gravity the thrown fruit fall with.
 */
public final class FruitLauncher {

	/** A queued throw. */
	private static final class Throw {
		int type;
		/**
		 * Velocities are fixed when a throw is queued, but gravity is read when it leaves, so a
		 * setSpeed call in between moves the peak.
		 */
		float x, vx, vy, wait;
	}

	private final Game game;
	private final Random random = new Random();
	private final List<Throw> queue = new ArrayList<Throw>();
	/**
	 * Reused scratch fruit: obtain hands out the first count of them, so count may be at most 16.
	 */
	private final Fruit[] blueprints = new Fruit[16];
	private float speed = -0.8f;
	private float minPeak, maxPeak, spanX, driftX;
	private float stagger;
	/** Throws start within centerX of the middle. */
	public float centerX;

	public FruitLauncher(Game game) {
		this.game = game;
		for (int i = 0; i < blueprints.length; i++) {
			blueprints[i] = new Fruit();
		}
	}

	/** Gravity, the band the fruit peak in, how far apart a group spreads and how far a fruit drifts. */
	public void configure(float speed, float minPeak, float maxPeak, float spanX, float driftX) {
		this.speed = speed;
		this.minPeak = minPeak;
		this.maxPeak = maxPeak;
		this.spanX = spanX;
		this.driftX = driftX;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void reset() {
		synchronized (queue) {
			queue.clear();
		}
	}

	/** Throws in the queue not yet thrown. */
	public int activeCount() {
		synchronized (queue) {
			return queue.size();
		}
	}

	public void update(Game game) {
		synchronized (queue) {
			for (Iterator<Throw> i = queue.iterator(); i.hasNext();) {
				Throw t = i.next();
				// A wait of 0 or less throws on the next update. Entries are removed through the
				// iterator, so the loop can drop them as it walks.
				t.wait -= game.getDelta();
				if (t.wait <= 0) {
					i.remove();
					Fruit f = game.fruits.spawnFruit(t.type);
					f.setX(t.x);
					f.setY(bottom());
					f.launch(t.vx, t.vy, f.spinSpeed);
					// Gravity comes from the launcher and points from the fruit's info; spin keeps
					// the fruit's own spinSpeed.
					f.gravity = speed;
					f.value = f.info.points;
				}
			}
		}
	}

	public int nextFruitType() {
		return GameConfig.fruitTypes[random.nextInt(GameConfig.fruitTypes.length)];
	}

	/** count fruit of random types from random places, one after another. */
	public void launchFruits(int count) {
		for (int i = 0; i < count; i++) {
			float x = randomX();
			// Throws leave 6 units apart, and each peaks within driftX/2 either side of its start.
			queue(nextFruitType(), x, x + spread(driftX), peak(), 6 * i);
		}
	}

	/** count fruit thrown together from one place, fanned across spanX. */
	public void launchGroup(int count) {
		float x = randomX();
		for (int i = 0; i < count; i++) {
			// With count 4, the peaks sit at -0.375, -0.125, 0.125 and 0.375 of spanX from the
			// shared start, and all are thrown at once.
			queue(nextFruitType(), x, x + spanX * ((i + 0.5f) / count - 0.5f), peak(), 0);
		}
	}

	/** count fruit of one type crossing the screen one after another. */
	public void launchWave(int count) {
		int type = nextFruitType();
		// Starts at the left edge of the throw band; every fruit peaks driftX to the right, and
		// they leave 10 units apart.
		float x = -centerX;
		for (int i = 0; i < count; i++) {
			queue(type, x, x + driftX, peak(), 10 * i);
		}
	}

	/** count bombs. */
	public void launchSatellites(int count) {
		for (int i = 0; i < count; i++) {
			float x = randomX();
			queue(FruitCatalog.BOMB, x, x + spread(driftX), peak(), 12 * i);
		}
	}

	/** count fruit to place with a spawn pattern and then launch; their types are set by the caller. */
	public ObjectList obtain(int count) {
		ObjectList list = new ObjectList(count);
		for (int i = 0; i < count; i++) {
			// Types are cleared, so the caller must set them. The list is new each call, but its
			// fruit are the shared blueprints.
			blueprints[i].type = 0;
			list.add(blueprints[i]);
		}
		return list;
	}

	/** Queues the placed fruit of data, each stagger units after the one before. */
	public void launch(ObjectList data) {
		for (int i = 0; i < data.size(); i++) {
			Fruit f = (Fruit) data.get(i);
			Throw t = new Throw();
			t.type = f.type;
			t.x = f.getX();
			t.vx = f.getVelocityX();
			t.vy = f.getVelocityY();
			// With stagger 8, the third fruit leaves 16 units after the first.
			t.wait = stagger * i;
			synchronized (queue) {
				queue.add(t);
			}
		}
	}

	/** Side by side, all peaking at one height. */
	public void spawnLine(ObjectList data, int length, float originX, float originY, float width, float height) {
		for (int i = 0; i < length; i++) {
			// Evenly spaced inside the width: length 3 and width 400 give 100, 200 and 300 from
			// originX. peakX equals x, so these fruit rise straight up.
			float x = originX + width * (i + 1) / (length + 1);
			aim((Fruit) data.get(i), x, x, originY + 0.8f * height);
		}
		stagger = 0;
	}

	/** Side by side, the middle ones peaking highest. */
	public void spawnArc(ObjectList data, int length, float originX, float originY, float width, float height) {
		for (int i = 0; i < length; i++) {
			float x = originX + width * (i + 1) / (length + 1);
			// The sine runs from near 0 at the ends to 1 in the middle, so the peaks range from
			// 0.55 to 0.85 of the height.
			aim((Fruit) data.get(i), x, x, originY + height * (0.55f + 0.3f * (float) Math.sin(Math.PI * (i + 0.5f) / length)));
		}
		stagger = 0;
	}

	/** From the bottom middle, fanned across the screen. */
	public void spawnSpread(ObjectList data, int length, float originX, float originY, float width, float height) {
		float x = originX + width / 2;
		for (int i = 0; i < length; i++) {
			aim((Fruit) data.get(i), x, originX + width * (i + 1) / (length + 1), originY + 0.75f * height);
		}
		stagger = 0;
	}

	/** Peaking on a ring round the middle. */
	public void spawnCircle(ObjectList data, int length, float originX, float originY, float width, float height) {
		for (int i = 0; i < length; i++) {
			// Fruit 0 peaks at the right of a ring that reaches 0.25 of the width across and 0.2
			// of the height up and down, centred at 0.6 of the height.
			double a = 2 * Math.PI * i / length;
			float x = originX + width / 2 + 0.25f * width * (float) Math.cos(a);
			aim((Fruit) data.get(i), x, x, originY + height * (0.6f + 0.2f * (float) Math.sin(a)));
		}
		stagger = 0;
	}

	/** Side by side, thrown one after another from the left. */
	public void spawnWave(ObjectList data, int length, float originX, float originY, float width, float height) {
		spawnLine(data, length, originX, originY, width, height);
		// Must come after spawnLine, which sets stagger to 0.
		stagger = 8;
	}

	/** From the bottom middle, peaking high and low in turn. */
	public void spawnBurst(ObjectList data, int length, float originX, float originY, float width, float height) {
		float x = originX + width / 2;
		for (int i = 0; i < length; i++) {
			// The peaks fan out within a third of the width either side of the shared start,
			// alternating between 0.85 and 0.6 of the height.
			float peakX = x + width / 3 * ((i + 0.5f) / length * 2 - 1);
			aim((Fruit) data.get(i), x, peakX, originY + height * (i % 2 == 0 ? 0.85f : 0.6f));
		}
		stagger = 3;
	}

	private void queue(int type, float x, float peakX, float peakY, float wait) {
		// Aims the shared blueprints[0], so a random launch made between obtain and launch moves
		// the first placed fruit.
		Fruit f = blueprints[0];
		aim(f, x, peakX, peakY);
		Throw t = new Throw();
		t.type = type;
		t.x = x;
		t.vx = f.getVelocityX();
		t.vy = f.getVelocityY();
		t.wait = wait;
		synchronized (queue) {
			queue.add(t);
		}
	}

	/** Sets f to leave the bottom at x and peak at (peakX, peakY) under the current gravity. */
	private void aim(Fruit f, float x, float peakX, float peakY) {
		float g = -speed;
		// With g 0.8 and a rise of 360, vy is 24 and the peak comes after vy/g, which is 30 units;
		// any rise under 10 is treated as 10.
		float vy = (float) Math.sqrt(2 * g * Math.max(10, peakY - bottom()));
		f.setX(x);
		f.setY(bottom());
		f.setVelocityY(vy);
		// Covers the horizontal offset by the time of the peak: 60 units over 30 gives 2.
		f.setVelocityX((peakX - x) * g / vy);
	}

	private float bottom() {
		return -Viewport.height / 2 - 30;
	}

	private float peak() {
		return minPeak + random.nextFloat() * (maxPeak - minPeak);
	}

	private float randomX() {
		return spread(2 * centerX);
	}

	private float spread(float range) {
		// Uniform in [-range/2, range/2), so randomX stays within centerX of 0.
		return (random.nextFloat() - 0.5f) * range;
	}
}
