/*
 * Mutable state shared between LevelProgress, which steps index and writes progress, and the
 * board, which fills stages and duration.
 */
package com.dordanor.games.objects;

import com.dordanor.games.LevelTable;

/**
 * The stages of one board game (filled by GameBoardScreen.fillSchedule), the one being played, the
 * share of time used and the time allowed in ms.
 */
public final class StageSchedule {

	public final LevelTable.Level[] stages = new LevelTable.Level[6];
	public int index;
	public float progress;
	public float duration;
}
