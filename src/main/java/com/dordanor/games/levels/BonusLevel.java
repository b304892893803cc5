package com.dordanor.games.levels;

import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.Indicator;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.games.Game;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.entity.Fruit;

/**
 * Level with four sprites and a slot indicator. The fourth sprite is
 * left out when the selection is 79 or the level is locked.
 */
public final class BonusLevel extends BaseLevel {
    private boolean locked;
    private Indicator indicator = null;
    private Sprite hook = null;
    private Sprite rope = null;
    private Sprite bucket = null;
    private Sprite shield = null;
    private int slot = 0;
    private int bonus = 0;
    protected int selectedIndex = -1;
    protected boolean active = false;
    protected float offsetX = -70.0f;
    protected float offsetY = -100.0f;
    private volatile long timestamp;

    public BonusLevel(Game gameContext) {
        super(gameContext, 84);
        indicator = new Indicator(game.atlas);
        indicator.setValue(slot);
        indicator.setPosition(-110.0f, -25.0f);

        shield = createSprite(68, 115, 146);
        shield.scaleFactor = 1.2f;
        shield.setPosition(280.0f, offsetY);
        shield.setLaunchVelocity(0.0f, -25.0f, -8.0f);
        shield.setDrift(3.5f, 18.0f);
        shield.spin = 2.0f;

        hook = createSprite(65, 118, 128);
        hook.scaleFactor = 1.2f;
        hook.setPosition(-140.0f, offsetY);
        hook.setLaunchVelocity(0.0f, -30.0f, -20.0f);
        hook.setDrift(-3.0f, 20.0f);
        hook.spin = 2.0f;

        rope = createSprite(66, 116, 145);
        rope.setPosition(0.0f, offsetY);
        rope.setLaunchVelocity(0.0f, -36.0f, 0.0f);
        rope.setDrift(4.0f, 25.0f);
        rope.spin = -2.0f;

        bucket = createSprite(67, 115, 133);
        bucket.scaleFactor = 1.2f;
        bucket.setPosition(140.0f, offsetY);
        bucket.setLaunchVelocity(0.0f, -32.0f, 17.0f);
        bucket.setDrift(3.5f, 18.0f);
        bucket.spin = 2.0f;

        // Index 1 is rope, matching the slider target set in reset. shield stays last so hiding it
        // does not shift this index.
        defaultIndex = 1;

        this.sprites = new Sprite[]{hook, rope, bucket, shield};
    }

    public final void setTimestamp(long ms) {
        this.timestamp = ms;
    }

    @Override
    public final void draw(RenderContext canvas) {
        background.drawBackdrop(canvas);
        // The slot is pushed on every frame, so setSlot takes effect on the next draw.
        indicator.setValue(slot);
        indicator.draw(canvas, this.active, this.selectedIndex);
        super.draw(canvas);
    }

    /**
     * Runs the base handling, then passes event 10 on.
     */
    @Override
    public final void onHit(Fruit fruit, WhipSegment segment) {

        super.onHit(fruit, segment);

        // Sent on every call, including when the base ignored the hit because the phase was not 1
        // or no sprite owns the fruit.
        game.handleEvent(10);
    }

    /**
     * Sets the flag passed to the indicator when drawing.
     */
    public final void setActive(boolean active) {
        // Read at each draw, so a change shows on the next frame.
        this.active = active;
    }

    public final void setBonus(int bonusType) {
        this.bonus = bonusType;
    }

    /**
     * Same as the base version, but sprite 65 also passes the slot and selection on.
     */
    @Override
    public final void fruitLeft(Fruit p) {
        if (phase == 2) {
            // Only finish level when ALL fruits have left the screen.
            int           stillFlying =       0;
            int           length      = sprites.length;
            int           i           =    0;
            while (i < length) {
                if (sprites[i].visible && sprites[i].fruit.active) {
                    ++stillFlying;
                }
                ++i;
            }
            if (stillFlying == 0) {
                // Sprite 65 also hands over the slot and the selected index.
                if (pendingId == 65) {
                    game.handleEvent(pendingId, slot, selectedIndex);
                } else {
                    game.handleEvent(pendingId);
                }
                phase = -1;
            }
        }
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public final void reset() {
        super.reset();
        scroller.setTarget(rope.x, rope.y);

        // In this branch shield gets no fruit, and base reset left its fruit null. Hiding it keeps
        // draw, update, onHit and fruitLeft from reaching that null fruit, and disabling it
        // keeps taps from aiming at it.
        if (selectedIndex == 79 || locked) {
            attachItem(hook, 0);
            attachItem(rope, 5);
            attachItem(bucket, 3);
            shield.visible = false;
            shield.disabled = true;
        } else {
            attachItem(hook, 0);
            attachItem(rope, 5);
            attachItem(bucket, 3);
            attachItem(shield, 2);
            shield.visible = true;
            shield.disabled = false;
        }

        resetItems();
        phase = 0;
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void lock() {
        synchronized (this) {
            locked = true;
        }
    }

    public final void unlock() {
        synchronized (this) {
            locked = false;
        }
    }
}
