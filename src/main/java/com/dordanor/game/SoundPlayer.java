/*
 * Plays and frees clips, where an index is a position in the loaded list.
 */
package com.dordanor.game;

/**
 * Plays the game's clips by their index in the loaded list.
 */
public interface SoundPlayer {

	void play(int index);

	void dispose();
}
