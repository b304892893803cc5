/*
 * Plain holder; blob set with a type respawns the record as a blob fruit, and axis holds three
 * components.
 */
package com.dordanor.games.replay;

/**
 * A fruit as recorded: enough to throw the same fruit again (FruitManager.spawnFromRecord).
 */
public final class FruitRecord {

	public boolean blob;
	public int type;
	public float x, y;
	public float velocityX, velocityY, velocityZ;
	public final float[] axis = new float[3];
}
