/*
 * Describes one image and cuts frames from it. A frame keeps the strip as its source and a
 * narrower u range. texture() follows the source chain, so frames cut before the textures load
 * still get the strip's texture name.
 */
package com.dordanor.game.data;

/**
 * An image: its file, its size in game units and, once loaded, the GL texture name (the texture's
 * own size is taken by the constructor but not needed to draw). A frame cut from a strip shares
 * the strip's texture.
 */
public final class SpriteInfo {

	public final String path;
	public final float width;
	public final float height;
	public int textureId;
	public float u0 = 0, u1 = 1;
	private SpriteInfo source;

	public SpriteInfo(String path, float width, float height, float textureWidth, float textureHeight) {
		this.path = path;
		this.width = width;
		this.height = height;
	}

	/** Frame index of count equal frames laid side by side in this image. */
	public SpriteInfo frame(int index, int count) {
		SpriteInfo f = new SpriteInfo(path, width / count, height, width, height);
		f.source = this;
		// Splits the current u range, so frames of frames nest: index 1 of 4 on 0..1 gives
		// 0.25..0.5 and a quarter of the width.
		f.u0 = u0 + (u1 - u0) * index / count;
		f.u1 = u0 + (u1 - u0) * (index + 1) / count;
		return f;
	}

	public int texture() {
		return source != null ? source.texture() : textureId;
	}
}
