/*
 * Draws a row of value icons at the image's size, anchored on the whole row; value starts at 3,
 * and zero or less draws nothing.
 */
package com.dordanor.game.sprites;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.game.render.RenderContext;

/**
 * Shows value copies of one icon in a row (the lives left).
 */
public class CounterSprite extends Sprite {

	private int value = 3;

	public CounterSprite(SpriteInfo icon) {
		super(icon);
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public void draw(RenderContext rc) {
		float w = width * value;
		for (int i = 0; i < value; i++) {
			rc.drawImage(image, x + anchorX * w + i * width, y + anchorY * height, width, height, alpha);
		}
	}
}
