package com.dordanor.games.scenes;

import com.dordanor.game.render.RenderContext;
import com.dordanor.games.FruitActivity;
import com.dordanor.games.Game;

/**
 * A scene that draws the next scene and, once armed, tells the activity
 * on the following draw.
 */
public final class PauseScene extends Scene {
	
	private boolean armed;
	
	public PauseScene(final FruitActivity activity) {
		super(activity, 77, activity);
	}


	@Override
	public final void draw(RenderContext d) {
		// Cleared before the call, so onPauseStarted runs once per arm.
		if (armed) {
			armed = false;
			activity.onPauseStarted();
		}
		// Drawing the next scene keeps it on screen while this scene is shown.
		if (next != null) next.draw(d);
	}

	@Override
	public final void update(Game game) {}

	public final void arm() {
		armed = true;
	}


}
