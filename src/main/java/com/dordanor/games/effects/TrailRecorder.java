/*
 * Collects whip hits into a fixed buffer of ages. A batch is reported through onFlushed once the
 * newest hit has aged past 3 delta units or the buffer is full. Subclasses supply onPoint and
 * onFlushed; EMPTY also serves FruitManager as a do-nothing fruit listener.
 */
package com.dordanor.games.effects;

import com.dordanor.games.Game;
import com.dordanor.games.entity.Fruit;

public class TrailRecorder implements FruitListener, WhipListener {

	public static final TrailRecorder EMPTY = new TrailRecorder();

	protected float     lastX    = 0;
	protected float     lastY    = 0;
	protected float[]   ages     = null;
	protected int       count    = 0;
	protected int       capacity = 64;

	public TrailRecorder() {
		ages = new float[capacity];

	}
	
	protected void onPoint(Fruit fruit, WhipSegment segment) {
		
	}	

	protected void onFlushed(int size, float x, float y) {

	}

	/**
	 * A single-hit batch is dropped without a callback; either way the buffer is emptied.
	 */
	protected void flush(int size) {
		if (size > 1) {
			onFlushed(size, lastX, lastY);
		}

		count = 0;
		ages[0] = 0;

	}

	public final void reset() {
		count = 0;
		ages[0] = 0;
		
	}

	@Override
	public boolean shouldSkip(Fruit fruit) {
		return false;
	}

	@Override
	public void onUpdate(Game screen) {
		try {
			if (count > 0) {
				// Only the newest slot ages and each hit starts at 0, so a chain flushes 3 units
				// after its last hit.
				ages[count - 1] += screen.getDelta();
				if (ages[count - 1] > 3) {
					flush(count);
				}

			}

		} catch (Throwable err) {
			err.printStackTrace();

		}

	}
	
	@Override
	public void onHit(Fruit fruit, WhipSegment segment) {
		onPoint(fruit, segment);
		
		lastX = fruit.getX();
		lastY = fruit.getY();
	
		if (count >= capacity) {
			flush(count);
		}

		ages[count] = 0;
		count++;

	}

	@Override
	public void fruitLeft(Fruit fruit) {

	}

}
