/*
 * Draws an int's decimal digits left to right from ten glyphs cut out of one strip. The
 * one-argument constructor skips init(), so init() must then be called before draw.
 */
package com.dordanor.game.sprite.composite;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;

/**
 * A number drawn with a strip of the ten digits 0-9; spacing is added between digits.
 */
public class NumberLabel extends Renderable {

	private final SpriteInfo digits;
	private final SpriteInfo[] glyphs = new SpriteInfo[10];
	private float spacing;
	private int value;

	public NumberLabel(SpriteInfo digits) {
		this.digits = digits;
	}

	public NumberLabel(SpriteInfo digits, float spacing, int maxDigits) {
		this(digits);
		this.spacing = spacing;
		init();
	}

	/** Cuts the strip into its ten digits. */
	public void init() {
		for (int i = 0; i < 10; i++) {
			glyphs[i] = digits.frame(i, 10);
		}
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public void draw(RenderContext rc) {
		String text = Integer.toString(value);
		float w = glyphs[0].width, h = glyphs[0].height;
		// Row width without a trailing gap: value 42, glyph width 20 and spacing 2 give 2 * 22 - 2
		// = 42. An anchorX of -0.5 then centres the row on x + originX.
		float total = text.length() * (w + spacing) - spacing;
		float left = x + originX + anchorX * total, bottom = y + originY + anchorY * h;
		for (int i = 0; i < text.length(); i++) {
			rc.drawImage(glyphs[text.charAt(i) - '0'], left + i * (w + spacing), bottom, w, h, alpha);
		}
	}
}
