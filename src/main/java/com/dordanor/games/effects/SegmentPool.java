package com.dordanor.games.effects;

/**
 * Pool source of WhipSegment objects for Whip.
 */
final class SegmentPool extends b.a.a.a.a.b_2 {
    final Whip whip;

    SegmentPool(Whip whip) {
        super(32);
        this.whip = whip;
    }

    /**
     * Builds a new WhipSegment on each call.
     */
    @Override
    protected final Object a() {
        return new WhipSegment();
    }
}
