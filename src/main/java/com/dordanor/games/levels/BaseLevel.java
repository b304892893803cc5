package com.dordanor.games.levels;

import android.view.MotionEvent;

import com.dordanor.game.Screen;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.games.Game;
import com.dordanor.games.effects.Backdrop;
import com.dordanor.games.effects.EffectManager;
import com.dordanor.games.effects.FruitListener;
import com.dordanor.games.effects.FruitManager;
import com.dordanor.games.effects.ParticleSpawner;
import com.dordanor.games.effects.SpriteSlider;
import com.dordanor.games.effects.Whip;
import com.dordanor.games.effects.WhipListener;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.entity.Fruit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Abstract base class for all level types. Handles the common state machine,
 * sprite scaling and rotation, touch input, and rendering.
 * Subclasses define their own sprite layout.
 *
 * <pre>
 * Phases:
 * 0 = sprites grow in until all are at full size
 * 1 = waiting for the whip to hit a fruit; a tap aims the slider
 * 2 = fruits launched, waiting for them to leave
 * -1 = done, the chosen sprite's id has been passed on
 * </pre>
 */
public abstract class BaseLevel extends Screen implements FruitListener, WhipListener {

    /**
     * Set by each subclass constructor; draw, update, shouldSkip and resetItems use it without a
     * null check. Every visible sprite must hold a fruit once reset has run.
     */
    protected Sprite sprites[] = null;

    /** Current phase */
    protected int phase = 0;
    /** Id of the sprite whose fruit was hit */
    protected int pendingId = -1;
    /** Index of the sprite the slider aims at when a tap hits no sprite */
    protected int defaultIndex = -1;

    // Services
    protected Backdrop background = null;
    protected ParticleSpawner overlay = null;
    protected FruitManager pool = null;
    protected EffectManager effects = null;
    protected Whip ui = null;
    protected SpriteSlider scroller = null;

    // Visual tuning — subclasses can override defaults
    /** Scale when shrunk */
    public float minScale = 0.3f;
    /** Scale when fully grown */
    public float maxScale = 1.0f;
    /** Speed of the grow/shrink animation */
    public float growSpeed = 0.07f;

    /** Last touched screen X/Y */
    protected float touchX = 0;
    protected float touchY = 0;
    /** Whether a new touch is waiting to be processed */
    protected boolean touchPending = false;

    public BaseLevel(Game gameContext, int levelId) {
        super(gameContext, levelId);
        background = gameContext.backdrop;
        overlay = gameContext.particles;
        pool = gameContext.fruits;
        effects = gameContext.effects;
        ui = gameContext.whip;
        scroller = gameContext.slider;
        phase = 0;

        // Visual tuning
        minScale = 0.2f;
        maxScale = 1.0f;
        growSpeed = 0.13f;
    }

    /**
     * Creates a sprite starting at minScale.
     */
    protected final Sprite createSprite(int regionId, int x, int y) {
        Sprite spr = new Sprite(regionId, game.atlas, x, y);
        spr.scale = minScale;
        return spr;
    }

    /**
     * Game loop uses this when user touches the screen.
     * Sets a flag — actual hit testing happens in update().
     */
    @Override
    public final void onTouch(float x, float y, int action) {
        // Stored for every action, so update tests the latest reported point, which can come from
        // an action after the down.
        touchX = x;
        touchY = y;
        // Only a down queues a tap. The flag stays set until update runs in phase 1, so a tap
        // during phase 0 is handled as soon as phase 1 begins.
        if (action == MotionEvent.ACTION_DOWN) {
            touchPending = true;
        }
    }

    @Override
    public final void onPointerMove(int pointerId, float x, float y) {
    }

    /**
     * Sets up a sprite with a fruit placed at the sprite's position and scale.
     * Subclasses call this for each sprite they add.
     */
    protected final void attachItem(Sprite spr, int type) {
        // Take a fruit of the given type from the pool
        Fruit p = pool.spawnFruit(type);
        p.setVelocityX(0.0f);
        p.setVelocityY(0.0f);
        p.angle = 0.0f;
        p.ownerId = spr.id;// links the fruit to this sprite
        spr.fruit = p;
        p.setX(spr.x);
        p.setY(spr.y);
        // Copied once here. resetItems later lowers spr.scale, and the fruit only follows it again
        // while the sprite is growing (state 0 in update).
        p.scale = spr.scale;
    }

    @Override
    public void draw(RenderContext canvas) {
        // Draw visible sprites that haven't shrunk away (state 2)
        GL10 g = canvas.gl;
        int length = sprites.length;
        for (int i = 0; i < length; i++) {
            Sprite spr = sprites[i];
            if (spr.state != 2) {
                if (spr.visible) {
                    g.glPushMatrix();
                    g.glTranslatef(spr.x, spr.y, 0);
                    float s = (spr.scale * spr.scaleFactor);
                    if (s != 1f)
                        g.glScalef(s, s, s);
                    if (spr.rotation != 0f) {
                        g.glRotatef(spr.rotation, 0f, 0f, 1f);
                    }
                    spr.graphic.draw(canvas);
                    g.glPopMatrix();
                }
            }
        }

        overlay.draw(canvas);// particles below fruits
        pool.drawFruits(canvas);

        // Second pass over the sprites, drawn above the fruits
        length = sprites.length;
        for (int i = 0; i < length; i++) {
            Sprite spr = sprites[i];
            if (spr.state != 2) {
                spr.draw(canvas);
            }
        }

        effects.drawEffects(canvas);
        ui.draw(canvas);
        scroller.draw(canvas);
    }

    /**
     * Called when the whip hits a fruit. Launches the fruits and moves to phase 2.
     */
    @Override
    public void onHit(Fruit p, WhipSegment seg) {
        if (phase == 1) {
            // Drag, particles and trail are applied before the owner lookup, so a fruit with no
            // matching sprite still gets them.
            p.drag = 1.5f;
            overlay.spawn(p, seg);
            effects.spawnTrail(p, seg);
            int pairId = p.ownerId;
            int count = sprites.length;
            int matchIndex = -1;
            for (int i = 0; i < count; i++) {
                // The fruit's owner id is the same as the sprite's id
                if (sprites[i].id == pairId) {
                    matchIndex = i;
                    break;
                }
            }
            // Returning here keeps phase 1, so the whip can still hit another fruit.
            if (matchIndex == -1) {
                // Not found - ignore
                return;
            }
            this.scroller.stop();

            pendingId = pairId;
            // The whip stays paused through phase 2. Reset keeps it paused, and only the switch to
            // phase 1 in update unpauses it.
            ui.paused = true;

            // Launch the fruit of every visible sprite
            int length = sprites.length;
            for (int i = 0; i < length; i++) {
                Sprite spr = sprites[i];
                if (spr.visible) {
                    spr.fruit.launch(spr.launchX, spr.launchY, spr.launchSpin);
                    spr.breakApart();
                }
            }
            phase = 2;
        }
    }

    /**
     * Returns true if the fruit belongs to a disabled sprite.
     */
    @Override
    public final boolean shouldSkip(Fruit p) {
        boolean exists = false;
        int length = sprites.length;
        for (int i = 0; i < length; i++) {
            Sprite spr = sprites[i];
            if (spr.disabled && spr.fruit == p) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    @Override
    public void fruitLeft(Fruit p) {
        if (phase == 2) {
            // Only finish level when ALL fruits have left the screen.
            int stillFlying = 0;
            int           length   = sprites.length;
            int           i        = 0;
            while (i < length) {
                // Hidden sprites are left out since their fruit may be null.
                if (sprites[i].visible && sprites[i].fruit.active) {
                    ++stillFlying;
                }
                ++i;
            }
            if (stillFlying == 0) {
                game.handleEvent(pendingId);
                phase = -1;
            }
        }
    }

    @Override
    public void update(Game timer) {
        final int           spriteCount   = sprites.length;

        // ====================================================================
        // Step 1: Process any pending touch
        // Aims the slider at the tapped sprite, or at the default one
        // when no enabled sprite is within reach, and launches it.
        // ====================================================================
        if (touchPending && phase == 1) {
            int srcIndex = defaultIndex;
            int count = sprites.length;
            for (int i = 0; i < count; i++) {
                Sprite spr = sprites[i];
                if (!spr.disabled) {
                    final float dx      = Math.abs(touchX - spr.x);
                    final float dy      = Math.abs(touchY - spr.y);
                    // The hit area is a square reaching 70 each way from the sprite centre, not a
                    // circle. The first enabled sprite in array order wins.
                    final float radius  = (70f);
                    if (dx < radius && dy < radius) {
                        srcIndex = i;
                        break;
                    }
                }
            }
            touchPending = false;
            scroller.setTarget(sprites[srcIndex].x, sprites[srcIndex].y);
            scroller.launch();
        }

        final float dt = timer.getDelta();

        // ====================================================================
        // Step 2: Update each visible sprite's animation
        // States: 0 → growing until maxScale, then 3
        //         1 → shrinking until minScale, then 2
        //         2, 3 → scale stays as it is
        // ====================================================================
        for (int i = 0; i < spriteCount; i++) {
            Sprite spr = sprites[i];
            if (spr.visible) {
                    switch (spr.state) {
                        default :
					break;
					case 0:
						spr.scale += (dt * growSpeed);
						if (spr.scale >= maxScale)
						{
							spr.state = 3;
							spr.scale = maxScale;
						}
						spr.fruit.scale = spr.scale;
					break;
					case 1:
						spr.scale -= (dt * growSpeed);
						if (spr.scale <= minScale)
						{
							spr.state = 2;
							spr.scale = minScale;
						}
                        break;
                        case 2:
                        break;
                    }

	//Rotation: each sprite turns by its own speed, wrapped to ±360
    spr.rotation += (spr.spin * dt);
    // Only one 360 correction is made per frame, so the ±360 range holds only while spin * dt
    // stays under 360.
    if (spr.rotation > 360f)
    spr.rotation -= 360f;
    if (spr.rotation < -360f)
    spr.rotation += 360f;
    }
        }
        overlay.update(timer);
        pool.updateFruits(timer);
        effects.updateEffects(timer);
        ui.update(timer);
        // Phase 0 ends once every visible sprite has reached state 3. Hidden sprites never block
        // it, and with none visible phase 1 starts at once.
        switch (phase) {
            case 0 :
                int len  = sprites.length;
                int     i    =       0;
                labelBlock : {
                while (true) {
                    if (i >= len) {
                        // Leaves the labeled block and falls through to the switch to phase 1. The
                        // plain break below instead stays in phase 0.
                        break labelBlock;
                    }
                    if (sprites[i].visible && sprites[i].state != 3) {
                        break;
                    }
                    ++i;
                }
                scroller.update(timer);
                return;
            }
            phase = 1;
            scroller.launch();
            ui.paused = false;
            break;
        }
        scroller.update(timer);
    }

    @Override
    public void onUpdate(Game game) {
    }

    /** Re-registers this as both pool listener and ui listener */
    @Override
    public final void onShow() {
        super.onShow();
        // The pool and whip come from the game context and are shared by every level, so the
        // listeners must be set again on each onShow.
        pool.setListener(this);
        ui.setListener(this);
    }

    /** Full reset when entering level. Subclasses override and add their sprites. */
    @Override
    public void reset() {
        scroller.resume();
        ui.paused = true;
        ui.disabled = false;
        pool.setListener(this);
        ui.setListener(this);
        overlay.recycleAll();
        effects.recycleAll();
        int start;
        int count;
        int index;
        // Old fruits are deactivated and detached here. Subclasses must call attachItem after
        // this, not before, or their new fruits would be cleared.
        if (sprites != null) {
            start = 0;
            count = sprites.length;
            index = start;

            while (index < count) {
                Sprite item = sprites[index];
                Fruit fruit = item.fruit;

                if (fruit != null) {
                    fruit.active = false;
                }

                item.fruit = null;
                ++index;
            }
        }
    }

    /** Cleanup when leaving level */
    @Override
    public final void release() {
        int count;
        int index;
        if (sprites != null) {
            count = sprites.length;
            index = 0;

            while (index < count) {
                Sprite item   = sprites[index];
                Fruit fruit = item.fruit;

                if (fruit != null) {
                    fruit.active = false;
                }

                item.fruit = null;
                ++index;
            }
        }
        pool.removeInactive();
        ui.paused = false;
        ui.disabled = false;
    }

    /** Puts every sprite back to minScale and the growing state. */
    public final void resetItems() {
        int length = sprites.length;
        for (int i = 0; i < length; i++) {
            Sprite spr = sprites[i];
            spr.scale = minScale;
            spr.state = 0;
        }
    }
}
