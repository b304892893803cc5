/*
 * Pool of blob fruits for FruitManager, passing 8 to the base pool; each new blob receives the
 * manager's gravity sprite.
 */
package com.dordanor.games.effects;

import com.dordanor.games.entity.BlobFruit;

import lib.util.pool.object.base.ObjectPool;

final class BlobPool extends ObjectPool {

	final FruitManager owner;

	BlobPool(FruitManager parent) {
		super(8);
		owner = parent;
		
	}

	@Override
	protected final Object newObject() {
		return new BlobFruit(owner.gravity);

	}

}
