/*
 * Pool that creates plain Fruit objects for FruitManager's default types, passing 32 to the base
 * pool.
 */
package com.dordanor.games.effects;

import com.dordanor.games.entity.Fruit;

import lib.util.pool.object.base.ObjectPool;

final class FruitPool extends ObjectPool {

	final FruitManager owner;
	
	FruitPool(FruitManager parent) {
		super(32);
		owner = parent;
		
	}

	@Override
	protected final Object newObject() {
		return new Fruit();
		
	}

}
