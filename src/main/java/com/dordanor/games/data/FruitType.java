/*
 * Holds one fruit type's fixed values, which Fruit reads through its info field; the particle
 * texture array is kept as given, not copied.
 */
package com.dordanor.games.data;

import com.dordanor.game.math.Vector3;

/**
 * What every fruit of one type shares.
 */
public final class FruitType {

	public final int imageId;
	public final int points;
	/** Index of its clip in SoundManager's list. */
	public final int sliceSound;
	/** Cut by the whip against hitRadius; the others are tested against their bounds. */
	public final boolean sliceable;
	/**
	 * Fruit sizes itself from this: diameter is 2 * hitRadius * scale, so a radius of 22 gives 44
	 * at scale 1.
	 */
	public final float hitRadius;
	public final Vector3 upVector;
	public final int[] particleTextures;

	public FruitType(int imageId, int points, int sliceSound, boolean sliceable, float hitRadius, int[] particleTextures) {
		this.imageId = imageId;
		this.points = points;
		this.sliceSound = sliceSound;
		this.sliceable = sliceable;
		this.hitRadius = hitRadius;
		this.upVector = new Vector3().set(0, 1, 0);
		this.particleTextures = particleTextures;
	}
}
