/*
 * Keeps three kinds of short-lived effects: fading trail marks, animated whip trails and timed
 * sparks. Each kind has a live list and a free list of recycled objects. spawnTrail and addSpark
 * reuse a free object when there is one, otherwise they allocate. updateEffects advances every
 * live effect and then sweeps finished ones back to the free lists, and drawEffects renders them.
 * Each live list's monitor also guards its free list. Update and draw copy the live lists into
 * their own arrays under that monitor, then work on the copy without holding it.
 */
package com.dordanor.games.effects;

import com.dordanor.game.render.RenderContext;
import com.dordanor.game.scene.Layer;
import com.dordanor.game.sprite.FadingSprite;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.game.sprite.TimedSprite;
import com.dordanor.game.util.ObjectList;
import com.dordanor.games.Game;
import com.dordanor.games.entity.Fruit;
import com.dordanor.games.entity.WhipTrail;

import java.util.Iterator;

public final class EffectManager extends Layer {

	// Non-moving effects
	private ObjectList       sprites      = null;
	/**
	 * Recycled trail marks, touched only while holding the sprites monitor; freeTrails and
	 * freeSparks follow the same rule with their live lists.
	 */
	private ObjectList       freeSprites  = null;
	/**
	 * The Slots arrays are filled by updateEffects and the draw arrays by drawEffects, so the two
	 * passes never overwrite each other's copy.
	 */
	private FadingSprite[] spriteSlots  = null;
	private FadingSprite[] drawSprites  = null;

	// Moving effects
	private ObjectList       trails       = null;
	private ObjectList       freeTrails   = null;
	private WhipTrail[]    trailSlots   = null;
	private WhipTrail[]    drawTrails   = null;

	// Temporary sparks
	private ObjectList       sparks       = null;
	private ObjectList       freeSparks   = null;
	private TimedSprite[]  sparkSlots   = null;
	private TimedSprite[]  drawSparks   = null;

	// Trail stuff
	private float[]  frameScales  = null;
	private int[]    frameCounts  = null;
	private Sprite[] frameImages;


	public EffectManager(Game screen) {
		super(screen);

		// Trail marks
		sprites = new ObjectList(20);
		freeSprites = new ObjectList(20);
		spriteSlots = new FadingSprite[20];
		drawSprites = new FadingSprite[20];

		// Whip trails
		trails = new ObjectList(20);
		freeTrails = new ObjectList(20);
		trailSlots = new WhipTrail[20];
		drawTrails = new WhipTrail[20];

		// Temporary whip effects
		sparks = new ObjectList(8);
		freeSparks = new ObjectList(8);
		sparkSlots = new TimedSprite[8];
		drawSparks = new TimedSprite[8];

		// Build whip trail data
		frameCounts = new int[]{ 0, 0, 1, 1, 1 };
		frameScales = new float[]{ 1, 1, 1.5f, 1.5f, 3.5f, 3.5f, 3f, 3f, 1.5f, 1.5f };
		frameImages = new Sprite[] {
				new Sprite(game.atlas.getRegion(100)),
				new Sprite(game.atlas.getRegion(99)),
		};

	}

	/**
	 * Copies the live marks into buffer under the lock and nulls the slots after them, so no
	 * earlier frame's mark lingers past the end. On an empty list nothing is copied or cleared and
	 * 0 is returned; callers read only the first size entries.
	 */
	private int fillSprites(FadingSprite[] buffer) {
		int size = 0;
		synchronized (sprites) {
			if ((size = sprites.size()) > 0) {
				sprites.copyTo(buffer);

				for (int i = size, end = buffer.length; i < end; i++) {
					buffer[i] = null;
				}
			}
		}

		return size;

	}

	/**
	 * Same snapshot as fillSprites, for the whip trails.
	 */
	private int fillTrails(WhipTrail[] buffer) {
		int size = 0;
		synchronized (trails) {
			if ((size = trails.size()) > 0) {
				trails.copyTo(buffer);

				for (int i = size, end = buffer.length; i < end; i++) {
					buffer[i] = null;
				}
			}
		}

		return size;

	}

	/**
	 * Moves every live mark, trail and spark to its free list at once, marking marks and trails
	 * finished and hidden and zeroing spark lifespans.
	 */
	public final void recycleAll() {

		// Remove trail sprites
		synchronized (sprites) {
			for (Iterator i = sprites.iterator(); i.hasNext();) {
				FadingSprite sprite = (FadingSprite) i.next();
				i.remove();

				sprite.finished = true;
				sprite.visible = false;
				freeSprites.add(sprite);

			}

		}

		// Remove trails
		synchronized (trails) {
			for (Iterator i = trails.iterator(); i.hasNext();) {
				WhipTrail trail = (WhipTrail) i.next();

				trail.finished = true;
				trail.visible = false;
				i.remove();

				freeTrails.add(trail);

			}

		}

		// Remove sparks
		synchronized (sparks) {
			for (Iterator i = sparks.iterator(); i.hasNext();) {
				TimedSprite sprite = (TimedSprite) i.next();

				sprite.lifespan = 0;
				i.remove();

				freeSparks.add(sprite);
			}

		}

	}

	/**
	 * The spark is positioned before it joins the live list, so a snapshot never sees it half set
	 * up. Between the two locked blocks it is in neither list.
	 */
	public final void addSpark(float x, float y, int color, float lifespan) {
		TimedSprite effect = null;
		synchronized (sparks) {
			if (freeSparks.size() > 0) {
				effect = (TimedSprite) freeSparks.removeLast();
				effect.setImage(game.atlas.getRegion(color));
				effect.lifespan = lifespan;

			}
		}

		if (effect == null) {
			effect = new TimedSprite(game.atlas.getRegion(color));
			effect.lifespan = lifespan;

		}

		effect.setPosition(x, y);
		synchronized (sparks) {
			sparks.add(effect);

		}

	}

	public final void drawEffects(RenderContext frame) {

		// Draw trail marks
		int size = fillSprites(drawSprites);

		FadingSprite[] drawSprites = this.drawSprites;
		for (int i = 0; i < size; i++) {
			drawSprites[i].draw(frame);

		}

		// Draw trails
		size = fillTrails(drawTrails);

		WhipTrail[] drawTrails = this.drawTrails;
		for (int i = 0; i < size; i++) {
			drawTrails[i].draw(frame);

		}

		// Draw sparks
		size = ObjectList.snapshot(sparks, drawSparks, sparks);

		TimedSprite[] drawSparks = this.drawSparks;
		for (int i = 0; i < size; i++) {
			drawSparks[i].draw(frame);
		}

	}

	public final void spawnTrail(Fruit fruit, WhipSegment segment) {
		// Trail mark
		synchronized (sprites) {
			FadingSprite sprite = null;
			if (freeSprites.size() > 0) {
				sprite = (FadingSprite) freeSprites.removeLast();
				sprite.reset(game.atlas, fruit.info.imageId);
			
			} else {
				sprite = new FadingSprite(game.atlas, fruit.info.imageId);

			}
			
			// Every field is set here because a recycled mark keeps the state of its last use,
			// such as finished being true when it was swept into freeSprites.
			sprite.scale = 1.5f;
			sprite.setFrame(0);
			sprite.elapsed = 0;
			sprite.fadeSpeed = 0.55f;
			sprite.finished = false;
			sprite.visible = true;
			
			sprite.radius = segment.startRadius;
			sprite.setPosition(fruit.getX(), fruit.getY());
			
			sprites.add(sprite);

		}

		// Trail behind the fruit
		synchronized (trails) {
			WhipTrail trail = null;
			if (freeTrails.size() > 0) {
				// A reused trail gets no reset call, so its frame, position and flags are
				// overwritten below.
				trail = (WhipTrail) freeTrails.removeLast();
			}

			if (trail == null) {
				trail = new WhipTrail(frameImages, frameCounts, frameScales);

			}

			trail.frame = 0;
			trail.framePosition = 0;
			trail.frameSpeed = 0.5f;
			trail.finished = false;
			trail.visible = true;

			trail.radius = segment.startRadius;
			trail.setPosition(fruit.getX(), fruit.getY());

			trails.add(trail);

		}

	}

	/**
	 * Marks update themselves, and trail animations and spark lifespans advance on snapshots. Only
	 * then are finished marks, trails and expired sparks swept to the free lists under their
	 * locks, so an effect that ends in this call is recycled in the same call.
	 */
	public final void updateEffects(Game screen) {

		// Update trail marks
		int size = fillSprites(spriteSlots);

		FadingSprite[] spriteSlots = this.spriteSlots;
		for (int i = 0; i < size; i++) {
			spriteSlots[i].update(screen);

		}

		// Advance the trail animations
		size = fillTrails(trailSlots);

		WhipTrail[] trailSlots = this.trailSlots;
		for (int i = 0; i < size; i++) {
			WhipTrail trail = trailSlots[i];

			if (!trail.finished) {
				// Advances frameSpeed frames per unit of delta: frameSpeed 0.5 and delta 1 move
				// the position half a frame.
				trail.framePosition += trail.frameSpeed * screen.getDelta();

				// Math.round rounds half up, so 1.4 shows frame 1 and 1.5 frame 2. With
				// frameCount() 5, a position of 4.5 rounds to 5, is clamped to 4, and ends and
				// hides the trail.
				int frame = Math.round(trail.framePosition);
				if (frame >= trail.frameCount()) {
					frame = trail.frameCount() - 1;
					trail.finished = true;
					trail.visible = false;

				}

				trail.frame = frame;
			}

		}

		// Count down the spark lifespans
		size = ObjectList.snapshot(sparks, sparkSlots, sparks);

		TimedSprite[] sparkSlots = this.sparkSlots;
		float delta = screen.getDelta();

		TimedSprite spark = null;
		for (int i = 0; i < size; i++) {
			spark = sparkSlots[i];

			// Sparks already expired are skipped. One with 0.3 left and delta 0.5 drops to -0.2,
			// which the <= 0 sweep below still catches.
			if (spark.lifespan > 0) {
				spark.lifespan -= delta;

			}

		}

		// Remove trail sprites
		synchronized (sprites) {
			for (Iterator i = sprites.iterator(); i.hasNext();) {
				FadingSprite sprite = (FadingSprite) i.next();

				if (sprite.finished) {   
					i.remove();
					freeSprites.add(sprite);

				}

			}

		}

		// Remove trails
		synchronized (trails) {
			for (Iterator i = trails.iterator(); i.hasNext();) {
				WhipTrail trail = (WhipTrail) i.next();

				if (trail.finished) {
					i.remove();
					freeTrails.add(trail);

				}

			}

		}

		// Remove expired sparks
		synchronized (sparks) {
			for (Iterator i = sparks.iterator(); i.hasNext();) {
				TimedSprite sprite = (TimedSprite) i.next();

				if (sprite.lifespan <= 0) {
					i.remove();
					freeSparks.add(sprite);

				}

			}

		}

	}

}
