/*
 * Draws a panel from atlas region 93, with a number label from region 139 placed at the panel's
 * position.
 */
package com.dordanor.game.sprite;

import com.dordanor.game.data.TextureAtlas;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.composite.NumberLabel;

/**
 * A panel with a number on it, bright while active.
 */
public class Indicator extends Sprite {

	public static final int PANEL = 93;
	public static final int DIGITS = 139;
	private final NumberLabel label;

	public Indicator(TextureAtlas atlas) {
		super(atlas, PANEL);
		label = new NumberLabel(atlas.getRegion(DIGITS), 0, 6);
	}

	public void setValue(int value) {
		label.setValue(value);
	}

	public void draw(RenderContext rc, boolean active, int selectedIndex) {
		// An inactive panel draws at 60% alpha and the label copies it. The label is drawn after
		// the panel so it shows on top.
		alpha = active ? 1 : 0.6f;
		label.alpha = alpha;
		label.setPosition(x, y);
		draw(rc);
		label.draw(rc);
	}
}
