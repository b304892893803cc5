package com.dordanor.games.effects;

import android.util.FloatMath;

import com.dordanor.game.fx.TrailRenderer;
import com.dordanor.game.math.MatrixStack;
import com.dordanor.game.math.Pools;
import com.dordanor.game.scene.Component;
import com.dordanor.game.scene.RenderContext;
import com.dordanor.game.util.ObjectList;
import com.dordanor.games.Game;
import com.dordanor.games.Screen;
import com.dordanor.games.Settings;
import com.dordanor.games.entities.Bounds;
import com.dordanor.games.entities.Fruit;

import java.util.Iterator;
import java.util.Random;

/**
 * Turns swipe segments into a drawn trail and slices the fruit they touch. liveSegments is only
 * read or changed under its own lock, and draw and update work on copies.
 */
public final class Whip extends Component {
    /**
     * One of these is handed to the trail at random whenever no live segments remain.
     */
    private static int[] soundIds = new int[]{101, 102, 103, 104, 105, 106};
    private final int maxSegments = 32;
    private ObjectList liveSegments = null;
    private b.a.a.a.a.b_2 segmentPool = new SegmentPool(this);
    private WhipSegment[] drawBuffer = null;
    private WhipSegment[] updateBuffer = null;
    private Fruit[] targets = null;
    private TrailRenderer trail = null;
    private Random random = new Random();
    private float length = 12.0f;
    private b.b.a.b.f worldTransform = null;
    private b.b.a.b.f targetTransform = null;
    private b.b.a.b.f scratchTransform = null;
    private b.b.a.b.d[] segmentBodies = null;
    private b.b.a.b.c shapeBuilder = null;
    private b.b.a.b.a_2 probe = null;
    private MatrixStack matrixStack = null;
    private a.a.c scratchA = new a.a.c();
    private a.a.c scratchB = new a.a.c();
    private FruitManager world = null;
    private b.b.a.b.b_2 collider = null;
    public boolean paused = false;
    public boolean disabled = false;
    private WhipListener listener = TrailRecorder.EMPTY;

    public Whip(Game game) {
        super(game);
        this.listener = TrailRecorder.EMPTY;
        this.world = game.fruits;
        this.length = 12.0f;
        this.liveSegments = new ObjectList(64);
        this.updateBuffer = new WhipSegment[64];
        this.drawBuffer = new WhipSegment[64];
        this.trail = new TrailRenderer();
        this.targets = new Fruit[32];
        this.worldTransform = new b.b.a.b.f();
        this.targetTransform = new b.b.a.b.f();
        this.scratchTransform = new b.b.a.b.f();
        this.shapeBuilder = new b.b.a.b.c();
        this.probe = new b.b.a.b.a_2();
        this.segmentBodies = new b.b.a.b.d[5];
        for (int i = 0; i < 5; i++) {
            this.segmentBodies[i] = new b.b.a.b.d();
        }
        b.b.a.b.g[] points = new b.b.a.b.g[3];
        for (int i = 0; i < 3; i++) {
            points[i] = b.b.a.b.h.b();
        }
        this.shapeBuilder.a(points);
        this.collider = new b.b.a.b.b_2();
        this.matrixStack = new MatrixStack();
    }

    /**
     * Unlike the particle version, the array tail is not cleared. Only the first returned count
     * entries are valid.
     */
    private int drainInto(WhipSegment[] segments) {
        int size;
        synchronized (this.liveSegments) {
            size = this.liveSegments.size();
            this.liveSegments.copyTo(segments);
        }
        return size;
    }

    public static void noop() {
    }

    /**
     * Setting sliced first keeps this fruit out of every later hit test, so a fruit is cut only
     * once.
     */
    private void attachSegment(Fruit fruit, WhipSegment whipSegment) {
        fruit.sliced = true;
        fruit.sliceTimer = 5.0f;
        fruit.sliceAngle = whipSegment.angle;
        // The slice normal is perpendicular to the segment, a quarter turn from its angle.
        float sin = (float) Math.sin(whipSegment.angle + 1.5707963267948966d);
        float cos = (float) Math.cos(whipSegment.angle + 1.5707963267948966d);
        fruit.sliceNormal.f = cos;
        fruit.sliceNormal.g = sin;
        a.a.c.a(fruit.sliceNormal, -1.2000000476837158d);
        fruit.sliceNormal.h = 1.0d;
        a.a.c.a(fruit.sliceNormal);
        float radius = 0.25f * fruit.diameter;
        float leftAngle = a.a.b_2.a(fruit.rotationAxis, radius, fruit.sliceNormal, -3.5f, fruit.leftHalf);
        fruit.leftOffset = 0.0f;
        fruit.leftAngle = leftAngle;
        fruit.rightAngle = a.a.b_2.a(fruit.rotationAxis, radius, fruit.sliceNormal, 3.5f, fruit.rightHalf);
        fruit.rightOffset = 0.0f;
        // The halves part along (cos angle, sin angle) of the segment at a speed in [3, 5).
        float speed = 3.0f + (2.0f * this.random.nextFloat());
        float vx = sin * speed;
        float vy = -cos * speed;
        fruit.separationX = vx;
        fruit.separationY = vy;
        fruit.driftX = vx * 1.0f;
        fruit.driftY = 1.0f * vy;
        a.a.c axis = fruit.rotationAxis;
        float rotationAngle = fruit.rotationAngle;
        a.a.c up = fruit.type.upVector;
        float sliceAngle = fruit.sliceAngle;
        double[] matrix = fruit.rotationMatrix;
        this.matrixStack.reset();
        this.matrixStack.rotate(rotationAngle, axis);
        // The fruit's up vector, rotated by its current rotation, is turned further toward the
        // slice direction by asin of the cross product's length. When the two point apart (dot <
        // 0), the axis is negated and the fruit is marked flipped.
        a.a.c rotatedUp = this.matrixStack.transform(up);
        a.a.c sliceDir = Pools.VectorPool.obtain(Math.cos(sliceAngle), Math.sin(sliceAngle), 0.0d);
        a.a.c cross = rotatedUp.c(sliceDir);
        double dot = rotatedUp.d(sliceDir);
        boolean flipped = false;
        if (dot < 0.0d) {
            flipped = true;
        }
        double crossLength = cross.b();
        // nearly parallel: keep the current rotation
        if (crossLength < 0.001d) {
            // Both branches release every vector made here back to Pools.VectorPool.
            a.a.a_2.a(this.matrixStack.current(), matrix);
            Pools.VectorPool.free(rotatedUp);
            Pools.VectorPool.free(cross);
            Pools.VectorPool.free(sliceDir);
        } else {
            if (flipped) {
                a.a.c.a(cross, -1.0d);
            }
            a.a.c turnAxis = cross.c();
            this.matrixStack.rotate((double) ((float) Math.asin(crossLength)), turnAxis);
            a.a.a_2.a(this.matrixStack.current(), matrix);
            Pools.VectorPool.free(sliceDir);
            Pools.VectorPool.free(turnAxis);
            Pools.VectorPool.free(rotatedUp);
            Pools.VectorPool.free(cross);
        }
        // Keeps the float copy in step with the double matrix just written.
        for (int i = 0; i < fruit.rotationMatrix.length; i++) {
            fruit.rotationMatrixF[i] = (float) fruit.rotationMatrix[i];
        }
        fruit.flipped = flipped;
        fruit.cut = true;
        // The listener runs only after the fruit's slice state is fully set.
        this.listener.onHit(fruit, whipSegment);
        GameContext.sound.play(fruit.type.sliceSound);
    }

    public final void addSegment(float posX, float posY, float radius, float endX, float endY, float startRadius, float angle) {
        // Segments are dropped while disabled.
        if (!this.disabled) {
            synchronized (this.liveSegments) {
                WhipSegment whipSegment = (WhipSegment) this.segmentPool.b();
                whipSegment.posX = posX;
                whipSegment.posY = posY;
                whipSegment.endX = endX;
                whipSegment.endY = endY;
                whipSegment.startRadius = startRadius;
                whipSegment.radius = radius;
                whipSegment.angle = angle;
                whipSegment.active = true;
                whipSegment.timestamp = GameContext.now();
                this.liveSegments.add(whipSegment);
            }
        }
    }

    public final void draw(RenderContext canvas) {
        int i = 1;
        int count = drainInto(this.drawBuffer);
        if (count != 0) {
            // Offsets and widths grow with the running sum of radii. For example, two segments of
            // radius 5 give totalLength 20 and lengthScale 0.5 * 12 / 20 = 0.3, so the offsets are
            // 1.5 and then 3.0.
            float totalLength = 10.0f;
            for (int j = 0; j < count; j++) {
                totalLength += this.drawBuffer[j].radius;
            }
            float widthScale = 1.0f / Screen.density;
            float tipWidth = totalLength * widthScale;
            float lengthScale = 0.5f * (this.length / totalLength);
            if (count == 1) {
                this.trail.reset();
                WhipSegment first = this.drawBuffer[0];
                float offset = lengthScale * first.radius;
                float width = widthScale * first.radius;
                this.trail.begin(first.posX, first.posY, first.angle, offset, first.radius, width);
            } else {
                this.trail.reset();
                WhipSegment first = this.drawBuffer[0];
                float offset = lengthScale * first.radius;
                float width = widthScale * first.radius;
                this.trail.begin(first.posX, first.posY, first.angle, offset, first.radius, width);
                for (; i < count; i++) {
                    WhipSegment next = this.drawBuffer[i];
                    offset += next.radius * lengthScale;
                    width += next.radius * widthScale;
                    this.trail.addPoint(next.posX, next.posY, next.angle, offset, width);
                }
            }
            // The tip sits length units past the newest segment, along (-sin angle, cos angle).
            WhipSegment last = this.drawBuffer[count - 1];
            float angle = last.angle;
            float dirX = -FloatMath.sin(angle);
            float dirY = FloatMath.cos(angle);
            this.trail.setTip((dirX * this.length) + last.posX, last.posY + (dirY * this.length), tipWidth);
            this.trail.build();
            this.trail.draw(canvas);
        }
    }

    public final void setListener(WhipListener whipListener) {
        // null is replaced by TrailRecorder.EMPTY, so listener is never null.
        if (whipListener == null) {
            this.listener = TrailRecorder.EMPTY;
        } else {
            this.listener = whipListener;
        }
    }

    public final void update(Game game) {
        int count = drainInto(this.updateBuffer);
        long now = game.getTime();
        int i = 0;
        int lastExpired = -1;
        // segments are ordered by age; mark the expired ones
        while (i < count) {
            WhipSegment segment = this.updateBuffer[i];
            // The scan stops at the first segment still within Settings.segmentLifetime, so
            // expired segments must form a prefix. addSegment appends, which keeps that order.
            if (now - segment.timestamp <= Settings.segmentLifetime) {
                break;
            }
            // Expired segments are marked even when paused, and the cleanup below removes them
            // either way.
            segment.active = false;
            lastExpired = i++;
        }
        int targetCount = this.world.collect(this.targets);
        Fruit[] targets = this.targets;
        for (int t = 0; t < targetCount; t++) {
            // Marked dirty so the bounds test below calls updateBounds before using them this
            // frame.
            targets[t].bounds.dirty = true;
        }
        if (!this.paused) {
            // Shifts the live segments to the front of the buffer, and remaining counts them.
            System.arraycopy(this.updateBuffer, lastExpired + 1, this.updateBuffer, 0, count - lastExpired - 1);
            int remaining = count - lastExpired - 1;
            if (remaining != 0) {
                // only the newest five segments are tested
                int stop = remaining - 5;
                // stop is an exclusive lower index. remaining 8 gives s = 7..4, and remaining 3
                // gives s = 2..0. The window must not exceed segmentBodies.length, which is 5.
                if (stop < -1) {
                    stop = -1;
                }
                int body = 0;
                for (int s = remaining - 1; s > stop; s--) {
                    WhipSegment segment = this.updateBuffer[s];
                    b.b.a.b.d shape = this.segmentBodies[body];
                    // Each window segment borrows one of the shared bodies, rebuilt every update
                    // from length, radius, angle and position. A segment's shape is only
                    // meaningful within this update.
                    segment.shape = null;
                    shape.a(this.length, segment.radius);
                    shape.e();
                    this.worldTransform.a();
                    this.worldTransform.a(segment.angle);
                    this.worldTransform.a(segment.posX, segment.posY);
                    b.b.a.b.g[] vertices = shape.b();
                    for (int v = 0; v < vertices.length; v++) {
                        this.worldTransform.c(vertices[v]);
                    }
                    this.worldTransform.c(shape.a());
                    this.worldTransform.a();
                    shape.c();
                    segment.shape = shape;
                    body++;
                }
                // paused is checked on every step, so setting it during a hit, for example from
                // the listener, ends the remaining tests.
                for (int t = 0; t < targetCount && !this.paused; t++) {
                    Fruit fruit = this.targets[t];
                    if (!this.listener.shouldSkip(fruit) && fruit.alive && !fruit.sliced && fruit.onScreen) {
                        for (int s = remaining - 1; s > stop && !this.paused; s--) {
                            WhipSegment segment = this.updateBuffer[s];
                            if (fruit.type.sliceable) {
                                b.b.a.b.d shape = segment.shape;
                                float fruitX = fruit.getX();
                                float fruitY = fruit.getY();
                                float hitRadius = fruit.type.hitRadius;
                                boolean hit;
                                // Cheap rejection against the square of side 2 * hitRadius around
                                // the fruit. The collider is only called when this fails to
                                // reject.
                                if (shape.c >= fruitX + hitRadius || shape.d <= fruitX - hitRadius
                                        || shape.e <= fruitY - hitRadius || shape.a >= fruitY + hitRadius) {
                                    hit = false;
                                } else {
                                    this.probe.a(fruit.getX(), fruit.getY());
                                    this.probe.a(hitRadius);
                                    this.scratchTransform.a();
                                    hit = this.collider.a(this.probe, this.scratchTransform, shape, this.worldTransform);
                                }
                                if (hit) {
                                    attachSegment(fruit, segment);
                                    // After a hit the fruit is sliced, so its remaining segments
                                    // are skipped.
                                    break;
                                }
                            }
                            // A sliceable fruit that missed above still falls through to the
                            // bounds test with fruit.collides.
                            if (fruit.bounds.dirty) {
                                fruit.updateBounds(this.matrixStack, this.scratchA, this.scratchB);
                            }
                            Bounds bounds = fruit.bounds;
                            b.b.a.b.d shape = segment.shape;
                            if (shape.c < bounds.maxX && bounds.minX < shape.d && shape.e > bounds.minY && bounds.maxY > shape.a
                                    && fruit.collides(this.collider, this.targetTransform, segment, this.worldTransform)) {
                                attachSegment(fruit, segment);
                                break;
                            }
                        }
                    }
                }
            } else {
                // A new sound is chosen on each update that has no live segments.
                int soundCount = soundIds.length;
                int index = this.random.nextInt(soundCount);
                this.trail.setSound(soundIds[index]);
            }
        }
        // Runs even when paused, so expired segments still leave the list and go through g().
        synchronized (this.liveSegments) {
            Iterator it = this.liveSegments.iterator();
            while (it.hasNext()) {
                WhipSegment whipSegment = (WhipSegment) it.next();
                if (!whipSegment.active) {
                    it.remove();
                    whipSegment.g();
                }
            }
        }
        // Called on every update, paused or not.
        this.listener.onUpdate(game);
    }

    public final void clear() {
        synchronized (this.liveSegments) {
            Iterator it = this.liveSegments.iterator();
            while (it.hasNext()) {
                WhipSegment whipSegment = (WhipSegment) it.next();
                // Every segment is marked inactive before removal, matching the cleanup in update.
                whipSegment.active = false;
                it.remove();
                whipSegment.g();
            }
        }
    }
}
