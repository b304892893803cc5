/*
 * Collects swipe points, each with an angle and a width, plus an optional tip, and turns them into
 * a triangle strip. Calls go begin, addPoint and setTip as the finger moves, then build to fill
 * the vertex buffer, then draw each frame. draw shows only what the last build produced. The sound
 * field is only stored here.
 */
package com.dordanor.game.fx;

import com.dordanor.game.render.RenderContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/** Builds and draws the swipe trail as a triangle strip. */
public final class TrailRenderer {
    private static final int MAX_POINTS = 64;
    public int sound;
    // Per point: x, y, angle, width. The tip is stored after the last point.
    private final float[] points = new float[MAX_POINTS * 4];
    private int count;
    private boolean hasTip;
    private float tipX, tipY, tipWidth;
    /**
     * Room for 64 points plus the tip, at two vertices each, two floats per vertex and four bytes
     * per float: 65 x 16 = 1040 bytes.
     */
    private final FloatBuffer buf = ByteBuffer.allocateDirect((MAX_POINTS + 1) * 2 * 2 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private int vertexCount;

    public TrailRenderer() {
    }

    /** Forgets all points, the tip and the built mesh. */
    public void reset() {
        count = 0;
        hasTip = false;
        vertexCount = 0;
    }

    /** Starts a new trail at the first point; offset and radius are accepted but not used by this mesh. */
    public void begin(float x, float y, float angle, float offset, float radius, float width) {
        // Clears any previous trail, so the new one starts with this single point.
        reset();
        addPoint(x, y, angle, offset, width);
    }

    /** Appends a point (ignored past 64); offset is accepted but not used by this mesh. */
    public void addPoint(float x, float y, float angle, float offset, float width) {
        // Points past the 64th are dropped silently, so a long swipe keeps its start.
        if (count == MAX_POINTS) {
            return;
        }
        int i = count++ * 4;
        points[i] = x;
        points[i + 1] = y;
        points[i + 2] = angle;
        points[i + 3] = width;
    }

    /** Sets the tip, drawn as a last pair of vertices across the newest point's direction. */
    public void setTip(float x, float y, float width) {
        tipX = x;
        tipY = y;
        tipWidth = width;
        hasTip = true;
    }

    /**
     * Fills the vertex buffer: for each point, then the tip, two vertices at ±width/2 across the
     * direction (-sin angle, cos angle), i.e. along (cos angle, sin angle).
     */
    public void build() {
        buf.clear();
        vertexCount = 0;
        for (int i = 0; i < count; i++) {
            int k = i * 4;
            pair(points[k], points[k + 1], points[k + 2], points[k + 3]);
        }
        // The tip reuses the newest point's angle, so its pair lines up with the last segment.
        // With no points there is no angle, and no tip is built.
        if (hasTip && count > 0) {
            pair(tipX, tipY, points[(count - 1) * 4 + 2], tipWidth);
        }
        // flip sets the limit to what was written, so GL reads only this build's vertices.
        buf.flip();
    }

    private void pair(float x, float y, float angle, float width) {
        // Example: angle 0 and width 10 at (5, 5) give (10, 5) and (0, 5). The strip alternates
        // between these two sides from point to point.
        float ax = (float) Math.cos(angle) * width * 0.5f;
        float ay = (float) Math.sin(angle) * width * 0.5f;
        buf.put(x + ax).put(y + ay).put(x - ax).put(y - ay);
        vertexCount += 2;
    }

    /** Draws the built strip untextured in translucent white; does nothing below 2 vertices. */
    public void draw(RenderContext rc) {
        if (vertexCount < 2) {
            return;
        }
        GL10 gl = rc.gl;
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColor4f(1f, 1f, 1f, 0.8f);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buf);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexCount);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Texturing and opaque white are restored because the textured quads drawn next expect
        // them.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glColor4f(1f, 1f, 1f, 1f);
    }

    /** Stores the sound id in {@link #sound}. */
    public void setSound(int id) {
        sound = id;
    }
}
