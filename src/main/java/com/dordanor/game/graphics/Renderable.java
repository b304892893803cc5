/*
 * The base of everything drawn. It holds position, alpha, rotation, scale and the flags owners
 * check, and drawImage turns them into a GL transform around one textured quad.
 */
package com.dordanor.game.graphics;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.render.RenderContext;

import javax.microedition.khronos.opengles.GL10;

/**
 * Anything drawn at a position. The anchor places the image by a fraction of its size (-0.5, -0.5
 * centres it, 0, 0 puts its lower-left corner on the position); the origin shifts it further in
 * game units.
 */
public abstract class Renderable {

	public float x, y;
	public float alpha = 1;
	public float scale = 1, scaleX = 1, scaleY = 1;
	public float rotation;
	public boolean visible = true;
	public boolean finished;
	protected float anchorX = -0.5f, anchorY = -0.5f;
	protected float originX, originY;

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setAnchor(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
	}

	/** Puts the lower-left corner at (ox, oy) from the position. */
	public void setOrigin(float ox, float oy) {
		// The anchor is zeroed so that the origin alone places the corner.
		anchorX = 0;
		anchorY = 0;
		originX = ox;
		originY = oy;
	}

	public void center() {
		setAnchor(-0.5f, -0.5f);
		originX = originY = 0;
	}

	public abstract void draw(RenderContext rc);

	/** Draws image at this position, turned by rotation and scaled, width x height in size. */
	protected final void drawImage(RenderContext rc, SpriteInfo image, float width, float height) {
		GL10 gl = rc.gl;
		gl.glPushMatrix();
		// Translating first makes rotation and scale act about the position, not the world origin.
		gl.glTranslatef(x, y, 0);
		if (rotation != 0) gl.glRotatef(rotation, 0, 0, 1);
		float sx = scale * scaleX, sy = scale * scaleY;
		// Identity rotation or scale skips the GL call. The push and pop keep this sprite's
		// transform out of the next draw.
		if (sx != 1 || sy != 1) gl.glScalef(sx, sy, 1);
		// Example: anchor -0.5 and width 100 put the left edge at -50, which centres the image.
		rc.drawImage(image, originX + anchorX * width, originY + anchorY * height, width, height, alpha);
		gl.glPopMatrix();
	}
}
