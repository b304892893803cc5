/*
 * Holds up to 16 fruit types, each with a marked flag, laid out as a row of cells. setup loads
 * types and clears marks, while mark and the queries track progress. The draw methods put a skin
 * cell and the fruit's atlas image in each slot.
 */
package com.dordanor.game.sprite;

import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;

/**
 * A row of fruit types to cut. Cutting a fruit marks the first unmarked slot of its type; the row is
 * complete when every slot is marked. offsetY scrolls it while rows change.
 */
public class ItemColumn extends Renderable {

	private final SpriteInfo skin;
	private final float step;
	private int[] types = new int[16];
	private boolean[] marked = new boolean[16];
	private int count;
	public int capacity;
	public float offsetY;

	public ItemColumn(SpriteInfo skin, float step) {
		this.skin = skin;
		this.step = step;
	}

	/**
	 * length must not exceed 16 or the size of data, or the copy throws.
	 */
	public void setup(int[] data, int level, int length) {
		System.arraycopy(data, 0, types, 0, length);
		count = length;
		capacity = length;
		refresh();
	}

	/** Marks the first unmarked slot of type; false when there is none. */
	public boolean mark(int type) {
		// Duplicate types are marked one per call, first slot first: types 3, 3 need two marks of
		// 3 to fill.
		for (int i = 0; i < count; i++) {
			if (types[i] == type && !marked[i]) {
				marked[i] = true;
				return true;
			}
		}
		return false;
	}

	public boolean isComplete() {
		// An empty row never counts as complete.
		if (count == 0) return false;
		for (int i = 0; i < count; i++) {
			if (!marked[i]) return false;
		}
		return true;
	}

	/** Clears the marks. */
	public void refresh() {
		// Clears all 16 flags, not just count, so no mark survives from a longer earlier row.
		for (int i = 0; i < marked.length; i++) {
			marked[i] = false;
		}
	}

	public boolean contains(int type) {
		for (int i = 0; i < count; i++) {
			if (types[i] == type) return true;
		}
		return false;
	}

	public int[] getTypes() {
		return types;
	}

	public int getCount() {
		return count;
	}

	/** True while no slot is marked. */
	public boolean isEmpty() {
		for (int i = 0; i < count; i++) {
			if (marked[i]) return false;
		}
		return true;
	}

	@Override
	public void draw(RenderContext rc) {
		drawRow(rc, y);
	}

	public void drawScrolled(RenderContext rc) {
		drawRow(rc, y + offsetY);
	}

	/** One cell a slot with its fruit's image (atlas id type + 1), faint once marked. */
	private void drawRow(RenderContext rc, float rowY) {
		float w = count * step;
		// anchorX -0.5 centres the whole row: 4 slots at step 50 start 100 units left of x.
		float left = x + anchorX * w;
		for (int i = 0; i < count; i++) {
			float a = marked[i] ? 0.35f : 1f, cellX = left + i * step, cellY = rowY + anchorY * skin.height;
			rc.drawImage(skin, cellX, cellY, step, skin.height, a);
			// Atlas ids are type + 1. A type with no entry makes getRegion throw.
			rc.drawImage(rc.atlas.getRegion(types[i] + 1), cellX, cellY, skin.height, skin.height, a);
		}
	}
}
