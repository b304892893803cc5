/*
 * Reuses particles that burst from a sliced fruit. spawn takes a particle from the free pool, or
 * builds one, and places it at the fruit with a random texture, scale, speed and heading. update
 * and draw each work on a snapshot copied out under the activePool lock. draw hides particles that
 * report finished, and the next update moves hidden ones to the free pool. The activePool monitor
 * guards both pools.
 */
package com.dordanor.games.effects;

import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.scene.Layer;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.util.ObjectList;
import com.dordanor.games.Game;
import com.dordanor.games.entity.Fruit;
import com.dordanor.games.entities.Particle;
import com.dordanor.games.util.Units;

import java.util.Iterator;
import java.util.Random;

public final class ParticleSpawner extends Layer {
    /**
     * Passed to both ObjectList constructors and used as the length of both snapshot arrays.
     */
    private static final int MAX_PARTS = 128;
    private ObjectList activePool = null;
    private ObjectList freePool = null;
    private Particle[] updateBatch = null;
    private Particle[] drawBatch = null;
    private Random random = null;

    public ParticleSpawner(Game game) {
        super(game);
        this.activePool = new ObjectList(MAX_PARTS);
        this.freePool = new ObjectList(MAX_PARTS);
        this.updateBatch = new Particle[MAX_PARTS];
        this.drawBatch = new Particle[MAX_PARTS];
        this.random = new Random();
    }

    /**
     * Copies the active particles into dst under the lock and returns how many it copied. Slots
     * after that count are set to null, which drops references left by an earlier, larger
     * snapshot. When the list is empty, dst is left untouched and 0 is returned.
     */
    private int drainInto(Particle[] dst) {
        int i;
        synchronized (this.activePool) {
            i = this.activePool.size();
            if (i > 0) {
                this.activePool.copyTo(dst);
                for (int i2 = i; i2 < dst.length; i2++) {
                    dst[i2] = null;
                }
            }
        }
        return i;
    }

    /**
     * Hides every active particle and moves it to the free pool, emptying the active list in one
     * pass.
     */
    public final void recycleAll() {
        synchronized (this.activePool) {
            Iterator it = this.activePool.iterator();
            while (it.hasNext()) {
                Particle p = (Particle) it.next();
                it.remove();
                p.visible = false;
                this.freePool.add(p);
            }
        }
    }

    /**
     * Works on its own snapshot, so the list lock is not held while drawing.
     */
    public final void draw(RenderContext canvas) {
        int i = 0;
        int drawCount = drainInto(this.drawBatch);
        Particle[] batch = this.drawBatch;
        while (i < drawCount) {
            Renderable particle = batch[i];
            if (particle.visible) {
                particle.draw(canvas);
                // A finished particle is drawn one last time and then hidden, and the next update
                // returns it to the free pool.
                if (particle.finished) {
                    particle.visible = false;
                }
            }
            i++;
        }
    }

    public final void spawn(Fruit fruit, WhipSegment whipSegment) {
        int typeIndex = this.random.nextInt(3);
        // Heading jitter in [-15, 15), added below to the stroke's startRadius.
        float offset = (30.0f * this.random.nextFloat()) - 15.0f;
        synchronized (this.activePool) {
            Particle p;
            // A freed particle is reused with its texture swapped; a new one is allocated only
            // when the free pool is empty.
            if (this.freePool.size() > 0) {
                p = (Particle) this.freePool.poll();
                p.setTexture(game.atlas.getRegion(fruit.info.particleTextures[typeIndex]));
            } else {
                p = new Particle(game.atlas.getRegion(fruit.info.particleTextures[typeIndex]));
            }
            // Multiplies the fruit-derived scale by a factor from 0.925 to 1.075; for example, a
            // random 0.5 gives exactly 1.0.
            p.scale = Units.toScale(fruit.diameter) * ((0.15f * this.random.nextFloat()) - 0.075f + 1.0f);
            // Every per-life field is reset, because a reused particle still holds its previous
            // state.
            p.frame = 0;
            p.finished = false;
            p.visible = true;
            p.alpha = 1.0f;
            p.fadeStep = -0.02f;
            // Speed ranges from 60 (random 0) to 180 (random 1).
            p.speed = 60.0f * (1.0f + (this.random.nextFloat() * 2.0f));
            p.rotation = whipSegment.startRadius + offset;
            p.setPosition(fruit.getX(), fruit.getY());
            this.activePool.add(p);
        }
    }

    public final void update(Game game) {
        int updateCount = drainInto(this.updateBatch);
        Particle[] batch = this.updateBatch;
        for (int i = 0; i < updateCount; i++) {
            Particle particle = batch[i];
            // Finished particles are no longer advanced; they stay in the list until draw hides
            // them.
            if (!particle.finished) {
                particle.update(game);
            }
        }
        // Hidden particles move to the free pool under the same lock that spawn and recycleAll
        // use, so the handoff between lists happens atomically with respect to them.
        synchronized (this.activePool) {
            Iterator it = this.activePool.iterator();
            while (it.hasNext()) {
                Particle p = (Particle) it.next();
                if (!p.visible) {
                    it.remove();
                    this.freePool.add(p);
                }
            }
        }
    }
}
