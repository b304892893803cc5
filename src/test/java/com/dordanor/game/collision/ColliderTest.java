/*
 * Checks Collider.overlaps between a circle and a box built the way a swipe step is, with both
 * under identity transforms. The box is as long as the segment and 24 wide, so the tests probe its
 * long sides, its ends and corners, and a diagonal case.
 */
package com.dordanor.game.collision;

import static org.junit.Assert.*;

import com.dordanor.game.math.Transform;

import org.junit.Test;

public class ColliderTest {

	private final Transform identity = new Transform();

	/** The box Whip.update builds for a swipe step from (x0, y0) to (x1, y1): 12 each side. */
	private static Box swipe(float x0, float y0, float x1, float y1) {
		float dx = x1 - x0, dy = y1 - y0;
		Box box = new Box();
		// Half-extents: 12 across the swipe, and half the segment's length along it.
		box.setSize(12, (float) Math.hypot(dx, dy) / 2);
		box.resetVertices();
		Transform t = new Transform();
		// Turns the box's local y axis onto the swipe direction, then centres the box on the
		// segment's midpoint.
		t.setRotation((float) Math.atan2(-dx, dy));
		t.setTranslation((x0 + x1) / 2, (y0 + y1) / 2);
		for (Point p : box.getVertices()) t.apply(p);
		t.apply(box.getCenter());
		box.computeBounds();
		return box;
	}

	private boolean hits(Box box, float x, float y, float r) {
		Circle c = new Circle();
		c.setPosition(x, y);
		c.setRadius(r);
		return new Collider().overlaps(c, identity, box, identity);
	}

	@Test
	public void aFruitInsideOrTouchingTheSidesIsHit() {
		Box box = swipe(-50, 0, 50, 0);
		assertTrue(hits(box, 0, 0, 5));
		assertTrue(hits(box, 0, 20, 10));
		assertFalse(hits(box, 0, 25, 10));
	}

	@Test
	public void aFruitPastTheEndsOrCornersIsMissed() {
		Box box = swipe(-50, 0, 50, 0);
		assertFalse(hits(box, 60, 0, 5));
		assertTrue(hits(box, 60, 0, 12));
		// its bounding square overlaps the box, the circle does not reach the corner (50, 12)
		assertFalse(hits(box, 57, 19, 9));
	}

	@Test
	public void aDiagonalSwipeIsJudgedByItsTurnedBox() {
		Box box = swipe(0, 0, 100, 100);
		assertTrue(hits(box, 50, 50, 2));
		// The point (60, 40) lies 14.14 from the diagonal. A radius of 3 comes within 11.14 of the
		// diagonal, inside the 12; a radius of 1 stops at 13.14.
		assertTrue(hits(box, 60, 40, 3));
		assertFalse(hits(box, 60, 40, 1));
		assertFalse(hits(box, 90, 10, 5));
	}
}
