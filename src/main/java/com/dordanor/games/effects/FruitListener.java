package com.dordanor.games.effects;

import com.dordanor.games.entity.Fruit;

/**
 * Listens if the fruit leaves the screen
 */
public abstract interface FruitListener {

	/**
	 * Called from updateFruits once a fruit turns inactive, before the fruit is recycled.
	 */
	public abstract void fruitLeft(Fruit fruit);
	
}
