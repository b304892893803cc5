/*
 * Recycles Vector3 objects through one static free list, so math helpers can hand out results
 * without a new allocation each time.
 */
package com.dordanor.game.math;

import java.util.ArrayDeque;

/** Object pools for short-lived math objects. */
public final class Pools {
    private Pools() {
    }

    /** A synchronized free list of {@link Vector3}s. */
    public static final class VectorPool {
        private static final ArrayDeque<Vector3> FREE = new ArrayDeque<>();

        private VectorPool() {
        }

        /** Returns a pooled (or new) vector set to (x, y, z). */
        public static synchronized Vector3 obtain(double x, double y, double z) {
            Vector3 v = FREE.poll();
            // poll and push both work at the head, so the vector freed most recently is reused
            // first.
            return (v != null ? v : new Vector3()).set(x, y, z);
        }

        /** Gives v back to the pool; null is ignored. */
        public static synchronized void free(Vector3 v) {
            // ArrayDeque rejects null, hence the check. A vector freed twice could be handed to
            // two callers at once.
            if (v != null) {
                FREE.push(v);
            }
        }
    }
}
