/*
 * Plays a short fly-by of one atlas sprite, over and over. launch places the sprite half a slide
 * length before the target point. update then fades it in, moves it a fixed distance along a fixed
 * direction, fades it out and returns to idle state 3, in which draw shows nothing. A timer in
 * update calls launch once per interval, and launch ignores calls made while an animation is
 * running. stop and resume gate the whole cycle.
 */
package com.dordanor.games.effects;

import android.util.FloatMath;

import com.dordanor.game.sprite.Sprite;
import com.dordanor.game.scene.Layer;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.Game;

public final class SpriteSlider extends Layer {
    protected boolean stopped;
    public float targetX;
    public float targetY;
    public int count;
    public int forwardMode;
    public int mode;
    protected Sprite sprite;
    public float elapsed;
    public float duration;
    public float distance;
    public float stepPerFrame;
    public float dx;
    public float dy;
    public int state;
    public float timer;
    public float interval;
    private float rampDuration;
    private float rampStep;

    public SpriteSlider(Game game) {
        super(game);
        this.stopped = false;
        this.targetX = 0.0f;
        this.targetY = -100.0f;
        this.count = 0;
        this.forwardMode = 1;
        this.mode = this.forwardMode;
        this.sprite = null;
        this.elapsed = 0.0f;
        this.duration = 0.0f;
        this.distance = 0.0f;
        this.stepPerFrame = 0.0f;
        this.dx = 0.0f;
        this.dy = 0.0f;
        // State 3 is idle, so nothing is drawn until the first launch.
        this.state = 3;
        this.timer = 0.0f;
        this.interval = 300.0f;
        this.rampDuration = 0.0f;
        this.rampStep = 0.0f;
        this.sprite = new Sprite(game.atlas);
        this.sprite.setOrigin(-66.0f, 5.0f - this.sprite.getHeight());
        this.rampDuration = 7.0f;
        this.duration = 15.0f;
        this.distance = 150.0f;
        this.interval = 200.0f;
        // That is 10 units per unit of delta (150 over a slide of 15), so the full slide covers
        // exactly distance.
        this.stepPerFrame = this.distance / this.duration;
        // Alpha changes by 1/7 per update, so each fade takes about seven updates whatever the
        // delta.
        this.rampStep = 1.0f / this.rampDuration;
        this.elapsed = 0.0f;
        this.state = 3;
    }

    /**
     * Freezes update and hides the sprite at once by forcing idle; the timer keeps its value.
     */
    public final void stop() {
        this.stopped = true;
        this.state = 3;
    }

    public final void draw(RenderContext canvas) {
        if (this.state != 3) {
            this.sprite.draw(canvas);
        }
    }

    public final void setTarget(float targetX, float targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public final void update(Game game) {
        if (!this.stopped) {
            float dt = game.getDelta();
            this.timer += dt;
            // The timer advances before the state step, so a launch here takes effect in this same
            // update.
            if (this.timer > this.interval) {
                launch();
                // After a successful launch the timer is 0, so this leaves it at minus one
                // interval, and the next attempt comes after 400 of accumulated delta. If launch
                // was ignored, the overshoot is kept instead, for example 205 becomes 5.
                this.timer -= this.interval;
            }
            // 0: fade in, 1: slide, 2: fade out, 3: idle
            switch (this.state) {
                case 0:
                    // Fade in; a step that would reach 1 is clamped to 1 and starts the slide.
                    if (this.sprite.alpha < 1.0f) {
                        float a1 = this.sprite.alpha + this.rampStep;
                        if (a1 < 1.0f) {
                            this.sprite.alpha = a1;
                            return;
                        } else {
                            this.sprite.alpha = 1.0f;
                            this.state = 1;
                            return;
                        }
                    }
                    return;
                case 1:
                    // The last slide step is cut so elapsed reaches duration exactly. For example,
                    // elapsed 12 and dt 5 give a step of 3, so the sprite ends exactly distance
                    // from its start.
                    if (this.elapsed + dt > this.duration) {
                        dt = this.duration - this.elapsed;
                        this.state = 2;
                    } else {
                        this.elapsed += dt;
                    }
                    Sprite current = this.sprite;
                    current.x += this.dx * dt;
                    current = this.sprite;
                    current.y += dt * this.dy;
                    return;
                case 2:
                    // Fade out; once alpha would go negative it is set to 0 and the slider goes
                    // idle.
                    float a2 = this.sprite.alpha - this.rampStep;
                    if (a2 < 0.0f) {
                        this.sprite.alpha = 0.0f;
                        this.state = 3;
                        return;
                    }
                    this.sprite.alpha = a2;
                    return;
                case 3:
                default:
                    return;
            }
        }
    }

    /**
     * Re-enables update in the idle state; the first launch follows when the timer next passes
     * interval.
     */
    public final void resume() {
        this.stopped = false;
        this.state = 3;
    }

    /**
     * Synchronized so that two callers cannot both pass the idle check and set up the animation
     * together; only the idle state accepts a launch.
     */
    public final void launch() {
        synchronized (this) {
            if (this.state == 3) {
                // mode starts equal to forwardMode, so by default every launch repositions the
                // sprite.
                if (this.mode == this.forwardMode) {
                    float cos = FloatMath.cos(3.2463124f);
                    float sin = FloatMath.sin(3.2463124f);
                    // The start is the target minus half the distance along (cos, sin). With
                    // velocity (dx, dy) the slide ends half the distance past the target, centred
                    // on it.
                    this.sprite.x = (cos * (-this.distance)) / 2.0f;
                    this.sprite.x += this.targetX;
                    this.sprite.y = (sin * (-this.distance)) / 2.0f;
                    this.sprite.y += this.targetY;
                    this.dx = this.stepPerFrame * cos;
                    this.dy = this.stepPerFrame * sin;
                    this.sprite.scaleX = 1.0f;
                    this.sprite.scaleY = 1.0f;
                }
                // Resets the animation so the fade-in starts from transparent and the slide from
                // zero elapsed.
                this.sprite.alpha = 0.0f;
                this.elapsed = 0.0f;
                this.timer = 0.0f;
                this.state = 0;
            }
        }
    }
}
