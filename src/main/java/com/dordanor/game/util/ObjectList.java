/*
 * An ArrayList of Objects with front and back removal that return null when empty, and a copy into
 * a caller's array taken under a lock.
 */
package com.dordanor.game.util;

import java.util.ArrayList;

/**
 * A list the game parts share between update and draw; callers lock it and copy it out.
 */
public class ObjectList extends ArrayList<Object> {

	public ObjectList(int capacity) {
		super(capacity);
	}

	/** Copies the items to the front of array. */
	public void copyTo(Object[] array) {
		// The array must hold at least size() items, or this throws.
		for (int i = 0, n = size(); i < n; i++) {
			array[i] = get(i);
		}
	}

	public Object poll() {
		return isEmpty() ? null : remove(0);
	}

	public Object removeLast() {
		return isEmpty() ? null : remove(size() - 1);
	}

	/** Copies list into array while holding lock; returns the count copied. */
	public static int snapshot(ObjectList list, Object[] array, Object lock) {
		// The size is read under the same lock, so it matches the items copied.
		synchronized (lock) {
			list.copyTo(array);
			return list.size();
		}
	}
}
