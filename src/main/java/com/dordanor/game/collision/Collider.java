/*
 * Tests a circle against a box after moving both by their transforms. The moved points are copied
 * into the Collider's own scratch points, so neither shape is changed. The scratch is shared
 * between calls, so one Collider must not be used from two threads at once.
 */
package com.dordanor.game.collision;

import com.dordanor.game.math.Transform;

/** Circle-versus-convex-box overlap test. */
public final class Collider {
    private final Point centre = Point.create();
    /**
     * Room for four corners, the count a Box always has.
     */
    private final Point[] scratch = {Point.create(), Point.create(), Point.create(), Point.create()};

    /**
     * True when circle c (centre moved by ct) touches box (vertices moved by bt): the centre lies
     * inside the box, or the closest point on an edge is within the radius. The inputs are not changed.
     */
    public boolean overlaps(Circle c, Transform ct, Box box, Transform bt) {
        centre.x = c.x;
        centre.y = c.y;
        ct.apply(centre);
        Point[] src = box.getVertices();
        int n = src.length;
        for (int i = 0; i < n; i++) {
            scratch[i].x = src[i].x;
            scratch[i].y = src[i].y;
            bt.apply(scratch[i]);
        }
        float px = centre.x, py = centre.y;
        float r2 = c.radius * c.radius;
        boolean allLeft = true, allRight = true;
        // side is the cross product of the edge and the centre's offset from its start. When every
        // side has one sign, the centre is inside, whichever way the box winds.
        for (int i = 0; i < n; i++) {
            Point a = scratch[i], b = scratch[(i + 1) % n];
            float ex = b.x - a.x, ey = b.y - a.y;
            float wx = px - a.x, wy = py - a.y;
            float side = ex * wy - ey * wx;
            allLeft &= side >= 0f;
            allRight &= side <= 0f;
            float len2 = ex * ex + ey * ey;
            // t clamps the projection onto the edge. Example: for edge (1,-1)→(1,1) and centre
            // (2,0), t = 2/4 = 0.5 and the closest offset is (1,0), so any radius of 1 or more
            // touches. A zero-length edge measures to its start.
            float t = len2 == 0f ? 0f : Math.max(0f, Math.min(1f, (wx * ex + wy * ey) / len2));
            float dx = wx - t * ex, dy = wy - t * ey;
            if (dx * dx + dy * dy <= r2) {
                return true;
            }
        }
        return allLeft || allRight;
    }
}
