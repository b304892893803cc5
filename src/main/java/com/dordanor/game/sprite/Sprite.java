/*
 * Draws one atlas image at a fixed width and height while visible. For menu rings it also carries
 * state that other code reads and writes: a separate ring sprite in graphic, the fruit, launch and
 * drift velocities, and spin. The size comes from the image unless the size constructor gives one,
 * and the atlas constructors look the image up by region id.
 */
package com.dordanor.game.sprite;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.data.TextureAtlas;
import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.entity.Fruit;

/**
 * An image on screen. A menu ring (the id constructor) also holds the fruit it grows around, its
 * ring image (graphic), how it grows (state) and how its fruit is thrown when the ring is cut.
 */
public class Sprite extends Renderable {

	/** Atlas id of the pointer the slider shows. */
	public static final int POINTER = 90;

	protected SpriteInfo image;
	protected float width, height;

	public int id;
	public Renderable graphic;
	public Fruit fruit;
	/** 0 growing, 1 shrinking, 2 gone, 3 full size. */
	public int state;
	public float scaleFactor = 1;
	public float spin;
	public boolean disabled;
	public float launchX, launchY, launchSpin;
	public float driftX, driftY;

	public Sprite(SpriteInfo image) {
		setImage(image);
	}

	/**
	 * Keeps the given size instead of the image's, so the image is stretched to fit it.
	 */
	public Sprite(SpriteInfo image, float width, float height) {
		this.image = image;
		this.width = width;
		this.height = height;
	}

	public Sprite(TextureAtlas atlas, int regionId) {
		this(atlas.getRegion(regionId));
	}

	public Sprite(TextureAtlas atlas) {
		this(atlas, POINTER);
	}

	/** A menu ring: ringId is drawn under the fruit, labelId over it. */
	public Sprite(int id, TextureAtlas atlas, int ringId, int labelId) {
		// The label is this sprite's own image; the ring is a second Sprite so the two can be
		// drawn separately.
		this(atlas, labelId);
		this.id = id;
		graphic = new Sprite(atlas, ringId);
	}

	public void setImage(SpriteInfo image) {
		this.image = image;
		width = image.width;
		height = image.height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setLaunchVelocity(float vx, float vy, float spin) {
		launchX = vx;
		launchY = vy;
		launchSpin = spin;
	}

	public void setDrift(float dx, float dy) {
		driftX = dx;
		driftY = dy;
	}

	/** The ring is cut: it shrinks away. */
	public void breakApart() {
		state = 1;
	}

	@Override
	public void draw(RenderContext rc) {
		if (visible) drawImage(rc, image, width, height);
	}
}
