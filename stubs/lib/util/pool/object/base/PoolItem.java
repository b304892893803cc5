// Stand-in for the outside object-pool library (see ObjectPool).
package lib.util.pool.object.base;

/**
 * An item of an ObjectPool: onObtain runs each time the pool hands it out, recycle gives it back.
 */
public abstract class PoolItem {

	ObjectPool pool;

	public void onObtain() {
	}

	public void recycle() {
		if (pool != null) {
			pool.giveBack(this);
		}
	}
}
