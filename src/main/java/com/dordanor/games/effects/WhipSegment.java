/*
 * Pooled stroke sample read by Whip: position, radius, angle and creation time, plus the
 * world-space box that update assigns while the segment is among the newest. onObtain sets active
 * on each reuse, and Whip clears it to expire the segment.
 */
package com.dordanor.games.effects;

import com.dordanor.game.collision.Box;

import lib.util.pool.object.base.PoolItem;

public final class WhipSegment extends PoolItem {
    public long timestamp;
    public float posX;
    public float posY;
    public float radius;
    public float endX;
    public float endY;
    public float startRadius;
    public float angle;
    public boolean active;
    public Box shape;

    public WhipSegment() {
        this.posX = 0.0f;
        this.posY = 0.0f;
        this.radius = 0.0f;
        this.endX = 0.0f;
        this.endY = 0.0f;
        this.startRadius = 0.0f;
        this.angle = 0.0f;
        this.active = true;
        this.shape = null;
    }

    @Override
    public final void onObtain() {
        this.active = true;
    }
}
