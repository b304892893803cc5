/*
 * Builds a level with three sprites, two pieces and an animated lever, each paired with a fruit
 * through the base class. The constructor places the pieces around the anchor point. Reset
 * re-attaches fresh fruits and restarts the grow-in phase. Update advances the lever's own
 * animation only while the level is in phase 1, waiting for a hit. A tap that misses every enabled
 * sprite aims the slider at the right piece, which is also where reset points it.
 */
package com.dordanor.games.levels;

import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.AnimatedSprite;
import com.dordanor.game.sprite.Image;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.games.FruitActivity;
import com.dordanor.games.Game;

public final class LeverLevel extends BaseLevel {
    protected Sprite leftPiece = null;
    protected Sprite rightPiece = null;
    protected AnimatedSprite lever = null;
    protected Image backdrop = null;
    private float anchorX = 0.0f;
    private float anchorY = -90.0f;
    private FruitActivity activity;

    public LeverLevel(Game gameContext, FruitActivity activity) {
        super(gameContext, 80);

        this.activity = activity;

        this.backdrop = new Image(gameContext.atlas, 131);
        this.backdrop.setPosition(0.0f, 40.0f);

        this.leftPiece = this.createSprite(17, 117, 128);
        this.leftPiece.scaleFactor = 0.95f;
        this.leftPiece.setPosition(this.anchorX - 140.0f, this.anchorY);
        this.leftPiece.setLaunchVelocity(0.0f, -30.0f, -20.0f);
        this.leftPiece.setDrift(-3.0f, 20.0f);
        this.leftPiece.spin = 2.0f;

        this.rightPiece = this.createSprite(18, 116, 136);
        this.rightPiece.setPosition(this.anchorX, this.anchorY);
        this.rightPiece.setLaunchVelocity(0.0f, -38.0f, 0.0f);
        this.rightPiece.setDrift(4.0f, 25.0f);
        this.rightPiece.spin = -2.0f;

        // The lever is built directly rather than through createSprite, so its starting scale of
        // minScale is set here by hand.
        AnimatedSprite flippedSprite = new AnimatedSprite(game.atlas);
        flippedSprite.scale = this.minScale;
        this.lever = flippedSprite;
        this.lever.scaleFactor = 1.2f;
        // The lever starts far outside the 70-unit tap radius used in the base update, so a tap
        // never picks it.
        this.lever.setPosition(99999.0f, 99999.0f);
        this.lever.setLaunchVelocity(0.0f, -32.0f, 20.0f);
        this.lever.setDrift(3.5f, 18.0f);
        this.lever.spin = 2.0f;

        this.sprites = new Sprite[]{this.leftPiece, this.rightPiece, this
                .lever};
        defaultIndex = 1;
        phase = 0;
    }

    @Override
    public final void draw(RenderContext canvas) {
        background.drawBackdrop(canvas);
        this.backdrop.draw(canvas);
        super.draw(canvas);
    }

    @Override
    public final void update(Game timer) {
        super.update(timer);

        if (phase == 1) {
            this.lever.update(timer);
        }
    }

    @Override
    public final void reset() {
        super.reset();

        // This runs after super.reset has cleared the old fruits, so only the fruits attached
        // below are linked to these sprites.
        this.scroller.setTarget(this.rightPiece.x, this.rightPiece.y);

        attachItem(this.leftPiece, 0);
        attachItem(this.rightPiece, 9);
        attachItem(this.lever, 3);

        resetItems();

        phase = 0;
    }
}
