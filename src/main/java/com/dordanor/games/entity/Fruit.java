/*
 * Moves one pooled fruit on each update with explicit Euler steps under gravity, spins it about
 * axis, and once it is split drifts two halves apart from its centre. onObtain returns it to a
 * whole, still state on creation and on each reuse, and launch or setMotion starts the flight.
 * info must be set before update or draw, and update must run before updateBounds and collides,
 * which use the diameter it computes.
 */
package com.dordanor.games.entity;

import com.dordanor.game.collision.Circle;
import com.dordanor.game.collision.Collider;
import com.dordanor.game.math.MatrixStack;
import com.dordanor.game.math.Transform;
import com.dordanor.game.math.Vector3;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.data.FruitCatalog;
import com.dordanor.games.data.FruitType;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.entities.Bounds;

import javax.microedition.khronos.opengles.GL10;

import lib.util.pool.object.base.PoolItem;

/**
 * A fruit (or bomb): held still until thrown, then it flies under gravity and spins about axis by angle degrees; once cut
 * it is split and its two halves part at splitSpeedX/Y from its centre.
 */
public class Fruit extends PoolItem {

	/** The pull on a thrown fruit, in units a frame unit squared (negative: down). */
	public static final float GRAVITY = -0.8f;
	/** A fruit this far from the middle is out of play. */
	public static final float FAR = 10000;

	public int type;
	public FruitType info;
	public int value;
	public int comboId;
	public int ownerId;
	public boolean active;
	public boolean randomized;
	public boolean onScreen;
	public boolean sliced;
	public boolean split;
	public boolean flipped;
	public boolean frontVisible, backVisible;
	public float velocityY;
	public float gravity, drag, scale, diameter;
	/**
	 * angle, spinSpeed and axis survive onObtain, so whoever throws the fruit must set them.
	 */
	public float angle, spinSpeed;
	public final Vector3 axis = new Vector3();
	public float sliceTimer, sliceAngle;
	public final Vector3 sliceNormal = new Vector3();
	public final Vector3 leftHalf = new Vector3(), rightHalf = new Vector3();
	public float leftAngle, rightAngle, leftOffset, rightOffset;
	public float splitX, splitY, splitSpeedX, splitSpeedY, driftX, driftY;
	/**
	 * Applied in drawPart only once the fruit is split; onObtain resets both copies to identity.
	 */
	public final double[] rotationMatrix = new double[16];
	public final float[] rotationMatrixF = new float[16];
	public final Bounds bounds = new Bounds();
	private float x, y, z, velocityX, velocityZ;
	private final Circle circle = new Circle();

	public Fruit() {
		onObtain();
	}

	/** Starts a fresh flight: in play, whole, still, upright. */
	@Override
	public void onObtain() {
		active = true;
		onScreen = sliced = split = flipped = randomized = false;
		frontVisible = backVisible = true;
		x = y = z = velocityX = velocityY = velocityZ = 0;
		// No gravity until launch or setMotion, so a fresh fruit stays put.
		gravity = 0;
		drag = scale = 1;
		value = comboId = ownerId = 0;
		sliceTimer = splitX = splitY = splitSpeedX = splitSpeedY = leftOffset = rightOffset = leftAngle = rightAngle = 0;
		bounds.empty = true;
		for (int i = 0; i < 16; i++) {
			// i % 5 == 0 picks 0, 5, 10 and 15, the diagonal of a 4x4 matrix.
			rotationMatrix[i] = rotationMatrixF[i] = i % 5 == 0 ? 1 : 0;
		}
	}

	public boolean isBomb() {
		return type == FruitCatalog.BOMB;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getVelocityX() {
		return velocityX;
	}

	public float getVelocityY() {
		return velocityY;
	}

	public void setVelocityX(float v) {
		velocityX = v;
	}

	public void setVelocityY(float v) {
		velocityY = v;
	}

	/** Sets the fruit flying with this velocity, under gravity from now on. */
	public void setMotion(float vx, float vy, float vz) {
		// Unlike launch, this sets the depth speed and leaves spinSpeed as it was.
		gravity = GRAVITY;
		velocityX = vx;
		velocityY = vy;
		velocityZ = vz;
	}

	/** Throws the fruit: velocity (vx, vy), spin in degrees per frame unit, and gravity from now on. */
	public void launch(float vx, float vy, float spin) {
		// velocityZ is left as it is, which is zero after onObtain.
		gravity = GRAVITY;
		velocityX = vx;
		velocityY = vy;
		spinSpeed = spin;
	}

	/** One step of delta frame units. drag strengthens gravity. */
	public void update(float delta) {
		// Position moves with the old velocity, then gravity acts: vy 10, gravity -0.8, drag 1 and
		// delta 1 give y + 10 and vy 9.2.
		x += velocityX * delta;
		y += velocityY * delta;
		z += velocityZ * delta;
		velocityY += gravity * drag * delta;
		angle += spinSpeed * delta;
		diameter = 2 * info.hitRadius * scale;
		// splitX and splitY grow at the split speeds; leftAngle and rightAngle are rates added to
		// each half's turn offset.
		if (split) {
			splitX += splitSpeedX * delta;
			splitY += splitSpeedY * delta;
			leftOffset += leftAngle * delta;
			rightOffset += rightAngle * delta;
		}
		if (sliceTimer > 0) sliceTimer -= delta;
		if (Math.abs(x) > FAR || Math.abs(y) > FAR) active = false;
		bounds.dirty = true;
	}

	/** Bounds of the fruit's circle, from its centre and diameter. */
	public void updateBounds(MatrixStack stack, Vector3 min, Vector3 max) {
		// Uses the diameter from the last update; min and max are filled as outputs, at z 0.
		float r = diameter / 2;
		min.set(x - r, y - r, 0);
		max.set(x + r, y + r, 0);
		bounds.minX = (float) min.x;
		bounds.minY = (float) min.y;
		bounds.maxX = (float) max.x;
		bounds.maxY = (float) max.y;
		bounds.empty = false;
		bounds.dirty = false;
	}

	public boolean collides(Collider collider, Transform own, WhipSegment segment, Transform other) {
		// The whole circle is tested against the segment's shape, whether the fruit is split or
		// not.
		circle.setPosition(x, y);
		circle.setRadius(diameter / 2);
		return collider.overlaps(circle, own, segment.shape, other);
	}

	public void draw(RenderContext rc, Transform transform) {
		if (!split) {
			drawPart(rc, x, y, angle);
		} else {
			// The halves sit at opposite offsets from the centre, and each has its own visibility
			// flag.
			if (frontVisible) drawPart(rc, x + splitX, y + splitY, angle + leftOffset);
			if (backVisible) drawPart(rc, x - splitX, y - splitY, angle + rightOffset);
		}
	}

	protected void drawPart(RenderContext rc, float px, float py, float turn) {
		GL10 gl = rc.gl;
		// A square d wide centred on the part: a radius of 22 at scale 1 gives 44.
		float d = 2 * info.hitRadius * scale;
		gl.glPushMatrix();
		gl.glTranslatef(px, py, z);
		// Translate, then the split rotation, then the turn, so the image spins about its own
		// centre; push and pop keep the matrix unchanged for the next part.
		if (split) gl.glMultMatrixf(rotationMatrixF, 0);
		gl.glRotatef(turn, (float) axis.x, (float) axis.y, (float) axis.z);
		rc.drawImage(rc.atlas.getRegion(info.imageId), -d / 2, -d / 2, d, d, 1);
		gl.glPopMatrix();
	}
}
