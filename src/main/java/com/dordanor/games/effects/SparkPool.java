/*
 * Pool that creates SparkFruit objects for FruitManager's spark type, passing 16 to the base pool.
 */
package com.dordanor.games.effects;

import com.dordanor.games.entity.SparkFruit;

import lib.util.pool.object.base.ObjectPool;

final class SparkPool extends ObjectPool {

	final FruitManager owner;
	
	SparkPool(FruitManager parent) {
		super(16);
		owner = parent;
		
	}

	@Override
	protected final Object newObject() {
		return new SparkFruit();
		
	}

}
