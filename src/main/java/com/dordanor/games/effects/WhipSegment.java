package com.dordanor.games.effects;

/**
 * Pooled object. addSegment overwrites every field but shape, which update sets only for the
 * newest five segments each frame.
 */
public final class WhipSegment extends b.a.a.a.a.c {
    public long timestamp;
    public float posX;
    public float posY;
    public float radius;
    public float endX;
    public float endY;
    public float startRadius;
    public float angle;
    public boolean active;
    public b.b.a.b.d shape;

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
        this.active = true;
    }

    @Override
    public final void c_() {
        this.active = true;
    }
}
