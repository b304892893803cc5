/*
 * Keeps a box's half size and four live vertices. resetVertices lays the vertices out around (0,
 * 0), and computeBounds derives the axis-aligned bounds from wherever they now are. The vertex
 * array is handed out as is, so callers move the box by writing into it.
 */
package com.dordanor.game.collision;

/** An oriented box held as four vertices and a centre, with cached axis-aligned bounds. */
public final class Box {
    public float minX, minY, maxX, maxY;
    private final Point[] vertices = {Point.create(), Point.create(), Point.create(), Point.create()};
    private final Point center = Point.create();
    private float halfWidth, halfHeight;

    /**
     * Only stores the half size; the vertices take it on the next resetVertices.
     */
    public void setSize(float halfWidth, float halfHeight) {
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
    }

    /** Puts the vertices back at (±halfWidth, ±halfHeight), counter-clockwise, and the centre at (0, 0). */
    public void resetVertices() {
        set(vertices[0], -halfWidth, -halfHeight);
        set(vertices[1], halfWidth, -halfHeight);
        set(vertices[2], halfWidth, halfHeight);
        set(vertices[3], -halfWidth, halfHeight);
        set(center, 0f, 0f);
    }

    public Point[] getVertices() {
        return vertices;
    }

    public Point getCenter() {
        return center;
    }

    /** Fills minX, minY, maxX, maxY from the current vertices. */
    public void computeBounds() {
        // Seeding from the first vertex keeps bounds from an earlier call out of the result.
        minX = maxX = vertices[0].x;
        minY = maxY = vertices[0].y;
        for (Point p : vertices) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
    }

    private static void set(Point p, float x, float y) {
        p.x = x;
        p.y = y;
    }
}
