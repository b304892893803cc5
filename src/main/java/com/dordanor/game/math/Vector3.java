/*
 * A mutable 3-D vector. The static helpers change their argument in place, while cross and
 * normalized return vectors taken from the shared pool, which the caller should give back.
 */
package com.dordanor.game.math;

/** A 3-D vector of doubles. */
public final class Vector3 {
    public double x, y, z;

    public Vector3() {
    }

    /**
     * Returns this, so a pooled vector can be set and returned in one expression.
     */
    public Vector3 set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** Multiplies v by s in place. */
    public static void scale(Vector3 v, double s) {
        v.x *= s;
        v.y *= s;
        v.z *= s;
    }

    /** Scales v to unit length in place; a zero vector is left alone. */
    public static void normalize(Vector3 v) {
        double len = v.length();
        // A zero length would divide by zero, so such a vector is kept as it is.
        if (len != 0.0) {
            scale(v, 1.0 / len);
        }
    }

    /** Returns this × o as a new vector from {@link Pools.VectorPool}. */
    public Vector3 cross(Vector3 o) {
        return Pools.VectorPool.obtain(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public double dot(Vector3 o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** Returns a unit copy as a new vector from {@link Pools.VectorPool}; a zero vector stays zero. */
    public Vector3 normalized() {
        Vector3 v = Pools.VectorPool.obtain(x, y, z);
        normalize(v);
        return v;
    }
}
