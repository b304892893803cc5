/*
 * A 4x4 matrix stored column-major, at index col * 4 + row, that starts as identity.
 */
package com.dordanor.game.math;

/** A 4x4 matrix of doubles stored column-major in {@code m}. */
public final class Matrix4 {
    public final double[] m = new double[16];

    /** Creates an identity matrix. */
    public Matrix4() {
        m[0] = m[5] = m[10] = m[15] = 1.0;
    }

    /** Copies the 16 values of src into out. */
    public static void toArray(Matrix4 src, double[] out) {
        // out must hold at least 16 values.
        System.arraycopy(src.m, 0, out, 0, 16);
    }
}
