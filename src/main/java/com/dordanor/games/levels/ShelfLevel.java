/*
 * Lays out four sprites on a shelf, each carrying a fruit, with a header image pinned to a screen
 * corner and a banner drawn behind them. All items are placed relative to baseX and baseY. Reset
 * re-attaches fruits of types 3, 5, 0 and 2, shrinks every sprite back to minScale and returns to
 * phase 0. A tap that hits no enabled sprite aims the slider at the top item, which reset also
 * targets.
 */
package com.dordanor.games.levels;

import com.dordanor.game.Viewport;
import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.Image;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.games.Game;

public final class ShelfLevel extends BaseLevel {
    private Sprite topItem = null;
    private Sprite middleItem = null;
    private Sprite lowItem = null;
    private Sprite sideItem = null;
    private Image header = null;
    private Renderable banner = null;
    private float baseX = -89.0f;
    private float baseY = 0.0f;

    public ShelfLevel(Game gameContext) {
        super(gameContext, 85);

        this.header = new Image(gameContext.atlas,
                151);
        this.header.setOrigin(0.0f, 0.0f);
        // With a zero origin, the header's corner sits at the viewport's negative x and y edges,
        // shifted 5 units further left. For a viewport 480 wide and 800 high, that corner is at
        // (-245, -400).
        this.header.setPosition(-5.0f + -Viewport.width / 2, -Viewport.height / 2);

        this.banner = new Image(game.atlas, 132);
        this.banner.setPosition(0.0f, 80.0f);

        this.topItem = createSprite(81, 115, 119);
        this.topItem.scaleFactor = 1.2f;
        // With baseX at -89, the items land at x -79, 19, 77 and 161, so changing baseX or baseY
        // moves the whole row together.
        this.topItem.setPosition(10.0f + this.baseX, this.baseY);
        this.topItem.setLaunchVelocity(0.0f, -32.0f, -20.0f);
        this.topItem.setDrift(-3.0f, 20.0f);
        this.topItem.spin = 2.0f;

        this.middleItem = createSprite(82, 116, 158);
        this.middleItem.setPosition(108.0f + this.baseX, this.baseY - 93.0f);
        this.middleItem.setLaunchVelocity(0.0f, -38.0f, 0.0f);
        this.middleItem.setDrift(4.0f, 25.0f);
        this.middleItem.spin = -2.0f;

        this.lowItem = createSprite(83, 118, 142);
        this.lowItem.scaleFactor = 1.1f;
        this.lowItem.setPosition(166.0f + this.baseX, this.baseY + 20.0f);
        this.lowItem.setLaunchVelocity(0.0f, -30.0f, 10.0f);
        this.lowItem.setDrift(3.5f, 18.0f);
        this.lowItem.spin = 2.0f;
        this.lowItem.disabled = false;

        this.sideItem = createSprite(79, 117, 140);
        this.sideItem.scaleFactor = 1.1f;
        this.sideItem.setPosition(250.0f + this.baseX, this.baseY - 75.0f);
        this.sideItem.setLaunchVelocity(0.0f, -30.0f, 20.0f);
        this.sideItem.setDrift(3.5f, 18.0f);
        this.sideItem.spin = 2.0f;
        this.sideItem.disabled = false;

        defaultIndex = 0;
        this.sprites = new Sprite[]{this.topItem, this.middleItem, this.lowItem,
                this.sideItem};
    }

    @Override
    public final void draw(RenderContext canvas) {
        // The backdrop, header and banner are drawn before the base pass, so the sprites and
        // fruits appear over them.
        background.drawBackdrop(canvas);
        this.header.draw(canvas);
        this.banner.draw(canvas);
        super.draw(canvas);
    }

    @Override
    public final void reset() {
        super.reset();

        this.scroller.setTarget(this.topItem.x, this.topItem.y);

        attachItem(this.topItem, 3);
        attachItem(this.middleItem, 5);
        attachItem(this.lowItem, 0);
        attachItem(this.sideItem, 2);

        resetItems();
        phase = 0;
    }
}
