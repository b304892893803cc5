/*
 * Drives the board screens for events 79 and 68 through GameDriver frames, cutting fruit by
 * calling onHit and reading the stage schedule by reflection. The tests cover how a complete
 * column moves the schedule on and when that is a stage-up. They also check that a lifted finger
 * clears partial marks, that the banner board keeps its stage, and that the game ends when the
 * schedule's time runs out.
 */
package com.dordanor.games;

import static org.junit.Assert.*;

import com.dordanor.game.sprite.ItemColumn;
import com.dordanor.games.data.FruitCatalog;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.entity.Fruit;
import com.dordanor.games.levels.BonusLevel;
import com.dordanor.games.objects.StageSchedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Board (79) and the board with the banner (68). */
@RunWith(RobolectricTestRunner.class)
public class BoardModeTest {

	private static final LevelTable.Level[] L = LevelTable.levels;
	private GameDriver d;
	private GameBoardScreen board;
	private StageSchedule schedule;

	private void enter(int event) throws Exception {
		d = GameDriver.started();
		d.game().handleEvent(event);
		d.frame();
		board = (GameBoardScreen) d.screen();
		// The schedule held in hud2's private field; the tests edit it in place to choose stages
		// and time.
		schedule = (StageSchedule) GameDriver.field(board.hud2, "schedule");
		d.newSounds();
	}

	/** A cut as the whip reports it. */
	private void cut(Fruit f) {
		f.sliced = true;
		board.onHit(f, new WhipSegment());
	}

	private void cut(int type) {
		Fruit f = new Fruit();
		f.type = type;
		f.info = FruitCatalog.instance.get(type);
		cut(f);
	}

	private void cutColumn() {
		ItemColumn c = board.mainColumn;
		for (int i = 0; i < c.getCount(); i++) cut(c.getTypes()[i]);
	}

	private static int slots(LevelTable.Level level) {
		int n = 0;
		// Sums the decimal digits of parts: parts 213 gives 6 slots.
		for (int p = level.parts; p > 0; p /= 10) n += p % 10;
		return n;
	}

	private void runUntilPhase(int phase, int max) {
		for (int i = 0; i < max && board.phase != phase; i++) d.frame();
		assertEquals(phase, board.phase);
	}

	@Test
	public void aCutColumnMovesToTheNextStageAndTheGameEndsWhenTimeRunsOut() throws Exception {
		enter(79);
		assertSame(GameBoardScreen.class, board.getClass());
		long startedAt = d.game().getStopwatch().now();
		assertEquals(slots(schedule.stages[0]), board.mainColumn.getCount());
		while (board.launcher.activeCount() > 0) d.frame();
		// the first launch carries every slot of the column
		List<Integer> wanted = new ArrayList<Integer>();
		for (int i = 0; i < board.mainColumn.getCount(); i++) wanted.add(board.mainColumn.getTypes()[i]);
		// The launcher's queue was drained first, so the whole column is in flight. remove(Object)
		// takes away one matching type, so a type the column holds twice needs two fruit.
		for (Fruit f : d.fruits()) if (wanted.remove((Integer) f.type)) cut(f);
		assertTrue("not launched: " + wanted, wanted.isEmpty());
		for (int i = 0; i < 40 && board.phase == 0; i++) d.frame();
		// Phase 6 is the same-stage move and phase 7 the stage-up; either may follow the first
		// column.
		assertTrue("phase " + board.phase, board.phase == 6 || board.phase == 7);
		runUntilPhase(0, 300);
		assertEquals(1, schedule.index);
		assertEquals(slots(schedule.stages[1]), board.mainColumn.getCount());
		assertFalse(board.mainColumn.isComplete());

		// Advances to 32 ms before the end, so the first frame stays inside the time and the next
		// one crosses it.
		long end = startedAt + (long) schedule.duration;
		d.game().getStopwatch().advance(end - 32 - d.game().getStopwatch().now());
		d.frame();
		assertEquals(0, board.phase);
		d.newSounds();
		d.frame();
		assertEquals(4, board.phase);
		assertEquals(Arrays.asList("gameover"), d.newSounds());
		assertTrue(d.runUntil(BonusLevel.class, 600));
		assertEquals(79, ((BonusLevel) d.screen()).getSelectedIndex());
	}

	@Test
	public void aColumnIsReportedOnceAllItsSlotsAreCutInOneStroke() throws Exception {
		enter(79);
		// A duration this large keeps the clock from ending the game during the test.
		schedule.duration = 1e9f;
		// A three-slot column of types 2, 3 and 3 at level 0.
		board.setColumn(new int[] { 2, 3, 3 }, 0, 3);
		d.frame();
		cut(2);
		cut(3);
		// Lifting the finger ends the stroke and clears the two marks, so the later 3 alone cannot
		// complete the column.
		board.onTouch(0, 0, 1);
		d.frame();
		cut(3);
		assertFalse("a lifted finger cleared the marks", board.mainColumn.isComplete());
		d.frames(30);
		assertEquals(0, board.phase);

		cut(2);
		cut(3);
		assertTrue(board.mainColumn.isComplete());
		board.onTouch(0, 0, 1);
		d.frame();
		// Once the column is complete, the lift reports it within one frame.
		assertTrue("reported at once on a lifted finger", board.phase != 0);
	}

	@Test
	public void aStageUpComesWhenTheStageRisesOrTheScheduleStartsOver() throws Exception {
		enter(79);
		// stage 3, 3 again, 4, then the last slot
		schedule.stages[0] = L[6];
		schedule.stages[1] = L[2];
		schedule.stages[2] = L[7];
		schedule.duration = 1e9f;
		board.setColumn(new int[] { 1, 2, 2 }, 0, 3);
		d.frame();

		cutColumn();
		// Stage 3 to stage 3 takes the plain path: phase 6, no stageup sound, and level stays 0.
		runUntilPhase(6, 40);
		assertFalse(d.newSounds().contains("stageup"));
		runUntilPhase(0, 100);
		assertEquals(slots(L[2]), board.mainColumn.getCount());
		assertEquals(0, board.getLevel());

		cutColumn();
		runUntilPhase(7, 40);
		assertTrue(d.newSounds().contains("stageup"));
		// startStageUp received the new stage minus one, so stage 4 leaves 3 charges.
		assertEquals(L[7].stage - 1, board.bonusCharges);
		runUntilPhase(0, 300);
		assertEquals(slots(L[7]), board.mainColumn.getCount());
		assertEquals(1, board.getLevel());

		// Forcing the last index makes the next complete column start the schedule over, which
		// also counts as a stage-up.
		schedule.index = schedule.stages.length - 1;
		cutColumn();
		runUntilPhase(7, 40);
		assertEquals("a new schedule", 0, schedule.index);
		// fillSchedule replaced the huge duration with the new schedule's own.
		assertTrue(schedule.duration < 1e9f);
		runUntilPhase(0, 300);
		assertEquals(2, board.getLevel());
		assertEquals(slots(schedule.stages[0]), board.mainColumn.getCount());
	}

	@Test
	public void theBannerBoardGivesANewColumnOfTheSameStageWhenItsColumnIsCut() throws Exception {
		enter(68);
		assertSame(MenuScene.class, board.getClass());
		board.setColumn(new int[] { 4, 8 }, 0, 2);
		cut(4);
		cut(8);
		assertTrue(board.mainColumn.isComplete());
		d.frame();
		// The banner board moves on in the same frame without a stage phase, keeping index 0 and
		// handing out a fresh column.
		assertEquals(0, board.phase);
		assertEquals(0, schedule.index);
		assertEquals(slots(schedule.stages[0]), board.mainColumn.getCount());
		assertFalse(board.mainColumn.isComplete());
	}
}
