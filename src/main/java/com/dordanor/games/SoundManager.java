/*
 * Keeps one process-wide SoundPoolPlayer loaded with nineteen raw sound resources. getInstance
 * with create true builds it under the class lock the first time and returns that same player
 * afterwards, while with create false it returns current() and builds nothing. release disposes
 * the player and clears it, so the next creating call loads a fresh one.
 */
package com.dordanor.games;

import android.app.Activity;
import android.content.Context;

import com.dordanor.game.SoundPlayer;
import com.dordanor.game.SoundPoolPlayer;
import com.zinzingames.fruitscut3d.R;

public class SoundManager
extends SoundPoolPlayer {
    private static volatile SoundPlayer instance = null;

    private SoundManager(Context activity) {
        this.load(activity, new int[]{R.raw.slice_strawberry, R.raw.slice_pear, R.raw.slice_kiwifriut, R.raw.slice_apple, R.raw.slice_banana, R.raw.slice_watermelon, R.raw.slice_tomato, R.raw.wield_normal_middle, R.raw.wield_normal_high, R.raw.wield_reverse_middle, R.raw.wield_reverse_high, R.raw.shoot, R.raw.buring, R.raw.combo, R.raw.super_combo, R.raw.fruit_fallout, R.raw.gameover, R.raw.slice_bomb, R.raw.stageup});
    }

    public static SoundPlayer getInstance(Activity activity, boolean create) {
        SoundPlayer player;
        if (create) {
            // Checking and assigning under the class lock keeps concurrent creating calls from
            // building two players.
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager(activity);
                }
                player = instance;
            }
        } else {
            player = current();
        }
        return player;
    }

    public static void release() {
        synchronized (SoundManager.class) {
            SoundPlayer player = instance;
            if (player != null) {
                player.dispose();
            }
            // Cleared after disposal so the disposed player is never handed out again.
            instance = null;
        }
    }
}
