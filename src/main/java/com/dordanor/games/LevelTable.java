package com.dordanor.games;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Table of levels and relative functions.
 */
public final class LevelTable {
	
	/**
	 * findExact and findAtOrBelow binary-search this array, so entries must stay in ascending
	 * order of both parts and rank.
	 */
	public static final Level[] levels = {
		
		new Level(1, 10, 1),
		new Level(2, 11, 2),
		new Level(3, 12, 3),
		new Level(4, 13, 4),
		new Level(5, 14, 5),

		new Level(11, 20, 2),
		new Level(12, 22, 3),
		new Level(13, 24, 4),
		new Level(14, 26, 5),
		
		new Level(22, 28, 4),
		new Level(23, 30, 5),
		
		new Level(111, 30, 3),
		new Level(112, 34, 4),
		new Level(113, 38, 5),
		
		new Level(122, 42, 5),
		
		new Level(1111, 48, 4),
		new Level(1112, 56, 5),
		
		new Level(11111, 65, 5)
	};
	
	/**
	 * Levels organized by stage number.
	 */
	public static final Level[][] levelsByStage;
	static {
		int l = levels.length;
		// Only stages 1 to 5 are grouped; a level with any other stage is left out of
		// levelsByStage.
		final Level[][] rt = new Level[5][];
		List<Level> k = new ArrayList<Level>();
		for (int j = 0; j < rt.length; j++) {
			int stage = j + 1;
			for (int i = 0; i < l; i++)
				if (levels[i].stage == stage)
					k.add(levels[i]);
			rt[j] = new Level[k.size()];
			k.toArray(rt[j]);
			k.clear();
		}
		levelsByStage = rt;
	}
	
	/**
	 * Scratch space shared by every fillRandomSlots call.
	 */
	public static final int[] pool = new int[10];
	
	public static final Random random = new Random();
	
	/**
	 * For each decimal digit of <code>digits</code>, picks a fruit type not
	 * used yet and writes it into <code>array</code> as many times as the digit
	 * says. Returns the number of slots written.
	 */
	public static int fillRandomSlots(int[] array, int digits) {
		int pl = pool.length;
		// Needs at least 10 fruit types; the first 10 become the candidates for this call.
		System.arraycopy(GameConfig.fruitTypes, 0, pool, 0, pl);
		int k = 0;
		// Digits are read from the lowest: 23 writes 3 slots of one fruit, then 2 of another, and
		// returns 5. array must hold the digit sum, and a zero digit still uses up a fruit.
		for ( ; digits > 0; digits /= 10) {
			int p = digits % 10;
			int i = random.nextInt(pl);
			int fruit = pool[i];
			// Shifts the tail left over the chosen fruit, so no type is picked twice.
			System.arraycopy(pool, i+1, pool, i, pl-i-1);
			pl--;
			int j = 0;
			while (j < p) {
				array[k++] = fruit;
				j++;
			}
		}
		return k;
	}
	
	/**
	 * Picks a level of stage 4 by the fraction <code>r</code>.
	 */
	public static Level pickWeighted(float r) {
		Level rt;
		Level[] lst = levelsByStage[3];
		if (lst.length == 1)
			rt = lst[0];
		else {
			// r in [0, 1) maps to an index, e.g. 0.5 over two levels gives 1; any r outside that
			// falls back to levels[0].
			int i = (int) Math.floor(lst.length * r);
			rt = i < lst.length && i >= 0 ? lst[i] : levels[0];
		}
		return rt;
	}
	
	/**
	 * Finds the level with exactly <code>levelParts</code> parts, or null.
	 */
	public static Level findExact(int levelParts) {
		int s = 0;
		int e = levels.length - 1;
		int i;
		Level rt;
		// The ends are checked first because the search below narrows toward them without testing
		// them.
		if (levelParts == levels[s].parts) {
			rt = levels[s];
		} else if (levelParts == levels[e].parts) {
			rt = levels[e];
		} else {
			do {
				i = (s + e) / 2;
				if (levelParts < levels[i].parts) {
					e = i;
				} else {
					s = i;
				}
			} while (s + 2 < e); //it stops before integer division truncates it down to 0
			for (i = e; i >= s; i--)
				if (levels[i].parts == levelParts)
					return levels[i];
			rt = null; // get here if no level matches
		}
		return rt;
	}
	
	/**
	 * Finds the highest level whose rank is at most <code>rank</code>,
	 * clamped to the first and the last level.
	 */
	public static Level findAtOrBelow(int rank) {
		int s = 0;
		int e = levels.length - 1;
		int i;
		Level rt;
		if (rank <= levels[s].rank) {
			rt = levels[s];
		} else if (rank > levels[e].rank) {
			rt = levels[e];
		} else {
			do {
				i = (s + e) / 2;
				if (rank < levels[i].rank) {
					e = i;
				} else {
					s = i;
				}
			} while (s + 2 < e);
			for (i = e; i >= s; i--)
				if (levels[i].rank <= rank)
					return levels[i];
			// Only reached if no entry in the window has a rank at or below rank.
			rt = levels[s]; // get here if no level matches
		}
		return rt;
	}
	
	/**
	 * A level: its parts (each decimal digit a fruit type, the digit its count), its rank and its
	 * stage.
	 */
	public static final class Level {
		public final int parts;
		public final int rank;
		public final int stage;

		public Level(int parts, int rank, int stage) {
			this.parts = parts;
			this.rank = rank;
			this.stage = stage;
		}
	}

}
