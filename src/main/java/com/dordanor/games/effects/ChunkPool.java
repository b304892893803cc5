/*
 * Pool that creates ChunkFruit objects for FruitManager's chunk types, passing 16 to the base
 * pool.
 */
package com.dordanor.games.effects;

import com.dordanor.games.entity.ChunkFruit;

import lib.util.pool.object.base.ObjectPool;

final class ChunkPool extends ObjectPool {

	final FruitManager owner;

	ChunkPool(FruitManager parent) {
		super(16);
		owner = parent;

	}

	@Override
	protected final Object newObject() {
		return new ChunkFruit();

	}

}
