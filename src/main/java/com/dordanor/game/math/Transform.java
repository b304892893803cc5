/*
 * Moves points by a rotation and then a translation. The cosine and sine are computed once when
 * the angle is set, so apply only multiplies and adds.
 */
package com.dordanor.game.math;

import com.dordanor.game.collision.Point;

/** A 2-D rigid transform: a rotation followed by a translation. */
public final class Transform {
    private float cos = 1f, sin = 0f, tx, ty;

    public void setIdentity() {
        cos = 1f;
        sin = 0f;
        tx = 0f;
        ty = 0f;
    }

    /** Replaces the rotation part; the translation is kept. */
    public void setRotation(float radians) {
        cos = (float) Math.cos(radians);
        sin = (float) Math.sin(radians);
    }

    /** Replaces the translation part; the rotation is kept. */
    public void setTranslation(float x, float y) {
        tx = x;
        ty = y;
    }

    /** Rotates p, then translates it, in place. */
    public void apply(Point p) {
        float x = p.x, y = p.y;
        // Example: rotation pi/2 with translation (1, 0) takes (1, 0) to (0, 1) and then to (1,
        // 1).
        p.x = cos * x - sin * y + tx;
        p.y = sin * x + cos * y + ty;
    }
}
