/*
 * Keeps a hud bar on screen for a set span after show(); draw needs both visible and timeLeft
 * above zero, and timeLeft is never counted down in this class.
 */
package com.dordanor.game.sprite;

import com.dordanor.game.data.TextureAtlas;
import com.dordanor.game.render.RenderContext;

/**
 * The top bar of the hud: show() slides it out for SHOWN frame units, counted down in timeLeft.
 */
public class SlideBar extends Sprite {

	public static final int BAR = 91;
	public static final float SHOWN = 120;
	public float timeLeft;

	public SlideBar(TextureAtlas atlas) {
		super(atlas, BAR);
	}

	public void show() {
		visible = true;
		timeLeft = SHOWN;
	}

	public void hide() {
		visible = false;
	}

	@Override
	public void draw(RenderContext rc) {
		if (timeLeft > 0) super.draw(rc);
	}
}
