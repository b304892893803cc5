/*
 * Draws one atlas image count times in a row, placed by its anchors like the other sprites.
 */
package com.dordanor.game.sprite.tiled;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;

/**
 * One image repeated count times side by side.
 */
public class TiledSprite extends Renderable {

	private final SpriteInfo tile;
	private final int count;

	public TiledSprite(SpriteInfo tile, int count) {
		this.tile = tile;
		this.count = count;
	}

	@Override
	public void draw(RenderContext rc) {
		// The anchors scale the whole row: three tiles 10 wide with anchorX -0.5 start at x - 15.
		float w = tile.width * count;
		for (int i = 0; i < count; i++) {
			rc.drawImage(tile, x + anchorX * w + i * tile.width, y + anchorY * tile.height, tile.width, tile.height, alpha);
		}
	}
}
