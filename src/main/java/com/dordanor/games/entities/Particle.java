/*
 * Moves a drop along its rotation each update and fades it, drawing the texture at its natural
 * size.
 */
package com.dordanor.games.entities;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.Game;

/**
 * A juice drop: it flies along rotation (degrees) at speed units a second and fades by fadeStep
 * a frame unit, finishing when it is gone.
 */
public final class Particle extends Renderable {

	public int frame;
	public float fadeStep;
	public float speed;
	private SpriteInfo texture;

	public Particle(SpriteInfo texture) {
		this.texture = texture;
	}

	public void setTexture(SpriteInfo texture) {
		this.texture = texture;
	}

	public void update(Game game) {
		float d = game.getDelta(), rad = (float) Math.toRadians(rotation);
		// speed is per second and delta is in frame units: speed 120 at delta 1 moves 2 units, and
		// a rotation of 90 goes straight up.
		x += (float) Math.cos(rad) * speed * d / Game.UNITS_PER_SECOND;
		y += (float) Math.sin(rad) * speed * d / Game.UNITS_PER_SECOND;
		alpha += fadeStep * d;
		frame++;
		// Finishes only when alpha reaches 0, so fadeStep must be negative for the drop to end.
		if (alpha <= 0) {
			alpha = 0;
			finished = true;
		}
	}

	@Override
	public void draw(RenderContext rc) {
		drawImage(rc, texture, texture.width, texture.height);
	}
}
