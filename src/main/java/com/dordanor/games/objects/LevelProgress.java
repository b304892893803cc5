/*
 * Keeps a StageSchedule that the board fills, and reuses one slots array for every column it hands
 * out. attach sends the first column. onColumnReady moves to the next stage or refills the
 * schedule, then either starts a stage-up or queues the next column. nextStage, called back by the
 * board, is the only place level rises. update ends the game once, when the schedule's time is
 * used up.
 */
package com.dordanor.games.objects;

import com.dordanor.game.graphics.Renderable;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.Game;
import com.dordanor.games.GameBoardScreen;
import com.dordanor.games.LevelTable;

/**
 * Runs the stages of a board game: each stage's column comes from its level's parts; a complete
 * column moves to the next stage (a stage-up when the level's stage number rises or the schedule
 * starts over); the game ends when the schedule's time is used up.
 */
public final class LevelProgress extends Renderable {

	private static final float BAR_WIDTH = 150, BAR_HEIGHT = 8;
	private final Game game;
	private final StageSchedule schedule = new StageSchedule();
	private final int[] slots = new int[16];
	private long startedAt;
	private int level;
	private boolean over;

	public LevelProgress(Game game) {
		this.game = game;
	}

	public void reset() {
		schedule.index = 0;
		schedule.progress = 0;
		schedule.duration = 0;
		level = 0;
		over = false;
	}

	/** Gives board the current stage's column, making a schedule first when there is none. */
	public void attach(GameBoardScreen board) {
		// A duration of 0 means there is no schedule yet, as after reset, so the first attach
		// fills one and starts its clock.
		if (schedule.duration == 0) startSchedule(board);
		LevelTable.Level stage = schedule.stages[schedule.index];
		board.setColumn(slots, level, LevelTable.fillRandomSlots(slots, stage.parts));
	}

	public void onColumnReady(GameBoardScreen board) {
		LevelTable.Level done = schedule.stages[schedule.index];
		// On the last stage, the whole schedule is refilled and its clock restarted instead of
		// index being advanced.
		boolean restarted = schedule.index + 1 >= schedule.stages.length;
		if (restarted) {
			startSchedule(board);
		} else {
			schedule.index++;
		}
		LevelTable.Level next = schedule.stages[schedule.index];
		int count = LevelTable.fillRandomSlots(slots, next.parts);
		// A restart, or a rise such as from stage 3 to 4, takes the stage-up path; for stage 4
		// this passes 3 and 0.4 to startStageUp.
		if (restarted || next.stage > done.stage) {
			board.startStageUp(slots, level + 1, next.stage - 1, 0.1f * next.stage, count);
		} else {
			board.queueColumn(slots, level, count);
		}
	}

	private void startSchedule(GameBoardScreen board) {
		board.fillSchedule(schedule);
		startedAt = game.getStopwatch().now();
	}

	/** Counts the stage-up that has just finished. */
	public void nextStage() {
		level++;
	}

	public void update(GameBoardScreen board) {
		// Gives the share of the allowed time used: 30000 ms into a 60000 ms schedule gives 0.5.
		// The over flag lets gameOver fire only once.
		schedule.progress = (game.getStopwatch().now() - startedAt) / schedule.duration;
		if (schedule.progress >= 1 && !over) {
			over = true;
			board.gameOver();
		}
	}

	/** The launch pattern (0-9) for the current stage's rank. */
	public int getPattern() {
		// Rank 20 gives pattern 2; any rank of 63 or more gives 9.
		return Math.min(9, schedule.stages[schedule.index].rank / 7);
	}

	/** The current stage's stage number (1-5). */
	public int getMode() {
		return schedule.stages[schedule.index].stage;
	}

	public int getLevel() {
		return level;
	}

	/** The time left, as a bar under the position. */
	@Override
	public void draw(RenderContext rc) {
		// At progress 0.25, the green bar is 112.5 of the 150 width; from progress 1 on, it is
		// empty.
		float left = 1 - Math.min(1, schedule.progress);
		rc.fill(x, y - BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT, 0.2f, 0.2f, 0.2f, 0.8f);
		rc.fill(x, y - BAR_HEIGHT, BAR_WIDTH * left, BAR_HEIGHT, 0.3f, 0.9f, 0.3f, 1);
	}
}
