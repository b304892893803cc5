/*
 * Holds the GL and atlas a frame draws with, and draws every quad through two static buffers.
 * drawImage takes the texture and u range from a SpriteInfo, quad draws any texture name, and fill
 * draws an untextured rectangle. Every instance shares the static buffers, so all drawing must
 * happen on the one GL thread.
 */
package com.dordanor.game.render;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.data.TextureAtlas;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * What a frame draws with: the GL of the current surface, the atlas, and the textured and plain quads that
 * every sprite is made of.
 */
public final class RenderContext {

	public GL10 gl;
	/** The images a frame draws fruits and columns from. */
	public final TextureAtlas atlas;

	private static final FloatBuffer vertices = buffer(8);
	private static final FloatBuffer texCoords = buffer(8);

	public RenderContext(GL10 gl, TextureAtlas atlas) {
		this.gl = gl;
		this.atlas = atlas;
	}

	public static FloatBuffer buffer(int floats) {
		// GL's pointer calls need direct buffers in the platform's byte order.
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Draws the image of info with its lower-left corner at (left, bottom). */
	public void drawImage(SpriteInfo info, float left, float bottom, float width, float height, float alpha) {
		quad(gl, info.texture(), info, left, bottom, width, height, alpha);
	}

	/** Draws the part of a texture that uv names (the whole texture for null). */
	public static void quad(GL10 gl, int texture, SpriteInfo uv, float left, float bottom, float width, float height, float alpha) {
		float u0 = uv == null ? 0 : uv.u0, u1 = uv == null ? 1 : uv.u1;
		vertices.clear();
		// The corner order lower-left, lower-right, upper-left, upper-right makes the strip two
		// triangles that cover the rectangle.
		vertices.put(new float[] { left, bottom, left + width, bottom, left, bottom + height, left + width, bottom + height });
		vertices.position(0);
		texCoords.clear();
		// v is 1 at the bottom and 0 at the top because the bitmap's first row is uploaded at v =
		// 0, so the image shows upright.
		texCoords.put(new float[] { u0, 1, u1, 1, u0, 0, u1, 0 });
		texCoords.position(0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		// The colour's alpha fades the textured quad. It is reset to opaque white afterwards so
		// that later draws are not tinted.
		gl.glColor4f(1, 1, 1, alpha);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColor4f(1, 1, 1, 1);
	}

	/** Fills a rectangle with a plain colour. */
	public void fill(float left, float bottom, float width, float height, float r, float g, float b, float a) {
		vertices.clear();
		vertices.put(new float[] { left, bottom, left + width, bottom, left, bottom + height, left + width, bottom + height });
		vertices.position(0);
		// Texturing is off for the plain fill and then turned back on, the state the textured
		// draws expect.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(r, g, b, a);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(1, 1, 1, 1);
	}
}
