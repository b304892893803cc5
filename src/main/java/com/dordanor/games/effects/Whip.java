/*
 * Turns a stream of stroke samples into a drawn trail and fruit slices. addSegment appends
 * timestamped segments to liveSegments under that list's lock, and draw and update each copy the
 * list into their own buffer. update marks expired segments inactive and builds world-space boxes
 * for the newest few. It then tests each eligible fruit against those boxes and calls
 * attachSegment on the first hit. attachSegment sets up the fruit's split halves, rotation and
 * sound and notifies the listener. Inactive segments are removed from the live list and recycled
 * at the end of each update.
 */
package com.dordanor.games.effects;

import android.util.FloatMath;

import com.dordanor.game.collision.Box;
import com.dordanor.game.collision.Circle;
import com.dordanor.game.collision.Collider;
import com.dordanor.game.collision.Point;
import com.dordanor.game.collision.Polygon;
import com.dordanor.game.fx.TrailRenderer;
import com.dordanor.game.math.HalfSpace;
import com.dordanor.game.math.Matrix4;
import com.dordanor.game.math.MatrixStack;
import com.dordanor.game.math.Pools;
import com.dordanor.game.math.Transform;
import com.dordanor.game.math.Vector3;
import com.dordanor.game.scene.Layer;
import com.dordanor.game.Viewport;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.util.ObjectList;
import com.dordanor.games.Game;
import com.dordanor.games.GameConfig;
import com.dordanor.games.entities.Bounds;
import com.dordanor.games.entity.Fruit;

import java.util.Iterator;
import java.util.Random;

import lib.util.pool.object.base.ObjectPool;

public final class Whip extends Layer {
    /**
     * Candidate sounds for the trail; one is picked at random when an unpaused update finds no
     * live segments.
     */
    private static int[] soundIds = new int[]{101, 102, 103, 104, 105, 106};
    private final int maxSegments = 32;
    private ObjectList liveSegments = null;
    /**
     * Supplies WhipSegment objects; each one goes back through recycle once it is removed from
     * liveSegments.
     */
    private ObjectPool segmentPool = new SegmentPool(this);
    /**
     * Snapshot buffers sized to the list's initial capacity of 64. draw and update each own one,
     * so neither holds the lock while working.
     */
    private WhipSegment[] drawBuffer = null;
    private WhipSegment[] updateBuffer = null;
    private Fruit[] targets = null;
    private TrailRenderer trail = null;
    private Random random = new Random();
    /**
     * Length of each collision box and of the trail tip past the last segment; draw also uses it
     * to scale trail offsets.
     */
    private float length = 12.0f;
    private Transform worldTransform = null;
    private Transform targetTransform = null;
    private Transform scratchTransform = null;
    /**
     * Reusable boxes, one per segment under test in an update.
     */
    private Box[] segmentBodies = null;
    private Polygon shapeBuilder = null;
    private Circle probe = null;
    private MatrixStack matrixStack = null;
    private Vector3 scratchA = new Vector3();
    private Vector3 scratchB = new Vector3();
    private FruitManager world = null;
    private Collider collider = null;
    public boolean paused = false;
    public boolean disabled = false;
    /**
     * setListener substitutes TrailRecorder.EMPTY for null, so the listener is never null and
     * callbacks need no null check.
     */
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
        this.worldTransform = new Transform();
        this.targetTransform = new Transform();
        this.scratchTransform = new Transform();
        this.shapeBuilder = new Polygon();
        this.probe = new Circle();
        this.segmentBodies = new Box[5];
        for (int i = 0; i < 5; i++) {
            this.segmentBodies[i] = new Box();
        }
        Point[] points = new Point[3];
        for (int i = 0; i < 3; i++) {
            points[i] = Point.create();
        }
        this.shapeBuilder.set(points);
        this.collider = new Collider();
        this.matrixStack = new MatrixStack();
    }

    /**
     * Copies liveSegments into segments under its lock and returns the count. Entries past the
     * count are left as they were, so callers must stay below the returned count.
     */
    private int drainInto(WhipSegment[] segments) {
        int size;
        synchronized (this.liveSegments) {
            size = this.liveSegments.size();
            this.liveSegments.copyTo(segments);
        }
        return size;
    }

    /**
     * Puts a fruit into its sliced state for this segment: the slice normal, the two half
     * placements, the split velocity and a rotation matrix turned toward the cut. It then notifies
     * the listener and plays the fruit's slice sound. Setting sliced keeps update from testing
     * this fruit again.
     */
    private void attachSegment(Fruit fruit, WhipSegment whipSegment) {
        fruit.sliced = true;
        fruit.sliceTimer = 5.0f;
        fruit.sliceAngle = whipSegment.angle;
        // Adding π/2 gives the in-plane perpendicular to the stroke, since sin(a + π/2) = cos a
        // and cos(a + π/2) = -sin a.
        float sin = (float) Math.sin(whipSegment.angle + 1.5707963267948966d);
        float cos = (float) Math.cos(whipSegment.angle + 1.5707963267948966d);
        fruit.sliceNormal.x = cos;
        fruit.sliceNormal.y = sin;
        // Scaling by -1.2, setting z = 1 and normalizing tilts the reversed perpendicular out of
        // the screen plane. For example, angle 0 gives (0, 1), which becomes (0, -1.2, 1) before
        // normalizing.
        Vector3.scale(fruit.sliceNormal, -1.2000000476837158d);
        fruit.sliceNormal.z = 1.0d;
        Vector3.normalize(fruit.sliceNormal);
        float radius = 0.25f * fruit.diameter;
        // The two halves are placed with opposite offsets, -3.5 and 3.5, along the same normal,
        // and each half's returned angle is stored.
        float leftAngle = HalfSpace.place(fruit.axis, radius, fruit.sliceNormal, -3.5f, fruit.leftHalf);
        fruit.leftOffset = 0.0f;
        fruit.leftAngle = leftAngle;
        fruit.rightAngle = HalfSpace.place(fruit.axis, radius, fruit.sliceNormal, 3.5f, fruit.rightHalf);
        fruit.rightOffset = 0.0f;
        // Speed is 3 to 5. (sin, -cos) here equals (cos a, sin a), so the halves drift along the
        // stroke; angle 0 gives vx = speed and vy = 0.
        float speed = 3.0f + (2.0f * this.random.nextFloat());
        float vx = sin * speed;
        float vy = -cos * speed;
        fruit.splitSpeedX = vx;
        fruit.splitSpeedY = vy;
        fruit.driftX = vx * 1.0f;
        fruit.driftY = 1.0f * vy;
        Vector3 axis = fruit.axis;
        float rotationAngle = fruit.angle;
        Vector3 up = fruit.info.upVector;
        float sliceAngle = fruit.sliceAngle;
        double[] matrix = fruit.rotationMatrix;
        // Rebuilds the fruit's current rotation, then compares its rotated up vector with the
        // slice direction in the screen plane.
        this.matrixStack.reset();
        this.matrixStack.rotate(rotationAngle, axis);
        Vector3 rotatedUp = this.matrixStack.transform(up);
        Vector3 sliceDir = Pools.VectorPool.obtain(Math.cos(sliceAngle), Math.sin(sliceAngle), 0.0d);
        Vector3 cross = rotatedUp.cross(sliceDir);
        double dot = rotatedUp.dot(sliceDir);
        boolean flipped = false;
        if (dot < 0.0d) {
            flipped = true;
        }
        double crossLength = cross.length();
        // nearly parallel: keep the current rotation
        if (crossLength < 0.001d) {
            Matrix4.toArray(this.matrixStack.current(), matrix);
            Pools.VectorPool.free(rotatedUp);
            Pools.VectorPool.free(cross);
            Pools.VectorPool.free(sliceDir);
        } else {
            // A negative dot means the up vector points away from the cut, so the axis is reversed
            // and fruit.flipped records this.
            if (flipped) {
                Vector3.scale(cross, -1.0d);
            }
            Vector3 turnAxis = cross.normalized();
            // Appends a turn of asin(crossLength) about the normalized cross axis to the fruit's
            // rotation.
            this.matrixStack.rotate((double) ((float) Math.asin(crossLength)), turnAxis);
            Matrix4.toArray(this.matrixStack.current(), matrix);
            // Both branches free every vector obtained from the pool.
            Pools.VectorPool.free(sliceDir);
            Pools.VectorPool.free(turnAxis);
            Pools.VectorPool.free(rotatedUp);
            Pools.VectorPool.free(cross);
        }
        // Keeps a float copy beside the double matrix.
        for (int i = 0; i < fruit.rotationMatrix.length; i++) {
            fruit.rotationMatrixF[i] = (float) fruit.rotationMatrix[i];
        }
        fruit.flipped = flipped;
        fruit.split = true;
        this.listener.onHit(fruit, whipSegment);
        game.sounds.play(fruit.info.sliceSound);
    }

    /**
     * Ignored while disabled. The timestamp is what update compares against
     * GameConfig.segmentLifetime.
     */
    public final void addSegment(float posX, float posY, float radius, float endX, float endY, float startRadius, float angle) {
        if (!this.disabled) {
            synchronized (this.liveSegments) {
                WhipSegment whipSegment = (WhipSegment) this.segmentPool.obtain();
                whipSegment.posX = posX;
                whipSegment.posY = posY;
                whipSegment.endX = endX;
                whipSegment.endY = endY;
                whipSegment.startRadius = startRadius;
                whipSegment.radius = radius;
                whipSegment.angle = angle;
                whipSegment.active = true;
                whipSegment.timestamp = game.getStopwatch().now();
                // Appending here keeps liveSegments ordered oldest first.
                this.liveSegments.add(whipSegment);
            }
        }
    }

    public final void draw(RenderContext canvas) {
        int i = 1;
        int count = drainInto(this.drawBuffer);
        if (count != 0) {
            // Example: three segments of radius 4 give totalLength 22 and lengthScale 0.5 × 12 /
            // 22 ≈ 0.27, so the offsets are 1.09, 2.18 and 3.27.
            float totalLength = 10.0f;
            for (int j = 0; j < count; j++) {
                totalLength += this.drawBuffer[j].radius;
            }
            // Widths grow by radius / density at each point, and the tip width also includes the
            // base of 10.
            float widthScale = 1.0f / Viewport.density;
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
            // The tip is set length units past the newest segment, along (-sin, cos) of its angle.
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
        if (whipListener == null) {
            this.listener = TrailRecorder.EMPTY;
        } else {
            this.listener = whipListener;
        }
    }

    public final void update(Game game) {
        int count = drainInto(this.updateBuffer);
        long now = game.getStopwatch().now();
        int i = 0;
        int lastExpired = -1;
        // segments are ordered by age; mark the expired ones
        while (i < count) {
            WhipSegment segment = this.updateBuffer[i];
            // The scan stops at the first segment still within GameConfig.segmentLifetime, so
            // expired segments must form a prefix. addSegment appends, which keeps that order.
            if (now - segment.timestamp <= GameConfig.segmentLifetime) {
                break;
            }
            segment.active = false;
            lastExpired = i++;
        }
        // fillFruits fills targets and returns the count. Marking bounds dirty makes each fruit's
        // bounds get recomputed lazily, only when the second test below needs them.
        int targetCount = this.world.fillFruits(this.targets);
        Fruit[] targets = this.targets;
        for (int t = 0; t < targetCount; t++) {
            targets[t].bounds.dirty = true;
        }
        if (!this.paused) {
            // Shifts the unexpired segments to the front of the buffer. For example, count 7 with
            // lastExpired 2 moves entries 3 to 6 into 0 to 3, leaving remaining 4. When paused,
            // the shift and all testing are skipped, but the expired segments stay marked
            // inactive.
            System.arraycopy(this.updateBuffer, lastExpired + 1, this.updateBuffer, 0, count - lastExpired - 1);
            int remaining = count - lastExpired - 1;
            if (remaining != 0) {
                // only the newest five segments are tested
                int stop = remaining - 5;
                // stop is exclusive: remaining 8 gives stop 3, so s runs 7, 6, 5 and 4. With fewer
                // than five live segments, every one is visited.
                if (stop < -1) {
                    stop = -1;
                }
                int body = 0;
                for (int s = remaining - 1; s > stop; s--) {
                    WhipSegment segment = this.updateBuffer[s];
                    Box shape = this.segmentBodies[body];
                    // The box's local vertices are reset, then moved once into world space by the
                    // segment's rotation and position.
                    segment.shape = null;
                    shape.setSize(this.length, segment.radius);
                    shape.resetVertices();
                    this.worldTransform.setIdentity();
                    this.worldTransform.setRotation(segment.angle);
                    this.worldTransform.setTranslation(segment.posX, segment.posY);
                    Point[] vertices = shape.getVertices();
                    for (int v = 0; v < vertices.length; v++) {
                        this.worldTransform.apply(vertices[v]);
                    }
                    this.worldTransform.apply(shape.getCenter());
                    // worldTransform must be left as identity, because later overlap calls pass it
                    // and the boxes are already in world coordinates.
                    this.worldTransform.setIdentity();
                    shape.computeBounds();
                    segment.shape = shape;
                    body++;
                }
                // The loop conditions recheck paused, so once it turns true no further fruit or
                // segment is tested.
                for (int t = 0; t < targetCount && !this.paused; t++) {
                    Fruit fruit = this.targets[t];
                    // Only active, unsliced, on-screen fruit that the listener accepts is tested.
                    if (!this.listener.shouldSkip(fruit) && fruit.active && !fruit.sliced && fruit.onScreen) {
                        for (int s = remaining - 1; s > stop && !this.paused; s--) {
                            WhipSegment segment = this.updateBuffer[s];
                            if (fruit.info.sliceable) {
                                Box shape = segment.shape;
                                float fruitX = fruit.getX();
                                float fruitY = fruit.getY();
                                float hitRadius = fruit.info.hitRadius;
                                boolean hit;
                                // Cheap reject first: the box bounds against the square around the
                                // fruit's hit circle. Only an overlap reaches the exact
                                // circle-versus-box test.
                                if (shape.minX >= fruitX + hitRadius || shape.maxX <= fruitX - hitRadius
                                        || shape.maxY <= fruitY - hitRadius || shape.minY >= fruitY + hitRadius) {
                                    hit = false;
                                } else {
                                    this.probe.setPosition(fruit.getX(), fruit.getY());
                                    this.probe.setRadius(hitRadius);
                                    // The probe already sits at the fruit's world position, so it
                                    // also gets an identity transform.
                                    this.scratchTransform.setIdentity();
                                    hit = this.collider.overlaps(this.probe, this.scratchTransform, shape, this.worldTransform);
                                }
                                // The first segment that hits, checked newest first, slices the
                                // fruit, and the break stops further tests on it.
                                if (hit) {
                                    attachSegment(fruit, segment);
                                    break;
                                }
                            }
                            // Second test, also reached by non-sliceable fruit and after a miss
                            // above: fruit.bounds against the box, then fruit.collides for the
                            // exact check.
                            if (fruit.bounds.dirty) {
                                fruit.updateBounds(this.matrixStack, this.scratchA, this.scratchB);
                            }
                            Bounds bounds = fruit.bounds;
                            Box shape = segment.shape;
                            if (shape.minX < bounds.maxX && bounds.minX < shape.maxX && shape.maxY > bounds.minY && bounds.maxY > shape.minY
                                    && fruit.collides(this.collider, this.targetTransform, segment, this.worldTransform)) {
                                attachSegment(fruit, segment);
                                break;
                            }
                        }
                    }
                }
            } else {
                // No live segment is left, so one of soundIds is chosen at random for the trail.
                int soundCount = soundIds.length;
                int index = this.random.nextInt(soundCount);
                this.trail.setSound(soundIds[index]);
            }
        }
        // Runs even when paused, so expired segments still leave the list and go through recycle().
        synchronized (this.liveSegments) {
            // Removal works on the live list, so segments added since the snapshot are still
            // active and are kept.
            Iterator it = this.liveSegments.iterator();
            while (it.hasNext()) {
                WhipSegment whipSegment = (WhipSegment) it.next();
                if (!whipSegment.active) {
                    it.remove();
                    whipSegment.recycle();
                }
            }
        }
        // Called on every update, paused or not.
        this.listener.onUpdate(game);
    }

    /**
     * Deactivates and recycles every live segment at once, without waiting for expiry.
     */
    public final void clear() {
        synchronized (this.liveSegments) {
            Iterator it = this.liveSegments.iterator();
            while (it.hasNext()) {
                WhipSegment whipSegment = (WhipSegment) it.next();
                whipSegment.active = false;
                it.remove();
                whipSegment.recycle();
            }
        }
    }
}
