/*
 * Runs a level screen where the player slices launched fruit groups to fill a column of item types
 * shown in a clipped panel. In phase 0, update waits until no fruit is out, then after 400 time
 * units builds a group of types in the shared 16-entry buffer and hands it to the launcher with a
 * layout. The group starts from the main column's types, reordered and extended with random types
 * according to the LevelProgress pattern. Each slice marks its type in mainColumn, and
 * updateColumnState reports a complete column to hud2. queueColumn and startStageUp load
 * nextColumn and switch to phase 6 or 7, which scroll it up one row and swap it in; gameOver
 * switches to phase 4.
 */
package com.dordanor.games;

import com.dordanor.game.Viewport;
import com.dordanor.game.render.RenderContext;
import com.dordanor.game.sprite.FrameAnimation;
import com.dordanor.game.sprite.ItemColumn;
import com.dordanor.game.sprite.Sprite;
import com.dordanor.game.sprite.tiled.TiledSprite;
import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.util.ObjectList;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.entity.Fruit;
import com.dordanor.games.objects.LevelProgress;
import com.dordanor.games.objects.StageSchedule;

import javax.microedition.khronos.opengles.GL10;

public class GameBoardScreen extends BaseLevelScreen {
    private static float PI = (float)Math.PI;
    public long lastSpawnTime;
    public long lastMoveTime;
    protected ItemColumn nextColumn;
    /**
     * Panel rectangle as x, y, width, height in viewport units, with y measured up from the bottom
     * edge as glScissor expects; the scissor fields are this rectangle in pixels.
     */
    public float[] clipBounds;
    /**
     * Set after spawns, touches, column swaps and setColumn; the next updateColumnState consumes
     * it and clears it.
     */
    protected boolean needsRebuild;
    /**
     * Timer value after which a complete column is reported; Long.MAX_VALUE once it has been
     * reported.
     */
    protected long dropDeadline;
    /**
     * Timer value after which phase 0 launches the next group; Long.MAX_VALUE blocks spawning
     * until the board has emptied and a new time is scheduled.
     */
    protected long spawnAt;
    /**
     * -1 while a launched group is still out; otherwise the time the next spawn was scheduled.
     */
    protected long pendingTime;
    protected ItemColumn mainColumn;
    /**
     * Last pattern read from hud2; it selects how phase 0 builds the next group.
     */
    protected int patternType;
    public long lastTapTime;
    /**
     * Bonus groups left for this stage, each taken with probability bonusChance; setColumn clears
     * both.
     */
    protected int bonusCharges;
    protected float bonusChance;
    private TiledSprite chainSprite;
    protected LevelProgress hud2;
    /**
     * Scratch list of fruit types reused by every group build, so a group holds at most 16 fruits.
     */
    private int[] buffer = new int[16];
    private float originX;
    private float originY;
    private float clipX;
    private float clipY;
    private float columnX;
    /**
     * Base y of the main column; rowSpacing is both how far above it nextColumn sits and how far a
     * column change scrolls.
     */
    private float columnOffsetY;
    private float rowSpacing;
    private Sprite sideSprite;
    private int scissorX;
    private int scissorY;
    private int scissorW;
    private int scissorH;
    protected FrameAnimation progressBar;
    /**
     * Time the progress bar has held its last frame during phase 7.
     */
    private float transitionTime;

    public GameBoardScreen(Game manager) {
        super(manager, 79);
        this.spawnAt = 0L;
        this.pendingTime = 0L;
        this.patternType = 0;
        this.lastTapTime = 0L;
        this.lastSpawnTime = 0L;
        this.lastMoveTime = 0L;
        this.progressBar = new FrameAnimation(manager.atlas.getRegion(155), Viewport.frameTime, 0.6f);
        // Bottom-left corner of the centered viewport; the launcher gets it with the full width
        // and height as the spawn area.
        this.originX = -Viewport.width / 2;
        this.originY = -Viewport.height / 2;
        SpriteInfo panelFrame = this.game.atlas.getRegion(157);
        SpriteInfo colSkin = this.game.atlas.getRegion(148);
        SpriteInfo separatorSkin = this.game.atlas.getRegion(113);
        // Drawing origin for the panel, 5 units in from the right edge and one panel height plus 5
        // below the top, the same place clipBounds marks for clipping.
        this.clipX = Viewport.width / 2 - 5.0f;
        this.clipY = Viewport.height / 2 - panelFrame.height - 5.0f;
        // The panel width less 20 splits into five slots, and colStep is one slot less a tenth of
        // the column skin width; a 220-wide panel and a 100-wide skin give segGap 40, colW 10 and
        // colStep 30.
        float segGap = (panelFrame.width - 20.0f) / 5.0f;
        float colW = colSkin.width / 10.0f;
        // offY centers the column skin in a separator row, and rowSpacing is the row height less
        // that inset.
        float offY = (separatorSkin.height - colSkin.height) / 2.0f;
        float colStep = segGap - colW;
        this.rowSpacing = separatorSkin.height - offY;
        this.mainColumn = new ItemColumn(colSkin, colStep);
        this.mainColumn.setAnchor(-1.0f, 0.0f);
        // The base position is kept in columnX and columnOffsetY, which swapColumns, queueColumn
        // and startStageUp reuse.
        this.mainColumn.setPosition(this.columnX = -0.5f * colStep - 10.0f, this.columnOffsetY = offY);
        this.nextColumn = new ItemColumn(colSkin, colStep);
        this.nextColumn.setAnchor(-1.0f, 0.0f);
        this.nextColumn.setPosition(this.columnX, this.columnOffsetY + this.rowSpacing);
        this.clipBounds = new float[4];
        // Inset 8 on the left and 16 in total width, so the frame edges stay outside the clipped
        // area.
        this.clipBounds[0] = 8.0f + (Viewport.width - panelFrame.width - 5.0f);
        this.clipBounds[1] = Viewport.height - panelFrame.height - 5.0f;
        this.clipBounds[2] = panelFrame.width - 16.0f;
        this.clipBounds[3] = panelFrame.height;
        // Uses one uniform scale; reset replaces these with separate x and y factors when the
        // viewport is scaled.
        this.scissorX = Math.round(this.clipBounds[0] * Viewport.scale);
        this.scissorY = Math.round(this.clipBounds[1] * Viewport.scale);
        this.scissorW = Math.round(this.clipBounds[2] * Viewport.scale);
        this.scissorH = Math.round(this.clipBounds[3] * Viewport.scale);
        this.sideSprite = new Sprite(panelFrame);
        this.sideSprite.setAnchor(-1.0f, 0.0f);
        // Enough separator tiles to span the clipped width; the +1 covers what integer division
        // cuts off, so 204 / 40 gives 5 tiles plus 1.
        this.chainSprite = new TiledSprite(separatorSkin, (int)((panelFrame.width - 16.0f) / separatorSkin.width) + 1);
        this.chainSprite.setAnchor(-1.0f, 0.0f);
        this.chainSprite.setPosition(-8.0f, 0.0f);
        this.hud2 = new LevelProgress(this.game);
        this.hud2.setPosition(-Viewport.width / 2 + 5, Viewport.height / 2 - 5);
        this.hud2.reset();
    }

    /**
     * types must hold at least length entries, since each fruit obtained from launcher takes the type
     * at its own index.
     */
    private ObjectList buildChain(int length, int[] types) {
        // The launcher supplies length fruits, and only their types are set here; the layout comes
        // from a later applyPattern call.
        ObjectList data = this.launcher.obtain(length);
        int i = 0;
        while (i < length) {
            ((Fruit) data.get(i)).type = types[i];
            ++i;
        }
        return data;
    }

    /**
     * Adds count random types, each inserted among the entries already present, and occupied grows
     * after each one, so afterwards the buffer holds occupied + count types.
     */
    private void fillRandom(int occupied, int count) {
        int added = 0;
        while (added < count) {
            this.insertRandom(this.buffer, occupied, this.launcher.nextFruitType());
            ++added;
            ++occupied;
        }
    }

    /**
     * Chooses a layout by group size: under 3 fruits any of the six, 3 to 5 a coin flip between
     * layouts 0–2 and 3–5, and 6 or more only 3–5.
     */
    private void applyRandomPattern(ObjectList data) {
        int length = data.size();
        if (length < 3) {
            this.applyPattern(data, length, this.random.nextInt(6));
        } else if (length < 6 && this.random.nextFloat() < 0.5f) {
            this.applyPattern(data, length, this.random.nextInt(3));
        } else {
            this.applyPattern(data, length, this.random.nextInt(3) + 3);
        }
    }

    /**
     * Types 0 to 5 each select one launcher layout over the whole viewport from the spawn origin;
     * any other type matches no case.
     */
    private void applyPattern(ObjectList data, int length, int type) {
        switch (type) {
            case 0: {
                this.launcher.spawnLine(data, length, this.originX, this.originY, Viewport.width, Viewport.height);
                break;
            }
            case 1: {
                this.launcher.spawnArc(data, length, this.originX, this.originY, Viewport.width, Viewport.height);
                break;
            }
            case 2: {
                this.launcher.spawnSpread(data, length, this.originX, this.originY, Viewport.width, Viewport.height);
                break;
            }
            case 3: {
                this.launcher.spawnCircle(data, length, this.originX, this.originY, Viewport.width, Viewport.height);
                break;
            }
            case 4: {
                this.launcher.spawnWave(data, length, this.originX, this.originY, Viewport.width, Viewport.height);
                break;
            }
            case 5: {
                this.launcher.spawnBurst(data, length, this.originX, this.originY, Viewport.width, Viewport.height);
                break;
            }
        }
    }

    /**
     * Fewer than 5 fruits use layouts 0–2, and larger groups use 3–5.
     */
    private void applyPatternBySize(ObjectList data) {
        int length = data.size();
        this.applyPattern(data, length, (length < 5) ? this.random.nextInt(3) : this.random.nextInt(3) + 3);
    }

    // Inserts value at a random position among the first `occupied` entries.
    private void insertRandom(int[] array, int occupied, int value) {
        // nextInt(0) would throw IllegalArgumentException, so with nothing occupied the value
        // simply goes first.
        if (occupied == 0) {
            array[0] = value;
            return;
        }
        // idx is below occupied, so the value never lands after the last entry; arraycopy moves
        // the tail right by one, which needs occupied + 1 slots. For example, [A, B, C] with idx 1
        // becomes [A, X, B, C].
        int idx = this.random.nextInt(occupied);
        System.arraycopy(array, idx, array, idx + 1, occupied - idx);
        array[idx] = value;
    }

    /**
     * Only pattern 0 moves the spawn origin, back to the bottom-left corner; any other pattern
     * keeps the current origin.
     */
    private void resetOrigin(int pattern) {
        switch (pattern) {
            case 0: {
                this.originX = -Viewport.width / 2;
                this.originY = -Viewport.height / 2;
                break;
            }
        }
    }

    @Override
    public final void onTouch(float x, float y, int action) {
        super.onTouch(x, y, action);
        // Actions 1 and 3 make the next updateColumnState check the column again.
        if (action == 1 || action == 3) {
            this.needsRebuild = true;
        }
    }

    @Override
    public final void onPointerMove(int pointer, float x, float y) {
    }

    @Override
    public void draw(RenderContext renderer) {
        this.background.drawBackdrop(renderer);
        this.fruitLayer.draw(renderer);
        this.hud2.draw(renderer);
        GL10 gl10 = renderer.gl;
        // The translate makes the chain, columns and frame draw relative to the panel origin;
        // popping it before the full-screen layers keeps them unshifted.
        gl10.glPushMatrix();
        gl10.glTranslatef(this.clipX, this.clipY, 0.0f);
        // The scissor limits the chain and columns to the panel rectangle in pixels; it is turned
        // off before sideSprite, so the frame is not clipped.
        gl10.glEnable(GL10.GL_SCISSOR_TEST);
        gl10.glScissor(this.scissorX, this.scissorY, this.scissorW, this.scissorH);
        this.chainSprite.draw(renderer);
        // During a column change both columns draw with their shared scroll offset; in other
        // phases only the main column draws.
        switch (this.phase) {
            case 6:
            case 7: {
                this.nextColumn.drawScrolled(renderer);
                this.mainColumn.drawScrolled(renderer);
                break;
            }
            default: {
                this.mainColumn.draw(renderer);
                break;
            }
        }
        gl10.glDisable(GL10.GL_SCISSOR_TEST);
        this.sideSprite.draw(renderer);
        gl10.glPopMatrix();
        // The fill bar shows only during a stage-up.
        if (this.phase == 7) {
            this.progressBar.draw(renderer);
        }
        this.bonusManager.drawFruits(renderer);
        this.effectRenderer.drawEffects(renderer);
        this.inputController.draw(renderer);
        this.scoreCounter.drawHud(renderer);
        // Phases 4 and 5 also draw the player on top.
        switch (this.phase) {
            case 4:
            case 5: {
                this.player.draw(renderer);
                break;
            }
        }
    }

    protected final boolean isColumnComplete() {
        return this.mainColumn.isComplete();
    }

    @Override
    public void onHit(Fruit slice, WhipSegment whipSegment) {
        // Hands the slice to the fruit layer and the trail effect, then marks its type in the main
        // column; reporting a finished column is left to updateColumnState.
        this.fruitLayer.spawn(slice, whipSegment);
        this.effectRenderer.spawnTrail(slice, whipSegment);
        slice.velocityY = -2.2f;
        this.mainColumn.mark(slice.type);
        if (this.mainColumn.isComplete()) {
            // Completion is reported once elapsedTimer.now passes this deadline, 400 after the slice, or
            // sooner if needsRebuild is set.
            this.dropDeadline = 400L + this.elapsedTimer.now();
        }
    }

    @Override
    public void update(Game tick) {
        // Phase 7 is the stage-up, 0 normal play, 4 the ending and 6 a column change; any other
        // phase does nothing here.
        switch (this.phase) {
            case 7: {
                this.updateAll(tick);
                boolean animDone = this.advanceColumn(tick);
                // Once the next position passes length, the bar stays on its last frame and
                // transitionTime counts the hold, so a stage-up needs more than 40 time units past
                // a full bar.
                float barProgress = this.progressBar.position + tick.getDelta() * this.progressBar.speed;
                boolean fillComplete = false;
                if (barProgress > this.progressBar.length) {
                    this.progressBar.current = this.progressBar.frames[this.progressBar.frames.length - 1];
                    this.transitionTime += tick.getDelta();
                    if (this.transitionTime > 40.0f) {
                        fillComplete = true;
                    }
                } else {
                    this.progressBar.position = barProgress;
                    // The frame index is the integer part of the position less one, so position
                    // 3.7 shows frame 2.
                    this.progressBar.current = this.progressBar.frames[(int)(barProgress - 1.0f)];
                }
                // The swap waits for both the one-row scroll and the held bar; spawnAt 0 makes the
                // first phase-0 tick launch at once instead of waiting 400.
                if (animDone && fillComplete) {
                    this.swapColumns();
                    this.pendingTime = this.elapsedTimer.now();
                    this.spawnAt = 0L;
                    this.hud2.nextStage();
                    this.phase = 0;
                }
                break;
            }
            case 0: {
                long now = this.elapsedTimer.now();
                // Schedules the next group 400 after the board empties; because pendingTime then
                // stops being -1, this happens once per group.
                if (this.bonusManager.getVisibleCount() == 0 && this.launcher.activeCount() == 0 && this.pendingTime == -1L) {
                    this.pendingTime = now;
                    this.spawnAt = now + 400L;
                }
                // spawnAt MAX and pendingTime -1 together block any further spawn until this group
                // has cleared.
                if (now > this.spawnAt) {
                    ObjectList currentPattern;
                    this.spawnAt = Long.MAX_VALUE;
                    this.pendingTime = -1L;
                    int patternVal = this.hud2.getPattern();
                    // A pattern change may move the spawn origin through resetOrigin.
                    if (patternVal != this.patternType) {
                        this.patternType = patternVal;
                        this.resetOrigin(patternVal);
                    }
                    // Mode 5 with a column capacity under 6 relaunches exactly the column's
                    // current types and adds none.
                    if (this.hud2.getMode() == 5 && this.mainColumn.capacity < 6) {
                        int[] data = this.mainColumn.getTypes();
                        int len = this.mainColumn.getCount();
                        System.arraycopy(data, 0, this.buffer, 0, len);
                        currentPattern = this.buildChain(len, this.buffer);
                        this.applyPatternBySize(currentPattern);
                        this.launcher.launch(currentPattern);
                    } else if (this.bonusCharges > 0 && this.random.nextFloat() < this.bonusChance) {
                        int count = this.random.nextInt(3) + 2;
                        int i = 0;
                        while (i < count) {
                            this.buffer[i] = this.launcher.nextFruitType();
                            ++i;
                        }
                        currentPattern = this.buildChain(count, this.buffer);
                        this.applyRandomPattern(currentPattern);
                        this.launcher.launch(currentPattern);
                        --this.bonusCharges;
                    } else {
                        // Normal groups copy the column's types and add random ones; the patterns
                        // differ in how many are added and whether the first types are moved.
                        switch (this.patternType) {
                            // Patterns 0 to 2 add one type, and extendColumn picks the layout.
                            case 0: {
                                this.extendColumn();
                                break;
                            }
                            case 1: {
                                this.extendColumn();
                                break;
                            }
                            case 2: {
                                this.extendColumn();
                                break;
                            }
                            case 3: {
                                int newLen;
                                int[] data = this.mainColumn.getTypes();
                                int len = this.mainColumn.getCount();
                                System.arraycopy(data, 0, this.buffer, 0, len);
                                // Columns under 4 types get one new type 80% of the time and two
                                // otherwise; longer columns get exactly one.
                                if (len < 4) {
                                    if (this.random.nextFloat() < 0.8f) {
                                        this.fillRandom(len, 1);
                                        newLen = len + 1;
                                    } else {
                                        this.fillRandom(len, 2);
                                        newLen = len + 2;
                                    }
                                } else {
                                    this.fillRandom(len, 1);
                                    newLen = len + 1;
                                }
                                currentPattern = this.buildChain(newLen, this.buffer);
                                this.applyPatternBySize(currentPattern);
                                this.launcher.launch(currentPattern);
                                break;
                            }
                            case 4: {
                                int[] data = this.mainColumn.getTypes();
                                int len = this.mainColumn.getCount();
                                // Columns of 3 or 4 types move the first type to a random slot
                                // before the last, so [A, B, C, D] becomes [B, C, D] and then
                                // perhaps [B, A, C, D]; shorter and longer columns keep their
                                // order.
                                if (len < 3) {
                                    System.arraycopy(data, 0, this.buffer, 0, len);
                                } else if (len < 5) {
                                    System.arraycopy(data, 1, this.buffer, 0, len - 1);
                                    this.insertRandom(this.buffer, len - 1, data[0]);
                                } else {
                                    System.arraycopy(data, 0, this.buffer, 0, len);
                                }
                                // Each branch leaves len types in the buffer, so one new type
                                // makes len + 1.
                                this.fillRandom(len, 1);
                                currentPattern = this.buildChain(len + 1, this.buffer);
                                this.applyPatternBySize(currentPattern);
                                this.launcher.launch(currentPattern);
                                break;
                            }
                            case 5: {
                                int newLen;
                                int[] data = this.mainColumn.getTypes();
                                int len = this.mainColumn.getCount();
                                // From 4 types up, the first two are taken out and each reinserted
                                // at random, never last; [A, B, C, D] leaves [C, D] and can become
                                // [B, C, A, D] before one new type is added. Shorter columns keep
                                // their order and get one or two new types at even odds.
                                if (len > 3) {
                                    int filled = len - 2;
                                    System.arraycopy(data, 2, this.buffer, 0, filled);
                                    int i = 0;
                                    while (i < 2) {
                                        this.insertRandom(this.buffer, filled, data[i]);
                                        ++i;
                                        ++filled;
                                    }
                                    this.fillRandom(len, 1);
                                    newLen = len + 1;
                                } else {
                                    System.arraycopy(data, 0, this.buffer, 0, len);
                                    if (this.random.nextFloat() < 0.5f) {
                                        this.fillRandom(len, 1);
                                        newLen = len + 1;
                                    } else {
                                        this.fillRandom(len, 2);
                                        newLen = len + 2;
                                    }
                                }
                                currentPattern = this.buildChain(newLen, this.buffer);
                                this.applyPatternBySize(currentPattern);
                                this.launcher.launch(currentPattern);
                                break;
                            }
                            case 6: {
                                int newLen;
                                int[] data = this.mainColumn.getTypes();
                                int len = this.mainColumn.getCount();
                                // The same shuffle as pattern 5 from 4 types up, but always with
                                // one new fruit, and the layout comes from applyRandomPattern.
                                if (len >= 4) {
                                    int filled = len - 2;
                                    System.arraycopy(data, 2, this.buffer, 0, filled);
                                    int i = 0;
                                    while (i < 2) {
                                        this.insertRandom(this.buffer, filled, data[i]);
                                        ++i;
                                        ++filled;
                                    }
                                    this.fillRandom(len, 1);
                                    newLen = len + 1;
                                } else {
                                    System.arraycopy(data, 0, this.buffer, 0, len);
                                    this.fillRandom(len, 1);
                                    newLen = len + 1;
                                }
                                currentPattern = this.buildChain(newLen, this.buffer);
                                this.applyRandomPattern(currentPattern);
                                this.launcher.launch(currentPattern);
                                break;
                            }
                            // Patterns 7 and 8 build the group the same way as pattern 6, through
                            // rebuildColumn.
                            case 7: {
                                this.rebuildColumn();
                                break;
                            }
                            case 8: {
                                this.rebuildColumn();
                                break;
                            }
                            case 9: {
                                int[] data = this.mainColumn.getTypes();
                                int len = this.mainColumn.getCount();
                                int newLen;
                                // Under 3 types the column gains one or two new types at even
                                // odds; from 5 up the first two are reshuffled as in pattern 5,
                                // plus one new; 3 or 4 types keep their order plus one new.
                                if (len < 3) {
                                    System.arraycopy(data, 0, this.buffer, 0, len);
                                    if (this.random.nextFloat() < 0.5f) {
                                        this.fillRandom(len, 2);
                                        newLen = len + 2;
                                    } else {
                                        this.fillRandom(len, 1);
                                        newLen = len + 1;
                                    }
                                } else if (len >= 5) {
                                    int filled = len - 2;
                                    System.arraycopy(data, 2, this.buffer, 0, filled);
                                    int i = 0;
                                    while (i < 2) {
                                        this.insertRandom(this.buffer, filled, data[i]);
                                        ++i;
                                        ++filled;
                                    }
                                    this.fillRandom(len, 1);
                                    newLen = len + 1;
                                } else {
                                    System.arraycopy(data, 0, this.buffer, 0, len);
                                    this.fillRandom(len, 1);
                                    newLen = len + 1;
                                }
                                currentPattern = this.buildChain(newLen, this.buffer);
                                this.applyRandomPattern(currentPattern);
                                this.launcher.launch(currentPattern);
                            }
                        }
                    }
                    // Any spawn leaves a check request for the updateColumnState call below.
                    this.needsRebuild = true;
                }
                this.updateAll(tick);
                this.hud2.update(this);
                this.updateColumnState();
                break;
            }
            // The ending updates everything except the launcher, then advanceEnding runs.
            case 4: {
                this.inputController.update(tick);
                this.fruitLayer.update(tick);
                this.bonusManager.updateFruits(tick);
                this.effectRenderer.updateEffects(tick);
                this.scoreCounter.updateHud(tick);
                this.advanceEnding(tick, 140);
                break;
            }
            // Column change without a stage-up: scroll one row, then swap, leaving spawn timing as
            // it was.
            case 6: {
                this.updateAll(tick);
                if (this.advanceColumn(tick)) {
                    this.swapColumns();
                    this.phase = 0;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // spawnAt 0 together with pendingTime -1 lets the first phase-0 tick launch at once, as
        // soon as the timer reads above zero.
        this.spawnAt = 0L;
        this.pendingTime = -1L;
        this.hud2.reset();
        this.hud2.attach(this);
        this.patternType = 0;
        this.resetOrigin(0);
        this.dropDeadline = 0L;
        // On a scaled surface the scissor uses separate x and y factors from surface and base
        // size; a 1280×720 surface over a 640×360 base doubles every value.
        if (Viewport.isScaled()) {
            float scaleX = (float)Viewport.surfaceWidth / Viewport.baseWidth;
            float scaleY = (float)Viewport.surfaceHeight / Viewport.baseHeight;
            this.scissorX = Math.round(this.clipBounds[0] * scaleX);
            this.scissorY = Math.round(this.clipBounds[1] * scaleY);
            this.scissorW = Math.round(this.clipBounds[2] * scaleX);
            this.scissorH = Math.round(this.clipBounds[3] * scaleY);
        }
        this.progressBar.reset();
    }

    @Override
    public final void release() {
        super.release();
        this.fruitLayer.recycleAll();
        this.effectRenderer.recycleAll();
    }

    /**
     * Fills slots 0 to 4 and sets slot 5 to LevelTable.levels[4], so stages needs at least six
     * entries. One random slot takes a weighted pick, and each other slot takes the level at or
     * below a target that keeps the running total near 45 per slot.
     */
    public final void fillSchedule(StageSchedule schedule) {
        LevelTable.Level[] stages = schedule.stages;
        int randSlot = this.random.nextInt(5);
        float diffSum = 0.0f;
        int expected = 0;
        int totalLevel = 0;
        for (int slot = 0; slot < 5; slot++) {
            LevelTable.Level stage;
            if (slot == randSlot) {
                stage = LevelTable.pickWeighted(this.random.nextFloat());
                diffSum += 1500.0f;
            } else {
                // expected is 45 per earlier targeted slot and totalLevel the sum of their
                // targets, so the target is 45 plus the shortfall so far plus a jitter from -20 to
                // 19, floored at 20. For example, 0 + 45 - 0 + 10 = 55, and the next is 45 + 45 -
                // 55 - 5 = 30.
                int target = expected + 45 - totalLevel + (this.random.nextInt(40) - 20);
                if (target < 20) {
                    target = 20;
                }
                stage = LevelTable.findAtOrBelow(target);
                if (target > 4) {
                    diffSum += 2000.0f;
                } else if (target > 2) {
                    diffSum += 1500.0f;
                } else {
                    diffSum += 1000.0f;
                }
                totalLevel += target;
                expected = (int)(expected + 45.0f);
            }
            stages[slot] = stage;
        }
        stages[5] = LevelTable.levels[4];
        schedule.index = 0;
        schedule.progress = 0.0f;
        // index was just set to 0, so duration is 4400 × (1.5 + stages.length) plus diffSum, which
        // is 33000 plus diffSum for six stages.
        schedule.duration = 4400.0f * (1.5f + (stages.length + schedule.index)) + diffSum;
    }

    /**
     * Puts the column in place with no scroll and turns off bonus groups for it.
     */
    public final void setColumn(int[] data, int level, int length) {
        this.mainColumn.setup(data, level, length);
        this.needsRebuild = true;
        this.bonusCharges = 0;
        this.bonusChance = 0.0f;
    }

    /**
     * Loads the next column one row above the main one with no offset, arms the bonus groups and
     * restarts the fill bar; phase 7 swaps once both the scroll and the bar have finished.
     */
    public final void startStageUp(int[] data, int level, int bonusCharges, float bonusChance, int nextLevel) {
        this.nextColumn.setup(data, level, nextLevel);
        this.nextColumn.setPosition(this.columnX, this.columnOffsetY + this.rowSpacing);
        this.nextColumn.offsetY = 0.0f;
        this.bonusCharges = bonusCharges;
        this.bonusChance = bonusChance;
        this.progressBar.reset();
        this.transitionTime = 0.0f;
        this.phase = 7;
        this.game.sounds.play(18);
    }

    /**
     * The same preparation as startStageUp without the bar or bonus change, and phase 6 swaps as
     * soon as the scroll ends.
     */
    public final void queueColumn(int[] data, int level, int length) {
        this.nextColumn.setup(data, level, length);
        this.nextColumn.setPosition(this.columnX, this.columnOffsetY + this.rowSpacing);
        this.nextColumn.offsetY = 0.0f;
        this.phase = 6;
    }

    public final void gameOver() {
        this.phase = 4;
        this.game.sounds.play(16);
    }

    public final int getLevel() {
        return this.hud2.getLevel();
    }

    /**
     * A pending request reports a complete column at once or refreshes an incomplete one. Without
     * a request, a complete column is reported once dropDeadline passes, and the deadline then
     * becomes Long.MAX_VALUE so it reports only once.
     */
    protected void updateColumnState() {
        if (this.needsRebuild) {
            if (this.mainColumn.isComplete()) {
                this.hud2.onColumnReady(this);
            } else {
                this.mainColumn.refresh();
            }
            this.needsRebuild = false;
        } else if (this.elapsedTimer.now() > this.dropDeadline && this.mainColumn.isComplete()) {
            this.hud2.onColumnReady(this);
            this.dropDeadline = Long.MAX_VALUE;
        }
    }

    private void updateAll(Game tick) {
        this.inputController.update(tick);
        this.fruitLayer.update(tick);
        this.launcher.update(tick);
        this.bonusManager.updateFruits(tick);
        this.effectRenderer.updateEffects(tick);
        this.scoreCounter.updateHud(tick);
    }

    // Scrolls both columns up; returns true once a full row has been scrolled.
    private boolean advanceColumn(Game tick) {
        // offsetY drops by 6 per time unit and is clamped at -rowSpacing, and both columns share
        // it; with rowSpacing 30 and delta 1 it ends on the sixth tick, when -36 is clamped to
        // -30.
        float progress = this.mainColumn.offsetY - 6.0f * tick.getDelta();
        boolean complete = false;
        if (progress < -this.rowSpacing) {
            complete = true;
            progress = -this.rowSpacing;
        }
        this.nextColumn.offsetY = progress;
        this.mainColumn.offsetY = progress;
        return complete;
    }

    /**
     * The old main column becomes nextColumn, which queueColumn or startStageUp move back into
     * place; the new main column goes to the base position with no offset.
     */
    private void swapColumns() {
        ItemColumn temp = this.mainColumn;
        this.mainColumn = this.nextColumn;
        this.nextColumn = temp;
        this.mainColumn.offsetY = 0.0f;
        this.mainColumn.setPosition(this.columnX, this.columnOffsetY);
        this.needsRebuild = true;
    }

    private void extendColumn() {
        ObjectList data;
        int[] curData = this.mainColumn.getTypes();
        int curLen = this.mainColumn.getCount();
        System.arraycopy(curData, 0, this.buffer, 0, curLen);
        this.fillRandom(curLen, 1);
        int newLen = curLen + 1;
        data = this.buildChain(newLen, this.buffer);
        int dLen = data.size();
        // sub 6 to 8 maps to layouts 3 to 5, and sub 0 to 5 to layout sub / 2, so each of layouts
        // 0–2 has a 2 in 9 chance and each of 3–5 a 1 in 9 chance.
        int sub = this.random.nextInt(9);
        if (sub > 5) {
            this.applyPattern(data, dLen, sub - 3);
        } else {
            this.applyPattern(data, dLen, sub / 2);
        }
        this.launcher.launch(data);
    }

    /**
     * From 4 types up, the first two are reinserted at random among the rest before one new type
     * is added; shorter columns keep their order and add one; either way applyRandomPattern sets
     * the layout.
     */
    private void rebuildColumn() {
        ObjectList npcFruits;
        int[] prevData = this.mainColumn.getTypes();
        int prevLen = this.mainColumn.getCount();
        if (prevLen >= 4) {
            int filled = prevLen - 2;
            System.arraycopy(prevData, 2, this.buffer, 0, filled);
            int i = 0;
            while (i < 2) {
                this.insertRandom(this.buffer, filled, prevData[i]);
                ++i;
                ++filled;
            }
            this.fillRandom(prevLen, 1);
            npcFruits = this.buildChain(prevLen + 1, this.buffer);
            this.applyRandomPattern(npcFruits);
            this.launcher.launch(npcFruits);
        } else {
            System.arraycopy(prevData, 0, this.buffer, 0, prevLen);
            this.fillRandom(prevLen, 1);
            npcFruits = this.buildChain(prevLen + 1, this.buffer);
            this.applyRandomPattern(npcFruits);
            this.launcher.launch(npcFruits);
        }
    }
}
