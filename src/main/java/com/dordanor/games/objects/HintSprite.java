/*
 * Steps a hint's timer and fade each frame from the game's delta, and draws nothing while it is
 * hidden. In state 0, lifetime runs down and then switches to state 2. In state 2, alpha moves by
 * fadeSpeed times delta, so the hint only fades and hides when fadeSpeed is negative. Any other
 * state leaves the hint unchanged.
 */
package com.dordanor.games.objects;

import com.dordanor.game.data.TextureAtlas;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.games.Game;

/**
 * A hint over the arcade screen: shown for lifetime frame units (state 0), then faded by
 * fadeSpeed a unit (state 2) until hidden.
 */
public final class HintSprite extends Sprite {

	public int state;
	public boolean hidden = true;
	public float fadeSpeed;
	public float lifetime;

	public HintSprite(TextureAtlas atlas, int regionId) {
		super(atlas, regionId);
	}

	public void update(Game game) {
		if (hidden) return;
		if (state == 0) {
			lifetime -= game.getDelta();
			if (lifetime <= 0) state = 2;
		} else if (state == 2) {
			alpha += fadeSpeed * game.getDelta();
			if (alpha <= 0) {
				alpha = 0;
				hidden = true;
			}
		}
	}

	@Override
	public void draw(RenderContext rc) {
		if (!hidden) super.draw(rc);
	}
}
