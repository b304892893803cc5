/*
 * Pool that builds a new WhipSegment whenever the base ObjectPool needs an object, and keeps its
 * Whip.
 */
package com.dordanor.games.effects;

import lib.util.pool.object.base.ObjectPool;

final class SegmentPool extends ObjectPool {
    final Whip whip;

    SegmentPool(Whip whip) {
        super(32);
        this.whip = whip;
    }

    @Override
    protected final Object newObject() {
        return new WhipSegment();
    }
}
