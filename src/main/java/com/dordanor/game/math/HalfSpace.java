/*
 * Works out where one half of a cut fruit sits, and how fast it spins, from the cut's normal and
 * the fruit's axis.
 */
package com.dordanor.game.math;

/** Places the two halves of a cut fruit. */
public final class HalfSpace {
    private HalfSpace() {
    }

    /**
     * Writes normal * radius * signum(offset) into half (the half's centre) and returns the half's
     * spin rate in degrees per frame unit: offset * (1 - |axis·normal|), with both vectors
     * normalised (a zero vector counts as a dot of 0).
     */
    public static float place(Vector3 axis, float radius, Vector3 normal, float offset, Vector3 half) {
        double k = radius * Math.signum(offset);
        half.set(normal.x * k, normal.y * k, normal.z * k);
        double lengths = axis.length() * normal.length();
        double dot = lengths == 0.0 ? 0.0 : axis.dot(normal) / lengths;
        // Example: axis (0,0,1), normal (1,0,0), radius 10 and offset -2 give half = (-10,0,0),
        // dot 0 and spin -2. A normal parallel to the axis gives no spin, and offset 0 puts the
        // half at the centre.
        return offset * (float) (1 - Math.abs(dot));
    }
}
