/*
 * Draws the cross image only while active is set, expired is clear and, through Sprite.draw,
 * visible is set.
 */
package com.dordanor.game.sprites;

import com.dordanor.game.data.TextureAtlas;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.Sprite;

/**
 * The cross shown at the bottom where a fruit fell uncut, while its life lasts.
 */
public class MissMarker extends Sprite {

	public static final int CROSS = 94;
	public boolean active;
	public boolean expired;
	public float life;

	public MissMarker(TextureAtlas atlas) {
		super(atlas, CROSS);
	}

	@Override
	public void draw(RenderContext rc) {
		if (active && !expired) super.draw(rc);
	}
}
