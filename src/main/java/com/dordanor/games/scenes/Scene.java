/*
 * Base for simple scenes: it stores the activity, the screen to switch to and the listener that
 * makes the switch. It does nothing on update, draw or lifecycle calls, and reports itself ready
 * at once.
 */
package com.dordanor.games.scenes;

import com.dordanor.games.FruitActivity;
import com.dordanor.games.Game;

/**
 * Base scene that keeps the activity, a next scene and a listener for
 * scene changes.
 */
public class Scene extends com.dordanor.game.Screen {
	
	protected com.dordanor.game.Screen next;
	
	protected FruitActivity activity;
	
	protected SceneListener listener;
	
	/**
	 * The activity supplies the engine for the Screen base, and the id is passed through
	 * unchanged.
	 */
	public Scene(FruitActivity activity, int id, SceneListener l) {
		super(activity.getEngine(), id);
		this.activity = activity;
		listener = l;
	}
	
	public final void setNext(com.dordanor.game.Screen screen) {
		next = screen;
	}
	
	@Override
	public void update(Game game) {
		
	}

	@Override
	public void draw(com.dordanor.game.render.RenderContext renderer) {
		
	}

	public final com.dordanor.game.Screen getNext() {
		return next;
	}

	@Override
	public final void onShow() {
		
	}

	@Override
	public final void onHide() {
		
		
	}

	@Override
	public final void reset() {
		
		
	}

	@Override
	public final void release() {
		
	}

	@Override
	public final boolean isReady() {
		return true;
	}


}
