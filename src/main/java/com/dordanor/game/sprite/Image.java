/*
 * A sprite built from one atlas region, with no behaviour of its own.
 */
package com.dordanor.game.sprite;

import com.dordanor.game.data.TextureAtlas;

/**
 * A still picture from the atlas.
 */
public class Image extends Sprite {

	public Image(TextureAtlas atlas, int regionId) {
		super(atlas, regionId);
	}
}
