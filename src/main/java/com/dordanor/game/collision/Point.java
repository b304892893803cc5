/*
 * A mutable point whose coordinates callers write directly.
 */
package com.dordanor.game.collision;

/** A mutable 2-D point. */
public final class Point {
    public float x, y;

    /** Returns a new point at (0, 0). */
    public static Point create() {
        return new Point();
    }
}
