/*
 * Holds a shared singleton and a static tag set that gets one entry when the class loads; warmUp
 * has an empty body.
 */
package com.dordanor.games;

import com.dordanor.api.scoreclient.ScoreCategory;

import java.util.HashSet;
import java.util.Set;

public final class SportGameRegistry implements ScoreCategory {
	public final static Set sportTags = new HashSet();
	public static final SportGameRegistry INSTANCE = new SportGameRegistry();
	public static void warmUp() {
	}

	static {
		sportTags.add("sport");
	}
}
