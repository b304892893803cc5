/*
 * Whip callbacks: once per update, a fruit filter before hit tests, and one call per slice.
 */
package com.dordanor.games.effects;

import com.dordanor.games.Game;
import com.dordanor.games.entity.Fruit;

public interface WhipListener {
    void onUpdate(Game game);

    boolean shouldSkip(Fruit fruit);

    void onHit(Fruit fruit, WhipSegment whipSegment);
}
