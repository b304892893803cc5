/*
 * Keeps the live fruits in one list, filled from four pools chosen by fruit type, and moves, draws
 * and retires them each frame. spawnFruit gives a fruit a random unit spin axis; spawnFromRecord
 * restores position, motion and axis from a replay record. updateFruits works on a snapshot. It
 * updates each active fruit, deactivates one that is past the edges and still moving away, reports
 * it to the listener, and finally recycles every inactive fruit. The listener starts null, so
 * setListener must run before any fruit can leave.
 */
package com.dordanor.games.effects;

import com.dordanor.game.math.Transform;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.scene.Layer;
import com.dordanor.game.sprite.composite.MeshSprite;
import com.dordanor.game.util.ObjectList;
import com.dordanor.game.Viewport;
import com.dordanor.games.FruitActivity;
import com.dordanor.games.GameData;
import com.dordanor.games.Game;
import com.dordanor.games.data.FruitCatalog;
import com.dordanor.games.entity.Fruit;
import com.dordanor.games.replay.FruitRecord;

import java.util.Iterator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import lib.util.pool.object.base.ObjectPool;

public final class FruitManager extends Layer {

	/**
	 * Live fruits; its monitor also guards every pool obtain and every iterator sweep.
	 */
	private ObjectList    fruits                  = null;
	public ObjectPool  fruitPool               = new FruitPool(this);
	public ObjectPool  chunkPool               = new ChunkPool(this);
	public ObjectPool  sparkPool               = new SparkPool(this);
	/**
	 * Created in the constructor after gravity.build(), since BlobPool hands gravity to each blob
	 * it creates.
	 */
	public ObjectPool  blobPool                = null;
	
	private Fruit[]         updateBuffer            = null;
	private Fruit[]         drawBuffer              = null;
	/**
	 * Half the screen plus margin, set in the constructor: a 480-wide screen gives 240 + 80 = 320.
	 * Fruit centers past these limits count as off screen.
	 */
	private float           maxX                    = 0;
	private float           maxY                    = 0;
	private float           halfWidth               = 0;
	private float           halfHeight              = 0;
	/**
	 * Fruits still active after the last updateFruits, whether on screen or not.
	 */
	private int             visibleCount            = 0;
	private float           margin                  = 80;

	private Random          random                  = new Random();
	private FruitListener       listener                = null;
	MeshSprite  gravity                 = new MeshSprite(game.atlas, GameData.plane);
	private Transform    scale            = null;

	public FruitManager(Game screen) {
		super(screen);

		// Build gravity plane
		gravity.build();
		gravity.scale = 0.17f;

		// Create the pools
		blobPool = new BlobPool(this);
		
		// Build lists
		fruits = new ObjectList(32);
		updateBuffer = new Fruit[32];
		drawBuffer = new Fruit[32];

		// Build limits
		maxX = Viewport.width / 2 + margin;
		maxY = Viewport.height / 2 + margin;

		halfWidth = Viewport.width / 2;
		halfHeight = Viewport.height / 2;

		// Build scale
		scale = new Transform();

	}

	/**
	 * Copies the live list under the lock without clearing later slots; callers read only the
	 * returned count.
	 */
	public final int fillFruits(Fruit[] buffer) {
		int size = 0;
		synchronized (fruits) {
			size = fruits.size();
			fruits.copyTo(buffer);

		}

		return size;

	}

	public final Fruit spawnFruit(int type) {
		Fruit fruit = null;
		synchronized (fruits) {
			// Type 10 takes a blob, 5 a spark, 4 or 7 a chunk, any other a plain fruit.
			switch (type) {
			case 10:
				fruit = (Fruit) blobPool.obtain();
				break;
				
			case 5:
				fruit = (Fruit) sparkPool.obtain();
				break;
				
			case 4:
			case 7:
				fruit = (Fruit) chunkPool.obtain();
				break;
				
			default:
				fruit = (Fruit) fruitPool.obtain();
				break;
				
			}

		}

		// Set up outside the lock and added to the list only at the end, so snapshots never see a
		// half-built fruit.
		fruit.type = type;
		fruit.info = FruitCatalog.instance.get(type);

		// Give it a random vector
		double   x      = 0.1 + 0.9 * random.nextDouble();
		double   y      = 0.1 + 0.9 * random.nextDouble();
		// Dividing by magnitude gives a unit axis: (0.5, 0.5, 0.5) has magnitude about 0.866,
		// giving about 0.577 per component.
		double   z      = 0.1 + 0.9 * random.nextDouble();

		// side picks the one component negated below: remainder 0 flips x, 1 flips y, 2 flips z,
		// so side 8 gives 8 % 3 = 2 and flips z.
		int      side   = random.nextInt();
		if (side < 0) {
			side = -side;
		}

		// Length of the vector
		double   magnitude = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) +
                                    Math.pow(z, 2));

		fruit.spinSpeed = 7;

		// Randomize the rotation
		fruit.angle = 90 * random.nextFloat();

		// Normalize
		fruit.axis.set(x / magnitude, y / magnitude, z / magnitude);

		// Randomize the direction
		switch (side % 3) {
		case 0:
			fruit.axis.x = -fruit.axis.x;
			break;

		case 1:
			fruit.axis.y = -fruit.axis.y;
			break;

		case 2:
			fruit.axis.z = -fruit.axis.z;
			break;

		}

		fruit.randomized = true;   

		synchronized (fruits) {
			fruits.add(fruit);

		}

		return fruit;

	}

	public final Fruit spawnFromRecord(FruitRecord record) {
		Fruit fruit = null;
		
		synchronized (fruits) {
			// The blob flag overrides the type, so a type-10 record without it comes from
			// fruitPool.
			if (record.blob) {
				fruit = (Fruit) blobPool.obtain();

				
			} else {
				switch (record.type) {
				case 5:
					fruit = (Fruit) sparkPool.obtain();
					break;
					
				case 4:
				case 7:
					fruit = (Fruit) chunkPool.obtain();
					break;
					
				default:
					fruit = (Fruit) fruitPool.obtain();
					break;
					
				}

			}

		}

		fruit.type = record.type;
		fruit.setX(record.x);
		fruit.setY(record.y);
		fruit.setMotion(record.velocityX, record.velocityY, record.velocityZ);

		fruit.info = FruitCatalog.instance.get(record.type);
		if (record.blob) {
			fruit.comboId = FruitActivity.nextComboId();
			
		}

		fruit.spinSpeed = 12;
		
		// Randomize the rotation
		fruit.angle = 90 * random.nextFloat();
		// The stored axis is used as it is, while the starting angle above is random rather than
		// recorded.
		fruit.axis.set(record.axis[0], record.axis[1], record.axis[2]);
		
		synchronized (fruits) {
			fruits.add(fruit);
		}

		return fruit;

	}

	/**
	 * Deactivates and recycles every live fruit without calling the listener.
	 */
	public final void removeAll() {
		synchronized (fruits) {
			for (Iterator i = fruits.iterator(); i.hasNext();) {
				Fruit fruit = (Fruit) i.next();

				fruit.active = false;
				i.remove();

				fruit.recycle();

			}

		}

	}

	/**
	 * Called at the end of updateFruits, after the listener has seen each fruit that left.
	 */
	public final void removeInactive() {
		synchronized (fruits) {
			for (Iterator i = fruits.iterator(); i.hasNext();) {
				Fruit fruit = (Fruit) i.next();

				if (!fruit.active) {
					i.remove();
					fruit.recycle();

				}

			}

		}

	}

	public final int getVisibleCount() {
		return visibleCount;

	}

	public final void drawFruits(RenderContext frame) {
		int size = fillFruits(drawBuffer);

		// Setup settings
		GL10 gl = frame.gl;

		// Depth test with GL_LESS, plus an alpha test dropping fragments with alpha at or below
		// 0.1. Both are switched off after the loop so later layers draw without them.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LESS);

		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);

		Fruit fruit = null;
		for (int i = 0; i < size; i++) {
			fruit = drawBuffer[i];

			if (fruit.active) {
				// Move it forward
				frame.gl.glPushMatrix();
				// The z offset sits inside each fruit's own push/pop, so it never accumulates
				// across fruits.
				frame.gl.glTranslatef(0, 0, 100);
				fruit.draw(frame, scale);
				frame.gl.glPopMatrix();

			}

		}

		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_DEPTH_TEST);

	}

	/**
	 * A null listener becomes TrailRecorder.EMPTY, whose fruitLeft does nothing, so updateFruits
	 * needs no null check.
	 */
	public final void setListener(FruitListener stub) {
		if (stub == null) {
			listener = TrailRecorder.EMPTY;
		} else {
			listener = stub;
		}
		
	}

	public final void updateFruits(Game screen) {
		int size = fillFruits(updateBuffer);
		int visibleCount = 0;

		Fruit fruit = null;
		float center_x = 0;
		float center_y = 0;
		boolean front = true;
		boolean behind = true;
		boolean frontOut = false;
		boolean backOut = false;
		float velocity_x = 0;
		float velocity_y = 0;
		float next_x = 0;
		float next_y = 0;
		float back_x = 0;
		float back_y = 0;

		for (int i = 0; i < size; i++) {
			fruit = updateBuffer[i];
			// The second check below means a fruit deactivated during its update skips the edge
			// tests but is still reported.
			if (fruit.active) {
				// Update movement
				fruit.update(screen.getDelta());

				// Check if the fruit is still active
				if (fruit.active) {

					// A split fruit is two halves at center plus and minus the split offset, each
					// hidden on its own when past the limits.
					if (fruit.split) {
						// Check both halves against the edges
						center_x = fruit.getX();
						center_y = fruit.getY();

						velocity_x = fruit.splitX;
						velocity_y = fruit.splitY;

						// Check if the front half went beyond the horizontal edges
						next_x = center_x + velocity_x;
						next_y = center_y + velocity_y;
						back_x = center_x - velocity_x;
						back_y = center_y - velocity_y;

						front = true;
						behind = true;
						frontOut = false;
						backOut = false;

						// With maxX 320, center x 300 and splitX 30 put the front half at 330. It
						// is hidden, and counts as out only if velocity x plus splitSpeedX is
						// positive.
						if (next_x > maxX) {
							front = false;
							if (fruit.getVelocityX() + fruit.splitSpeedX > 0) {
								frontOut = true;
							}

						} else if (next_x < -maxX) {
							front = false;
							if (fruit.getVelocityX() + fruit.splitSpeedX < 0) {
								frontOut = true;
							}

						}

						// Check if the front half went beyond the vertical edges
						if (front) {
							// A half above the top limit is hidden but never counted as out, so it
							// alone cannot end the fruit.
							if (next_y > maxY) {
								front = false;

							} else if (next_y < -maxY) {
								front = false;
								if (fruit.getVelocityY() + fruit.splitSpeedY < 0) {
									frontOut = true;
								}

							}

						}

						fruit.frontVisible = front;

						// Check the back half
						if (back_x > maxX) {
							behind = false;
							if (fruit.getVelocityX() - fruit.splitSpeedX > 0) {
								backOut = true;
							}

						} else if (back_x < -maxX) {
							behind = false;
							if (fruit.getVelocityX() - fruit.splitSpeedX < 0) {
								backOut = true;
							}

						}

						// Check if the back half went beyond the vertical edges
						if (behind) {
							if (back_y > maxY) {
								behind = false;

							} else if (back_y < -maxY) {
								behind = false;
								if (!backOut && 
										fruit.getVelocityY() - fruit.splitSpeedY < 0) {
									backOut = true;
									behind = false;

								}

							}

						}

						fruit.backVisible = behind;

						// The fruit ends only when both halves are out and moving away.
						if (frontOut && backOut) {
							fruit.active = false;
							
						}

					} else {
						// Check edges
						if (!fruit.bounds.empty && fruit.bounds.maxY < -halfHeight) {
							if (fruit.getVelocityY() < 0) {
								fruit.active = false;
								fruit.onScreen = false;

							}

						} else if (!fruit.bounds.empty && fruit.bounds.minX > halfWidth) {
							if (fruit.getVelocityX() > 0) {
								fruit.active = false;
								fruit.onScreen = false;

							}

						} else if (!fruit.bounds.empty && fruit.bounds.maxX < -halfWidth) {
							if (fruit.getVelocityX() < 0) {
								fruit.active = false;
								fruit.onScreen = false;

							}

						} else {
							// When no bounds test matched, the center is tested against the wider
							// margin limits.
							float x = fruit.getX();
							if (x > maxX) {
								fruit.onScreen = false;

								if (fruit.getVelocityX() > 0) {
									fruit.active = false;
								}

							} else if (x < -maxX) {
								fruit.onScreen = false;

								if (fruit.getVelocityX() < 0) {
									fruit.active = false;

								}

							} else {
								float y = fruit.getY();
								if (y < -maxY) {
									fruit.onScreen = false;

									if (fruit.getVelocityY() < 0) {
										fruit.active = false;

									}

								} else if (y > maxY) {
									fruit.onScreen = false;

								} else {
									fruit.onScreen = true;

								}

							}

						}

					}

				}

				// Reported once, in the call where it becomes inactive, since removeInactive then
				// drops it from the list.
				if (!fruit.active) {
					// Fruit left the edges
					listener.fruitLeft(fruit);

				} else {
					// The fruit is still active
					visibleCount++;

				}

			}

		}

		removeInactive();
		this.visibleCount = visibleCount;

	}

	/**
	 * Calls releaseComboId once for every live fruit, then zeroes its comboId.
	 */
	public final void clearCombos() {
		synchronized (fruits) {
			for (Iterator i = fruits.iterator(); i.hasNext();) {
				Fruit fruit = (Fruit) i.next();

				// Release the combo and reset
				FruitActivity.releaseComboId();
				fruit.comboId = 0;

			}

		}

	}

}
