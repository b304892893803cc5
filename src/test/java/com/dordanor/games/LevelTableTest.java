/*
 * Checks LevelTable's static lookups against its own levels array instead of fixed values, so the
 * tests follow edits to the table. findExact matches by parts, findAtOrBelow matches by rank and
 * clamps at both ends, pickWeighted maps a fraction onto the stage-4 levels, and fillRandomSlots
 * expands digit counts into fruit types. The last test checks how ItemColumn marks its slots.
 */
package com.dordanor.games;

import static org.junit.Assert.*;

import com.dordanor.game.sprite.ItemColumn;
import com.dordanor.games.LevelTable.Level;

import java.util.Arrays;

import org.junit.Test;

/** The board's level lookups and the column a stage is played on. */
public class LevelTableTest {

	private static final Level[] L = LevelTable.levels;

	@Test
	public void findExactFindsEveryLevelByItsPartsAndNothingElse() {
		// Every level must be found by its own parts, and none of the listed numbers may be the
		// parts of any level.
		for (Level level : L) assertSame("parts " + level.parts, level, LevelTable.findExact(level.parts));
		for (int parts : new int[] { 0, 6, 15, 114, 1113, 99999 }) {
			assertNull("parts " + parts, LevelTable.findExact(parts));
		}
	}

	@Test
	public void findAtOrBelowGivesTheHighestLevelNotAboveTheRankClamped() {
		for (int rank = 11; rank <= 65; rank++) {
			Level best = null;
			// The reference takes the last level in array order whose rank is not above the wanted
			// rank.
			for (Level level : L) if (level.rank <= rank) best = level;
			assertSame("rank " + rank, best, LevelTable.findAtOrBelow(rank));
		}
		// A rank below the first level, and the rank 10 that the loop skips, both give the first
		// level.
		assertSame(L[0], LevelTable.findAtOrBelow(-5));
		assertSame(L[0], LevelTable.findAtOrBelow(10));
		assertSame(L[L.length - 1], LevelTable.findAtOrBelow(1000));
	}

	@Test
	public void pickWeightedMapsTheFractionOntoTheStageFourLevels() {
		Level[] four = LevelTable.levelsByStage[3];
		assertSame(four[0], LevelTable.pickWeighted(0f));
		// A fraction of (k + 0.5) / n lands in the middle of slot k. For example, with six levels,
		// 3.5 / 6 ≈ 0.583 picks index 3.
		assertSame(four[four.length / 2], LevelTable.pickWeighted((four.length / 2 + 0.5f) / four.length));
		assertSame(four[four.length - 1], LevelTable.pickWeighted(0.999f));
		for (Level level : four) assertEquals(4, level.stage);
		// outside [0, 1) it falls back to the first level
		assertSame(L[0], LevelTable.pickWeighted(1f));
		assertSame(L[0], LevelTable.pickWeighted(-0.1f));
	}

	@Test
	public void fillRandomSlotsWritesEachDigitAsOneUnusedType() {
		int[] out = new int[16];
		// digits from the lowest: 3 of one type, then 2 of another
		assertEquals(5, LevelTable.fillRandomSlots(out, 23));
		assertEquals(out[0], out[1]);
		assertEquals(out[0], out[2]);
		assertEquals(out[3], out[4]);
		assertTrue(out[0] != out[3]);
		// ten digits use all ten types, none twice
		assertEquals(10, LevelTable.fillRandomSlots(out, 1111111111));
		int[] types = Arrays.copyOf(out, 10);
		Arrays.sort(types);
		assertArrayEquals(GameConfig.fruitTypes, types);
		// seed 206 draws index 0 three times: 11 gives types 0 and 1, while in 101 the zero
		// digit takes type 1 and writes nothing
		LevelTable.random.setSeed(206);
		assertEquals(2, LevelTable.fillRandomSlots(out, 11));
		assertArrayEquals(new int[] { 0, 1 }, Arrays.copyOf(out, 2));
		LevelTable.random.setSeed(206);
		assertEquals(2, LevelTable.fillRandomSlots(out, 101));
		assertArrayEquals(new int[] { 0, 2 }, Arrays.copyOf(out, 2));
	}

	@Test
	public void aColumnIsCompleteOnceEverySlotIsMarked() {
		ItemColumn column = new ItemColumn(null, 10);
		assertFalse("an empty column is never complete", column.isComplete());
		// The column holds type 3 twice and type 7 once, so marking 3 can succeed twice.
		column.setup(new int[] { 3, 7, 3 }, 0, 3);
		assertTrue(column.mark(3));
		assertTrue(column.mark(7));
		// mark returns true only while an unmarked slot of that type is left, and a type the
		// column lacks is refused.
		assertFalse("7 has no slot left", column.mark(7));
		assertFalse(column.mark(1));
		assertFalse(column.isComplete());
		assertTrue("the second slot of 3", column.mark(3));
		assertTrue(column.isComplete());
		assertFalse("marked", column.isEmpty());
		// refresh keeps the column's types but drops every mark.
		column.refresh();
		assertFalse("refresh clears the marks", column.isComplete());
		assertTrue(column.isEmpty());
		column.mark(3);
		// A new setup discards the mark just made on the old types.
		column.setup(new int[] { 7 }, 1, 1);
		assertFalse("setup starts unmarked", column.isComplete());
		assertTrue(column.mark(7));
		assertTrue(column.isComplete());
	}
}
