/*
 * Drives the arcade screen through GameDriver frames and calls its hit and fruitLeft handlers
 * directly, reading private state by reflection. Each test enters through event 83. The tests
 * check scoring, the bomb count that ends the game, the countdown that fallen fruit start, and how
 * the hints show and hide. The helpers drain newSounds so that each check sees only the sounds
 * since the last one.
 */
package com.dordanor.games;

import static org.junit.Assert.*;

import com.dordanor.games.data.FruitCatalog;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.entity.Fruit;
import com.dordanor.games.levels.BonusLevel;
import com.dordanor.games.objects.HintSprite;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Arcade (83): good cuts score, a bomb warns then ends, fallen fruit start a countdown. */
@RunWith(RobolectricTestRunner.class)
public class ArcadeModeTest {

	private static final int BOMB = FruitCatalog.BOMB;
	private GameDriver d;
	private HintScreen arcade;
	private HintSprite[] hints;

	/** Through the start's own event; the first throw comes ~42 frames later. */
	private void enter() throws Exception {
		d = GameDriver.started();
		// The shown flags are static, so they are cleared for each test.
		HintScreen.tutorialShown = false;
		HintScreen.bonusShown = false;
		d.game().handleEvent(83);
		d.frame();
		arcade = (HintScreen) d.screen();
		hints = (HintSprite[]) GameDriver.field(arcade, "hints");
		d.newSounds();
	}

	private static Fruit fruit(int type) {
		Fruit f = new Fruit();
		f.type = type;
		f.info = FruitCatalog.instance.get(type);
		f.value = f.info.points;
		return f;
	}

	/** A cut as the whip reports it. */
	private void cut(Fruit f) {
		f.sliced = true;
		arcade.onHit(f, new WhipSegment());
	}

	private void fall(int n) {
		// Each call passes a fresh uncut fruit of type 0 that is not on the board.
		for (int i = 0; i < n; i++) arcade.fruitLeft(fruit(0));
	}

	private int count(String sound) throws Exception {
		return Collections.frequency(d.newSounds(), sound);
	}

	@Test
	public void aCutFruitScoresAndTwoBombsEndInTheGameOverMenu() throws Exception {
		enter();
		Fruit f = d.waitForFruit(x -> !x.isBomb(), 300);
		assertNotNull(f);
		List<Fruit> before = d.fruits();
		d.slice(f);
		assertTrue(f.sliced);
		int points = 0;
		// Sums every non-bomb cut among the fruit present before the slice, since one stroke may
		// cut more than the target.
		for (Fruit x : before) if (x.sliced && !x.isBomb()) points += x.value;
		assertEquals(points, arcade.getScore());
		cut(fruit(BOMB));
		cut(fruit(BOMB));
		// Two bomb cuts reach phase 4; the menu then opens with arcade's 83 selected.
		assertEquals(4, arcade.phase);
		assertTrue(d.runUntil(BonusLevel.class, 600));
		assertEquals(83, ((BonusLevel) d.screen()).getSelectedIndex());
	}

	@Test
	public void aGoodCutScoresAndTheSecondBadCutEndsTheGame() throws Exception {
		enter();
		d.frames(5);
		assertFalse("hint 0 shows until the first good cut", hints[0].hidden);
		assertSame(hints[0], GameDriver.field(arcade, "currentHint"));

		cut(fruit(BOMB));
		assertTrue(arcade.started);
		// One bomb starts the game but leaves it running and scores nothing.
		assertEquals(0, arcade.phase);
		assertEquals(0, arcade.getScore());
		assertEquals(Arrays.asList("slice_bomb"), d.newSounds());
		assertSame("the first miss shows hint 2", hints[2], GameDriver.field(arcade, "currentHint"));
		assertFalse(hints[2].hidden);

		fall(2);
		d.frame();
		// Hint 1 is forced visible so the good cut can be seen hiding it.
		hints[1].hidden = false;
		Fruit good = fruit(6);
		cut(good);
		assertEquals(good.value, arcade.getScore());
		// The good cut also clears the two fallen-fruit hits.
		assertEquals(0, arcade.hitCount);
		assertTrue("a good cut hides hint 1", hints[1].hidden);
		d.frames(60);
		assertTrue("hint 0 runs out after the first good cut", hints[0].hidden);

		cut(fruit(BOMB));
		assertEquals(4, arcade.phase);
		assertTrue(arcade.inputController.paused);
		assertEquals(Arrays.asList("gameover"), d.newSounds());
	}

	@Test
	public void sixUncutFruitStartAFortyFiveUnitCountdownThatAGoodCutStops() throws Exception {
		enter();
		fall(5);
		Fruit sliced = fruit(0), bomb = fruit(BOMB);
		sliced.sliced = true;
		arcade.fruitLeft(sliced);
		arcade.fruitLeft(bomb);
		d.frame();
		assertEquals("cut fruit and bombs do not count", 5, arcade.hitCount);
		// Below six hits the countdown has not started.
		assertEquals(0f, arcade.elapsed, 0);

		fall(1);
		d.frame();
		assertEquals(6, arcade.hitCount);
		assertTrue(arcade.elapsed > 0);
		assertEquals(1, count("fruit_fallout"));
		while (arcade.elapsed < 25) d.frame();
		// The loop ran past elapsed 20, so the blink there is the only sound since the last count.
		assertEquals("a blink at 20", 1, count("fruit_fallout"));

		// A good cut resets the countdown to 0 and stops further blinks.
		cut(fruit(0));
		d.frames(10);
		assertEquals(0f, arcade.elapsed, 0);
		assertEquals(0, count("fruit_fallout"));

		fall(6);
		int frames = 0;
		// Every frame before the end must still be counting down. The loop stops at phase 4, or
		// after 100 frames.
		while (arcade.phase == 0 && frames++ < 100) {
			d.frame();
			assertTrue(arcade.phase == 0 || arcade.elapsed > 45);
		}
		assertEquals(4, arcade.phase);
		// The game ends within one frame's delta after elapsed passes 45.
		assertTrue(arcade.elapsed < 45 + 1);
		assertEquals("blinks at 0, 20 and 40", 3, count("fruit_fallout"));
		assertTrue(arcade.inputController.paused);
	}

	@Test
	public void hintOneShowsOncePerClassLoadAndNotTwiceInFiveSeconds() throws Exception {
		enter();
		long shownAt = hintOneAt(0);
		assertFalse(hints[1].hidden);
		assertTrue(HintScreen.bonusShown);

		// bonusShown gates hint 1 until it is cleared, so it is cleared here to test the 5000 ms
		// cooldown on its own.
		HintScreen.bonusShown = false;
		hintOneAt(shownAt + 4999);
		assertTrue("within the cooldown", hints[1].hidden);
		shownAt = hintOneAt(shownAt + 5000);
		assertFalse("after the cooldown", hints[1].hidden);

		// The last showing set bonusShown again, so a passed cooldown is not enough to show the
		// hint.
		hintOneAt(shownAt + 5000);
		assertTrue("shown once while bonusShown", hints[1].hidden);
	}

	/** A good cut, then six fallen fruit seen by a frame at time at (or later); returns its time. */
	private long hintOneAt(long at) {
		cut(fruit(0));
		long now = d.game().getStopwatch().now();
		// The stopwatch is only moved forward; a target already passed leaves it where it is.
		if (at - 16 > now) d.game().getStopwatch().advance(at - 16 - now);
		fall(6);
		d.frame();
		return d.game().getStopwatch().now();
	}
}
