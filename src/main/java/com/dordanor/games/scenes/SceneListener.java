package com.dordanor.games.scenes;

/**
 * Listens for scene changes.
 */
public interface SceneListener {

	/**
	 * Change current scene to brand new <code>next</code>.
	 *
	 */
	public void onSceneChange(com.dordanor.game.Screen current, com.dordanor.game.Screen next);
	
}
