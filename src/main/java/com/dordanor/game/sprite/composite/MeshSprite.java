/*
 * Draws a textured triangle list taken from an interleaved float array, using the texture of the
 * atlas region TEXTURE. build() must run before draw(), or draw() hands GL null buffers.
 */
package com.dordanor.game.sprite.composite;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.data.TextureAtlas;
import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured triangle mesh: the mesh holds x, y, u, v for each vertex; build() puts it into GL
 * buffers.
 */
public class MeshSprite extends Renderable {

	public static final int TEXTURE = 95;
	private final SpriteInfo texture;
	private final float[] mesh;
	private FloatBuffer vertices, texCoords;

	public MeshSprite(TextureAtlas atlas, float[] mesh) {
		this.texture = atlas.getRegion(TEXTURE);
		this.mesh = mesh;
	}

	public void build() {
		// Four floats per vertex: the 24-float GameData.plane gives six vertices, so each buffer
		// gets twelve floats.
		int n = mesh.length / 4;
		vertices = RenderContext.buffer(n * 2);
		texCoords = RenderContext.buffer(n * 2);
		for (int i = 0; i < n; i++) {
			vertices.put(mesh[i * 4]).put(mesh[i * 4 + 1]);
			texCoords.put(mesh[i * 4 + 2]).put(mesh[i * 4 + 3]);
		}
		// Rewinds both buffers so GL reads from the first vertex.
		vertices.position(0);
		texCoords.position(0);
	}

	@Override
	public void draw(RenderContext rc) {
		GL10 gl = rc.gl;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(scale, scale, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.texture());
		// The client states are turned off again and the matrix is popped at the end, so later
		// draws inherit neither.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, mesh.length / 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	}
}
