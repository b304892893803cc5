/*
 * Draws each fruit part with one shared mesh, moving the mesh to the part's position first, so one
 * MeshSprite serves every blob and both halves.
 */
package com.dordanor.games.entity;

import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.composite.MeshSprite;

/**
 * The jelly: drawn with the mesh that every blob shares.
 */
public final class BlobFruit extends Fruit {

	private final MeshSprite mesh;

	public BlobFruit(MeshSprite mesh) {
		this.mesh = mesh;
	}

	@Override
	protected void drawPart(RenderContext rc, float px, float py, float turn) {
		mesh.setPosition(px, py);
		mesh.draw(rc);
	}
}
