/*
 * A plain circle whose centre and radius are written directly or through the setters.
 */
package com.dordanor.game.collision;

/** A circle given by its centre and radius. */
public final class Circle {
    public float x, y, radius;

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setRadius(float r) {
        radius = r;
    }
}
