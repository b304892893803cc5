/*
 * A sprite drawn with a texture name its owner passes in, stretched over the whole texture, at a
 * size set by setSize or fitToSize. offsetX slides it sideways without moving its position.
 */
package com.dordanor.game.graphics;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.Sprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sprite whose texture its owner loads and passes in (the loading screen's pictures).
 */
public class ImageSprite extends Sprite {

	public float offsetX;

	public ImageSprite(SpriteInfo info) {
		super(info);
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** Makes the height follow the width at the image's own aspect. */
	public void fitToSize() {
		// Example: a 200 x 100 image at width 300 gets height 150.
		height = width * image.height / image.width;
	}

	public void draw(GL10 gl, int textureId) {
		// Goes straight to quad without the matrix push, so rotation and scale are not applied
		// here.
		RenderContext.quad(gl, textureId, null, x + offsetX + originX + anchorX * width, y + originY + anchorY * height, width, height, alpha);
	}
}
