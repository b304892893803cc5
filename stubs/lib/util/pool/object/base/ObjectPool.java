// Stand-in for the outside object-pool library the game was written against (no registry serves it):
// own code, written from its callers in com.dordanor.games.effects.
package lib.util.pool.object.base;

import java.util.ArrayDeque;

/**
 * Hands out recycled items, making a new one with newObject() when none is free. Up to size free
 * items are kept.
 */
public abstract class ObjectPool {

	private final ArrayDeque<PoolItem> free = new ArrayDeque<PoolItem>();
	private final int size;

	public ObjectPool(int size) {
		this.size = size;
	}

	protected abstract Object newObject();

	public synchronized Object obtain() {
		PoolItem item = free.poll();
		if (item == null) {
			item = (PoolItem) newObject();
		}
		item.pool = this;
		item.onObtain();
		return item;
	}

	synchronized void giveBack(PoolItem item) {
		if (free.size() < size && !free.contains(item)) {
			free.push(item);
		}
	}
}
