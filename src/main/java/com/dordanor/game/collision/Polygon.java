/*
 * Stores a reference to a point array and offers no other operation.
 */
package com.dordanor.game.collision;

/** A polygon that keeps the points it is given. */
public final class Polygon {
    private Point[] points;

    /** Keeps points (the array itself, not a copy). */
    public void set(Point[] points) {
        this.points = points;
    }
}
