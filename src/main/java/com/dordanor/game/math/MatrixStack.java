/*
 * Keeps one accumulated rotation matrix. reset makes it identity, each rotate multiplies a new
 * axis-angle rotation onto it, and transform turns a direction by the result. The rot and tmp
 * arrays are reused, so one instance serves one thread. Vectors returned by transform come from
 * the shared pool, and the caller gives them back.
 */
package com.dordanor.game.math;

/** Holds one current matrix that rotations are multiplied onto. */
public final class MatrixStack {
    private final Matrix4 current = new Matrix4();
    private final double[] rot = new double[16];
    private final double[] tmp = new double[16];

    /** Sets the current matrix to identity. */
    public void reset() {
        double[] m = current.m;
        for (int i = 0; i < 16; i++) {
            // Indices 0, 5, 10 and 15 are the diagonal of a column-major 4x4 matrix.
            m[i] = (i % 5 == 0) ? 1.0 : 0.0;
        }
    }

    /**
     * Post-multiplies a right-handed rotation of angleDegrees DEGREES about the normalised axis
     * (like glRotate). The argument is always read as degrees, even where a caller passes a value
     * it computed in radians. A zero axis leaves the matrix unchanged.
     */
    public void rotate(double angleDegrees, Vector3 axis) {
        double len = axis.length();
        if (len == 0.0) {
            return;
        }
        double x = axis.x / len, y = axis.y / len, z = axis.z / len;
        double a = Math.toRadians(angleDegrees);
        double c = Math.cos(a), s = Math.sin(a), t = 1.0 - c;
        double[] r = rot;
        // The axis-angle matrix in column-major order, r[col * 4 + row]. The zero fourth row and
        // column with r[15] = 1 keep it a pure rotation.
        r[0] = t * x * x + c;     r[4] = t * x * y - s * z; r[8] = t * x * z + s * y;  r[12] = 0;
        r[1] = t * x * y + s * z; r[5] = t * y * y + c;     r[9] = t * y * z - s * x;  r[13] = 0;
        r[2] = t * x * z - s * y; r[6] = t * y * z + s * x; r[10] = t * z * z + c;    r[14] = 0;
        r[3] = 0;                 r[7] = 0;                 r[11] = 0;                r[15] = 1;
        double[] m = current.m;
        // Computes current * r, so the new rotation acts first on a vector, in the frame already
        // rotated. The product goes to tmp because m is still being read.
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += m[k * 4 + row] * r[col * 4 + k];
                }
                tmp[col * 4 + row] = sum;
            }
        }
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** Returns current * (v, 0), a direction, as a new vector from {@link Pools.VectorPool}. */
    public Vector3 transform(Vector3 v) {
        double[] m = current.m;
        // Example: after reset and rotate(90, z), (1, 0, 0) becomes (0, 1, 0). The translation
        // column is ignored because w is 0.
        return Pools.VectorPool.obtain(
                m[0] * v.x + m[4] * v.y + m[8] * v.z,
                m[1] * v.x + m[5] * v.y + m[9] * v.z,
                m[2] * v.x + m[6] * v.y + m[10] * v.z);
    }

    public Matrix4 current() {
        return current;
    }
}
